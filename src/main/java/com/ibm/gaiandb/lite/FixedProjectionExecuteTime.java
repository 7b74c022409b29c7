/*
 * Answers the VTIEnvironment queries with fixed values, apart from the SQL text. Its shared-state
 * map belongs to the instance and lives as long as the instance.
 */
package com.ibm.gaiandb.lite;

import java.io.Serializable;
import java.util.Hashtable;

import org.apache.derby.vti.VTIEnvironment;

/**
 * The environment at execute time in which the projection and qualifiers are pushed.
 */
public class FixedProjectionExecuteTime implements VTIEnvironment {

	private final String sql;
	private final Hashtable<String, Serializable> sharedState = new Hashtable<String, Serializable>();

	public FixedProjectionExecuteTime(LiteConnection connection, String sql) {
		this.sql = sql;
	}

	public boolean isCompileTime() {
		return false;
	}

	public String getOriginalSQL() {
		return sql;
	}

	public int getStatementIsolationLevel() {
		// 0 is Connection.TRANSACTION_NONE, and this level is reported for every statement.
		return 0;
	}

	public void setSharedState(String key, Serializable value) {
		// Hashtable throws NullPointerException on a null key or value.
		sharedState.put(key, value);
	}

	public Object getSharedState(String key) {
		return sharedState.get(key);
	}
}
