/*
 * Runs MqttMessageStore against a live broker and in-memory Derby databases. Each test publishes
 * under a topic unique to the instance, then polls the MQTT_MESSAGES table until the expected rows
 * appear. A store built with false as its last argument keeps messages until persistMessages runs,
 * while one built with true writes them with no such call. Persisting after the database is closed
 * throws MqttPersistenceException.
 */
package com.ibm.gaiandb.tools;

import static org.junit.Assert.assertEquals;

import com.ibm.mqtt.MqttPersistenceException;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

/**
 * Needs an MQTT broker on localhost:1883 (.ci/run starts mosquitto).
 */
public class MqttMessageStoreTest {

	/**
	 * JUnit makes a new instance for each test, so nanoTime gives each test its own topic and
	 * keeps it clear of messages from other tests or runs.
	 */
	private final String topic = "storer" + System.nanoTime();
	/**
	 * Added to client ids so that test runs on different machines using one broker don't reuse an
	 * id, since the broker disconnects an existing client when another connects with the same id.
	 */
	private final String host = InetAddress.getLocalHost().getHostAddress();

	/**
	 * Declares Exception because the field initialiser calling getLocalHost can throw a checked
	 * exception, which Java then requires every constructor to declare.
	 */
	public MqttMessageStoreTest() throws Exception {
	}

	@Test
	public void storesKeptMessagesOnce() throws Exception {
		new DB2MessageStorer(); // its class loads: its hidden strings decode
		Connection db = DriverManager.getConnection("jdbc:derby:memory:mqtt;create=true");
		// Each test uses its own store id prefix and its own database, so the three stores share
		// neither a broker session nor a table.
		MqttMessageStore store = new MqttMessageStore("kept" + host, topic + "/#", 1883, "localhost", true, db, false);
		publish("a", "hello");
		publish("b", "world");

		// Delivery is asynchronous, so the test polls rather than reading straight after publish.
		List<String> rows = waitForRows(db, 2, store);
		assertEquals(Arrays.asList(topic + "/a hello", topic + "/b world"), rows);
		// A second persist must add no rows, because messages already stored are not written
		// again.
		store.persistMessages();
		assertEquals(rows, stored(db));
	}

	@Test
	public void storesOnArrival() throws Exception {
		Connection db = DriverManager.getConnection("jdbc:derby:memory:mqttarrival;create=true");
		new MqttMessageStore("arrival" + host, topic + "/#", 1883, "localhost", true, db, true);
		publish("c", "at once");
		assertEquals(Arrays.asList(topic + "/c at once"), waitForRows(db, 1, null));
	}

	@Test(expected = MqttPersistenceException.class)
	public void closedDatabase() throws Exception {
		Connection db = DriverManager.getConnection("jdbc:derby:memory:mqttclosed;create=true");
		MqttMessageStore store = new MqttMessageStore("closed" + host, topic + "/#", 1883, "localhost", true, db, false);
		db.close();
		store.persistMessages();
	}

	private void publish(String subtopic, String text) throws Exception {
		MqttClient client = new MqttClient("tcp://localhost:1883", "publisher" + System.nanoTime(), new MemoryPersistence());
		client.connect();
		// QoS 1 asks for delivery at least once; retained is false, so the broker does not keep
		// the message for later subscribers.
		client.publish(topic + "/" + subtopic, text.getBytes(), 1, false);
		client.disconnect();
		client.close();
	}

	private static List<String> waitForRows(Connection db, int count, MqttMessageStore store) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Tries up to 100 times, 100 ms apart (about 10 s), and returns whatever rows exist, so a
		// timeout shows up as a mismatched list rather than an exception.
		for (int i = 0; i < 100 && rows.size() < count; i++) {
			Thread.sleep(100);
			if (null != store) store.persistMessages();
			// Querying MQTT_MESSAGES before the table exists would throw, so the test checks the
			// metadata first.
			if (db.getMetaData().getTables(null, null, "MQTT_MESSAGES", null).next()) rows = stored(db);
		}
		return rows;
	}

	private static List<String> stored(Connection db) throws Exception {
		List<String> rows = new ArrayList<String>();
		ResultSet rs = db.createStatement().executeQuery("SELECT TOPIC, MESSAGE, RECEIVED FROM MQTT_MESSAGES ORDER BY TOPIC");
		while (rs.next()) if (null != rs.getTimestamp(3)) rows.add(rs.getString(1) + " " + rs.getString(2));
		return rows;
	}
}
