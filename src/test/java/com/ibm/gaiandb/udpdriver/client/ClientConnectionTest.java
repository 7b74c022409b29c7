/*
 * Runs UDPServer in a daemon thread on a free UDP port and tests ClientConnection against it. The
 * tests cover a 100-row result split over many small packets, a server SQLException arriving with
 * its SQL state, a timeout when nothing answers, and close stopping the MessageReceiver thread.
 * UDPDriver.packetSize and timeout are static and shared by every connection in the JVM, so tests
 * that change them restore them in finally.
 */
package com.ibm.gaiandb.udpdriver.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.gaiandb.udpdriver.server.UDPServer;

import java.net.DatagramSocket;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientConnectionTest {

	private static String port;

	@BeforeClass
	public static void startServer() throws Exception {
		port = freePort();
		Thread server = new Thread(() -> {
			try { UDPServer.main(new String[] { port }); } catch (Exception e) { throw new RuntimeException(e); }
		});
		// UDPServer.main loops forever, so a non-daemon thread would keep the JVM alive after the
		// tests.
		server.setDaemon(true);
		server.start();
		// There is no readiness signal, so half a second is allowed for the server to bind before
		// the first request.
		Thread.sleep(500);
	}

	private static String freePort() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0)) { return "" + socket.getLocalPort(); }
	}

	@Test
	public void resultInSeveralPackets() throws Exception {
		ClientConnection connection = new ClientConnection("localhost", port);
		Statement statement = connection.createStatement();
		assertFalse(statement.execute("CREATE TABLE CITY (ID INTEGER, NAME VARCHAR(40))"));
		StringBuilder values = new StringBuilder("INSERT INTO CITY VALUES (0, 'city 0')");
		for (int i = 1; i < 100; i++) values.append(", (" + i + ", 'city " + i + "')");
		assertEquals(100, statement.executeUpdate(values.toString()));

		int packetSize = UDPDriver.packetSize;
		// The request carries this size and the server cuts its serialized reply into parts that
		// fit, so 200 bytes forces the 100-row result into many packets that the client must join.
		UDPDriver.packetSize = 200;
		try {
			ResultSet rs = connection.prepareStatement("SELECT ID, NAME FROM CITY ORDER BY ID").executeQuery();
			for (int i = 0; i < 100; i++) {
				assertTrue(rs.next());
				assertEquals(i + " city " + i, rs.getInt(1) + " " + rs.getString(2));
			}
			assertFalse(rs.next());
		} finally {
			UDPDriver.packetSize = packetSize;
		}
		connection.close();
	}

	@Test
	public void serverErrorThrown() throws Exception {
		ClientConnection connection = new ClientConnection("localhost", port);
		try {
			connection.createStatement().executeQuery("SELECT * FROM NOWHERE");
			fail();
		} catch (SQLException e) {
			// 42X05 is Derby's state for a missing table; it arrives intact inside the serialized
			// exception.
			assertEquals("42X05", e.getSQLState());
		}
		connection.close();
	}

	@Test
	public void noReplyTimesOut() throws Exception {
		long timeout = UDPDriver.timeout;
		UDPDriver.timeout = 300;
		// A fresh free port has no server, so no reply ever comes and the call can only end by
		// timeout.
		ClientConnection connection = new ClientConnection("localhost", freePort());
		long start = System.currentTimeMillis();
		try {
			connection.createStatement().execute("VALUES 1");
			fail();
		} catch (SQLException e) {
			assertTrue(System.currentTimeMillis() - start >= 300);
		} finally {
			UDPDriver.timeout = timeout;
			connection.close();
		}
	}

	/**
	 * Scans every live thread's stack for a MessageReceiver frame; a receiver left running by
	 * another test would also make this true.
	 */
	private static boolean receiving() {
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(MessageReceiver.class.getName())));
	}

	@Test
	public void closeEndsReceiver() throws Exception {
		ClientConnection connection = new ClientConnection("localhost", port);
		connection.createStatement().execute("VALUES 1");
		assertTrue(receiving());
		connection.close();
		// Waits up to 50 × 20 ms = 1 s for close to end the receiver; a blocked
		// UDPConnection.receive returns MessageReceiver.emptyMessage once its socket is closed.
		for (int i = 0; i < 50 && receiving(); i++) Thread.sleep(20);
		assertFalse(receiving());
	}
}
