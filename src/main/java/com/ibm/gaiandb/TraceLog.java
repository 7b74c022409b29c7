/*
 * Gates messages by one static level shared by all instances; each instance adds only its own
 * padded prefix.
 */
package com.ibm.gaiandb;

import java.util.Arrays;

/**
 * Writes trace messages to System.err, each behind the name of its source padded to a fixed width.
 * The level is read once from the system property <code>tracelevel</code>.
 */
public class TraceLog {

	public static final String[] levelNames = { "NONE", "LESS", "MORE", "ALL" };

	/**
	 * A missing or unknown property gives -1, so only error and logException print; LESS enables
	 * info, and MORE and ALL also enable details.
	 */
	private static final int level = Arrays.asList(levelNames).indexOf(System.getProperty("tracelevel"));

	private final String prefix;

	public TraceLog(String name, int width) {
		// Pads the name with spaces on the right up to width; a longer name is kept whole.
		prefix = String.format("%-" + width + "s", name);
	}

	public static boolean isValidLevel(String levelName) {
		return Arrays.asList(levelNames).contains(levelName);
	}

	public void error(String message) {
		System.err.println(prefix + message);
	}

	public void logException(String message, Throwable e) {
		error(message + StringUtils.stackTrace(e));
	}

	public void info(String message) {
		if (1 <= level) error(message);
	}

	public void logInfo(String message) {
		info(message);
	}

	public void logDetail(String message) {
		if (2 <= level) error(message);
	}
}
