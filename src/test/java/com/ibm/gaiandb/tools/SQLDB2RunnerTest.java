/*
 * Starts a Derby Network Server on a free port and has SQLDB2Insert connect to it, create a table
 * and insert two rows. The test then reads the rows back over Derby's own network client. Pointing
 * the runner at a port with no server must make getConnection throw SQLException.
 */
package com.ibm.gaiandb.tools;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SQLDB2RunnerTest {

	private static NetworkServerControl server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		port = freePort();
		server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
		// A null console writer turns off the server's console output.
		server.start(null);
		// start returns before the server is listening, so ping is retried every 100 ms; after the
		// 51st failure, about 5 s, the last exception is rethrown.
		for (int i = 0; ; i++) {
			try { server.ping(); break; }
			catch (Exception e) { if (50 == i) throw e; Thread.sleep(100); }
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.shutdown();
	}

	static int freePort() throws Exception {
		// Port 0 lets the OS choose a free port, and closing the socket releases it for the
		// server.
		try (ServerSocket socket = new ServerSocket(0)) { return socket.getLocalPort(); }
	}

	@Test
	public void insertsThroughTheDB2StandIn() throws Exception {
		SQLDB2Insert runner = new SQLDB2Insert();
		// memory:RUNNERDB is an in-memory Derby database that exists only while the server runs.
		runner.parseArgs(new String[] { "-usr", "tester", "-pwd", "secret", "-port", "" + port, "-db", "memory:RUNNERDB" });
		runner.getConnection();
		runner.executeSql("CREATE TABLE CITY (NAME VARCHAR(20), PEOPLE INT)");
		runner.executeSql("INSERT INTO CITY VALUES ('Oslo', 700000), ('Rome', 2800000)");

		// Same database and credentials, but read directly over Derby's client, so this proves the
		// rows reached the server.
		try (Connection c = DriverManager.getConnection("jdbc:derby://localhost:" + port + "/memory:RUNNERDB", "tester", "secret")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT NAME, PEOPLE FROM CITY ORDER BY NAME");
			rs.next();
			assertEquals("Oslo 700000", rs.getString(1) + " " + rs.getInt(2));
			rs.next();
			assertEquals("Rome 2800000", rs.getString(1) + " " + rs.getInt(2));
		}
	}

	@Test(expected = SQLException.class)
	public void wrongPort() throws Exception {
		SQLDB2Insert runner = new SQLDB2Insert();
		// A freshly probed port that no server is listening on.
		runner.parseArgs(new String[] { "-usr", "tester", "-pwd", "secret", "-port", "" + freePort() });
		runner.getConnection();
	}
}
