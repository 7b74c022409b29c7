/*
 * Wraps one statement prepared on the shared local store in the constructor, and forwards
 * execution, parameter binding and close to it. The connection given to setConnection is only
 * stored and returned. Parameter meta data comes from this class's own LiteParameterMetaData, not
 * from the wrapped statement.
 */
package com.ibm.gaiandb.lite;

import com.ibm.db2j.ConnectionHolder;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

import org.apache.derby.vti.UpdatableVTITemplate;

/**
 * A statement that the local store runs: a call of one of its procedures, with the
 * parameters given, or else the statement's own text as it is.
 */
public class PassThroughStatement extends UpdatableVTITemplate implements ConnectionHolder {

	private final PreparedStatement statement;
	private final LiteParameterMetaData parameterMetaData = new LiteParameterMetaData();
	private Connection connection = null;

	public PassThroughStatement(String repoId, String[] params) throws SQLException {
		// When repoId names a procedure, repoId "P" with two params gives "CALL P(?, ?)" with each
		// param bound as a string, and no params give "CALL P()". Otherwise params[0] is the SQL
		// text, or repoId itself when params is empty.
		if (isSupported(repoId)) {
			statement = DirectStatement.localStore().prepareCall(
				"CALL " + repoId + "(" + String.join(", ", Collections.nCopies(params.length, "?")) + ")");
			for (int i = 0; i < params.length; i++)
				statement.setString(i + 1, params[i]);
		} else
			statement = DirectStatement.localStore().prepareStatement(0 == params.length ? repoId : params[0]);
	}

	/**
	 * @return true when the local store has a procedure of this name
	 */
	public static boolean isSupported(String name) throws SQLException {
		// Unquoted names are stored in upper case, hence the conversion. The name is a pattern, so
		// _ and % match any character, and a null catalog and schema search every schema.
		ResultSet procedures = DirectStatement.localStore().getMetaData().getProcedures(null, null, name.toUpperCase());
		try {
			return procedures.next();
		} finally {
			// Closed even when next() throws.
			procedures.close();
		}
	}

	public boolean execute() throws SQLException {
		return statement.execute();
	}

	public ResultSet executeQuery() throws SQLException {
		return statement.executeQuery();
	}

	public int executeUpdate() throws SQLException {
		return statement.executeUpdate();
	}

	public ResultSet getResultSet() throws SQLException {
		return statement.getResultSet();
	}

	public int getUpdateCount() throws SQLException {
		return statement.getUpdateCount();
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		statement.setString(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		statement.setInt(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		statement.setObject(parameterIndex, x);
	}

	public ParameterMetaData getParameterMetaData() {
		return parameterMetaData;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void close() throws SQLException {
		statement.close();
	}
}
