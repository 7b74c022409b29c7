/*
 * Calls must come in the order parseArgs, getConnection, executeSql, because each one reads the
 * fields the one before it fills. Any argument error ends the process.
 */
package com.ibm.gaiandb.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connects to DB2 with the arguments of the command line and runs SQL on that connection.
 */
public class SQLDB2Runner {

	private static final String USAGE =
		"Usage: -usr <user> -pwd <password> [-host <host, localhost>] [-port <port, 50000>] [-db <database, TESTDB>]";

	private String user = null, password = null, host = "localhost", database = "TESTDB";
	private int port = 50000;
	private Connection connection = null;

	protected void parseArgs( String[] args ) {

		for( int i=0; i<args.length; i+=2 ) {

			// An odd count leaves the last name without a value; exitWithError exits, so args[i+1]
			// is never read.
			if( i+1 == args.length ) exitWithError( "Missing value for " + args[i] );
			String argName = args[i], argVal = args[i+1];

			if( "-usr".equals(argName) ) user = argVal;
			else if( "-pwd".equals(argName) ) password = argVal;
			else if( "-host".equals(argName) ) host = argVal;
			else if( "-db".equals(argName) ) database = argVal;
			else if( "-port".equals(argName) ) {
				try { port = Integer.parseInt( argVal ); }
				catch( NumberFormatException e ) { exitWithError( "Invalid port: " + argVal ); }
			}
			else exitWithError( "Unknown argument: " + argName );
		}

		// Host, port and database have defaults, but user and password must be given.
		if( user == null || password == null )
			exitWithError( "Missing user or password" );
	}

	private static void exitWithError( String msg ) {
		// The message and the usage text go to standard output, and the process exits with status
		// 1.
		System.out.println( "\n" + msg + "\n" + USAGE + "\n" );
		System.exit(1);
	}

	protected Connection getConnection() throws SQLException, ClassNotFoundException {

		// Registers the driver class by name; ClassNotFoundException means the driver is not on
		// the class path.
		Class.forName( "com.ibm.db2.jcc.DB2Driver" );
		connection = DriverManager.getConnection( "jdbc:db2://" + host + ":" + port + "/" + database, user, password );
		return connection;
	}

	protected void executeSql( String sql ) throws SQLException {

		Statement statement = connection.createStatement();
		// The statement is closed even when execution fails, and any results are discarded.
		try { statement.execute( sql ); }
		finally { statement.close(); }
	}
}
