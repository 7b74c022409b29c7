package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the DB2 JDBC driver, which can't be had here: it hands each
 * <code>jdbc:db2://HOST:PORT/DB</code> URL to the Derby network client as
 * <code>jdbc:derby://HOST:PORT/DB;create=true</code>, so that a Derby Network Server
 * stands in for the DB2 server.
 */
public class DB2Driver implements java.sql.Driver {

	private static final String PREFIX = "jdbc:db2:";

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		// Unlike IBM's DB2 driver, which connects to a DB2 server, this passes the URL to Derby's
		// network client and adds create=true.
		return DriverManager.getConnection("jdbc:derby:" + url.substring(PREFIX.length()) + ";create=true", info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 0;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
