/*
 * Each instance reads its rows by selecting everything from the shared local store.
 * PassThroughStatement and ProcedureStatement reach that store through localStore and prepare.
 */
package com.ibm.gaiandb.lite;

import com.ibm.db2j.ConnectionHolder;
import com.ibm.db2j.GaianTable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A logical table whose rows are the local store's table of the same name.
 * The no-argument one reads nothing by itself: it gives access to the local store.
 */
public class DirectStatement extends GaianTable implements LiteStatement, ConnectionHolder {

	/**
	 * A single connection shared by every statement in the JVM; this class never closes it.
	 */
	private static Connection localStore = null;

	private final LiteParameterMetaData parameterMetaData = new LiteParameterMetaData();

	public DirectStatement() {
		// The empty, non-null definition gives zero columns and skips the schema lookup.
		super(null, null, "", null);
	}

	public DirectStatement(String table, String tableArguments) {
		this(table, tableArguments, null, null);
	}

	public DirectStatement(String logicalTable, String tableArguments, String tableDefinition, String forwardingNode) {
		super(logicalTable, tableArguments, tableDefinition, forwardingNode);
	}

	/**
	 * @return the local store, an embedded in-memory database, opened on first use
	 */
	static synchronized Connection localStore() throws SQLException {
		// Synchronized so that concurrent first calls open only one connection; create=true makes
		// the in-memory database on the first connect, and its contents last only as long as the
		// JVM.
		if (null == localStore)
			localStore = DriverManager.getConnection("jdbc:derby:memory:lite;create=true");
		return localStore;
	}

	PreparedStatement prepare(String sql) throws SQLException {
		return localStore().prepareStatement(sql);
	}

	protected ResultSet rows() throws SQLException {
		// The logical table name goes directly into the SQL text, and SELECT * returns the stored
		// table's columns in that table's own order.
		return prepare("SELECT * FROM " + logicalTable).executeQuery();
	}

	public ParameterMetaData getParameterMetaData() {
		return parameterMetaData;
	}
}
