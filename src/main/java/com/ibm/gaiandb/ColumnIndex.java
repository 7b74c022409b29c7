/*
 * Parses a definition string once into parallel name and type arrays, which the getters index by
 * column number from 1.
 */
package com.ibm.gaiandb;

import java.sql.JDBCType;

/**
 * The columns of a table definition <code>NAME TYPE[(n)], ...</code>, numbered from 1.
 */
public class ColumnIndex {

	private final String[] names;
	private final int[] types;

	public ColumnIndex(String definition) {
		// A blank definition gives no columns; the lookahead skips commas inside parentheses, so
		// "A DECIMAL(5,2), B INT" splits into two columns.
		String[] columns = definition.trim().isEmpty() ? new String[0] : definition.split(",(?![^(]*\\))");
		names = new String[columns.length];
		types = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String[] parts = columns[i].trim().split("\\s+", 2);
			names[i] = parts[0].toUpperCase();
			// The parenthesised size and all spaces are dropped before the lookup, so "varchar
			// (20)" becomes VARCHAR; an unknown type name makes JDBCType.valueOf throw
			// IllegalArgumentException.
			types[i] = JDBCType.valueOf(parts[1].replaceAll("\\(.*\\)|\\s", "").toUpperCase()).getVendorTypeNumber();
		}
	}

	public int getColumnCount() {
		return names.length;
	}

	/**
	 * @return the column's type, from java.sql.Types
	 */
	public int getColumnType(int column) {
		return types[column - 1];
	}

	public String getColumnName(int column) {
		return names[column - 1];
	}

	/**
	 * @return the number of the named column, ignoring case, or -1 when there is none
	 */
	public int indexOf(String name) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name)) return i + 1;
		return -1;
	}
}
