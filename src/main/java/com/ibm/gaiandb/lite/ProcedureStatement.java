/*
 * Builds its column definition from the query's own result meta data at construction. It then runs
 * the query again on the local store at each execution, and GaianTable filters and projects the
 * result.
 */
package com.ibm.gaiandb.lite;

import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The rows of a query run on the local store, as a logical table whose columns
 * are the query's own.
 */
public class ProcedureStatement extends DirectStatement {

	private final String query;

	public ProcedureStatement(DirectStatement store, String query, String tableArguments, String tableDefinition,
			String forwardingNode, String fifth) throws SQLException {
		// describe is static because it runs before super; it prepares the query once only to read
		// its meta data, then closes that statement.
		super(null, tableArguments, describe(store.prepare(query)), forwardingNode);
		this.query = query;
	}

	/**
	 * @return the definition of the statement's columns, <code>NAME TYPE, ...</code>
	 */
	private static String describe(PreparedStatement statement) throws SQLException {
		ResultSetMetaData metaData = statement.getMetaData();
		StringBuilder definition = new StringBuilder();
		// A query returning ID INTEGER and NAME VARCHAR gives "ID INTEGER, NAME VARCHAR", which
		// ColumnIndex parses back.
		for (int i = 1; i <= metaData.getColumnCount(); i++)
			definition.append(1 == i ? "" : ", ").append(metaData.getColumnName(i))
				.append(' ').append(JDBCType.valueOf(metaData.getColumnType(i)).getName());
		statement.close();
		return definition.toString();
	}

	protected ResultSet rows() throws SQLException {
		return prepare(query).executeQuery();
	}
}
