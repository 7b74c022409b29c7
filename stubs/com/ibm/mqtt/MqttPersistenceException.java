package com.ibm.mqtt;

/**
 * Stand-in for the old MQTT client's persistence exception, which no registry serves:
 * a failure to store the received messages.
 */
public class MqttPersistenceException extends Exception {

	public MqttPersistenceException(Throwable cause) {
		super(cause);
	}
}
