/*
 * Splits, trims and unquotes text that uses single quotes, and renders a stack trace as a string.
 */
package com.ibm.gaiandb;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	/**
	 * Splits the text at each separator that stands outside single quotes.
	 */
	public static String[] split(String text, char separator) {
		List<String> items = new ArrayList<String>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Quotes stay in the items, so "a,'b,c',d" gives "a", "'b,c'" and "d"; a doubled quote
			// flips the state twice.
			if ('\'' == c) quoted = !quoted;
			else if (separator == c && !quoted) {
				items.add(text.substring(start, i));
				start = i + 1;
			}
		}
		// The text after the last separator is always added, so empty text gives one empty item
		// and "a," gives "a" and "".
		items.add(text.substring(start));
		return items.toArray(new String[0]);
	}

	/**
	 * @return the trimmed comma-separated items of the text
	 */
	public static String[] splitItems(String text) {
		String[] items = split(text, ',');
		for (int i = 0; i < items.length; i++)
			items[i] = items[i].trim();
		return items;
	}

	/**
	 * Strips one enclosing pair of single quotes and turns each doubled quote into one.
	 */
	public static String unquote(String text) {
		if (1 < text.length() && text.startsWith("'") && text.endsWith("'"))
			text = text.substring(1, text.length() - 1);
		// For example, "'it''s'" loses its outer quotes and becomes it's.
		return text.replace("''", "'");
	}

	public static String stackTrace(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
