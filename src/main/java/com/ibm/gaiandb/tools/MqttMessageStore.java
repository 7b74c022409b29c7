/*
 * The constructor connects and subscribes at once, and after that the MQTT client calls
 * messageArrived on its own thread. Arrivals go into the messages list, and persistMessages writes
 * a snapshot of that list through the given connection. Both threads therefore share the list
 * under its own lock.
 */
package com.ibm.gaiandb.tools;

import com.ibm.mqtt.MqttPersistenceException;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Subscribes to a topic at an MQTT broker and keeps each message that arrives, with its topic
 * and arrival time, until persistMessages() stores the kept ones in MQTT_MESSAGES;
 * or stores each one at once when asked to.
 */
public class MqttMessageStore implements MqttCallback {

	private final Connection connection;
	private final boolean storeOnArrival;
	/**
	 * Each entry is {topic, text, time}, in the column order of the INSERT; access is guarded by
	 * synchronizing on the list itself.
	 */
	private final List<Object[]> messages = new ArrayList<Object[]>();

	public MqttMessageStore( String clientId, String topic, int port, String broker, boolean cleanSession,
			Connection connection, boolean storeOnArrival ) throws MqttException {

		this.connection = connection;
		this.storeOnArrival = storeOnArrival;

		MqttClient client = new MqttClient( "tcp://" + broker + ":" + port, clientId, new MemoryPersistence() );
		// The callback is set before connect and subscribe, so no message can arrive before it is
		// in place.
		client.setCallback( this );
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession( cleanSession );
		client.connect( options );
		client.subscribe( topic );
	}

	public void messageArrived( String topic, MqttMessage message ) throws MqttPersistenceException {
		synchronized( messages ) {
			// The payload is decoded as UTF-8 and stamped with this machine's time of arrival.
			messages.add( new Object[] { topic, new String( message.getPayload(), StandardCharsets.UTF_8 ),
					new Timestamp( System.currentTimeMillis() ) } );
		}
		// Runs outside the list's lock; persistMessages is synchronized, so two stores never
		// overlap.
		if( storeOnArrival ) persistMessages();
	}

	/**
	 * Inserts the kept messages into MQTT_MESSAGES, creating the table when it is missing.
	 */
	public synchronized void persistMessages() throws MqttPersistenceException {

		List<Object[]> rows;
		// The snapshot lets new arrivals keep being added while its rows are inserted.
		synchronized( messages ) { rows = new ArrayList<Object[]>( messages ); }

		try {
			ResultSet tables = connection.getMetaData().getTables( null, null, "MQTT_MESSAGES", null );
			boolean exists = tables.next();
			tables.close();
			if( !exists ) {
				Statement create = connection.createStatement();
				create.execute( "CREATE TABLE MQTT_MESSAGES (TOPIC VARCHAR(255), MESSAGE VARCHAR(32672), RECEIVED TIMESTAMP)" );
				create.close();
			}

			PreparedStatement insert = connection.prepareStatement( "INSERT INTO MQTT_MESSAGES (TOPIC, MESSAGE, RECEIVED) VALUES (?, ?, ?)" );
			for( Object[] row : rows ) {
				for( int i=0; i<row.length; i++ ) insert.setObject( i+1, row[i] );
				insert.executeUpdate();
			}
			insert.close();

		} catch( SQLException e ) {
			// On failure nothing is removed, so the kept messages stay for the next call.
			throw new MqttPersistenceException( e );
		}

		// Removal matches arrays by identity, so only the snapshot's entries leave and messages
		// that arrived meanwhile stay.
		synchronized( messages ) { messages.removeAll( rows ); }
	}

	public void connectionLost( Throwable cause ) {
	}

	public void deliveryComplete( IMqttDeliveryToken token ) {
	}
}
