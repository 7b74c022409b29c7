/*
 * Loads the resource once, when the class initialises, and answers each lookup by logical table
 * name from the loaded properties.
 */
package com.ibm.gaiandb;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The definitions of the logical tables, from the resource tables.properties.
 */
public class SchemaUtils {

	private static final Properties tables = new Properties();

	static {
		try (InputStream in = SchemaUtils.class.getResourceAsStream("/tables.properties")) {
			tables.load(in);
		} catch (IOException e) {
			// A read failure aborts class initialisation, so later uses of the class fail as well.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * @return the table's definition, <code>NAME TYPE[(n)], ...</code>, or null when it has none
	 */
	public static String getTableSchema(String table) {
		return tables.getProperty(table);
	}
}
