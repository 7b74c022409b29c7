/*
 * Runs a background thread that keeps receiving packets from a UDPConnection, decodes each into a
 * Message and offers it to the queue registered under that message's ID in a map shared with the
 * caller. The loop ends only when a received packet equals the empty array, and the connection is
 * then closed in the finally block. start must be called once to launch the thread.
 */
package com.ibm.gaiandb.udpdriver.client;

import com.ibm.gaiandb.TraceLog;
import com.ibm.gaiandb.udpdriver.common.UDPConnection;
import com.ibm.gaiandb.udpdriver.common.protocol.Message;
import com.ibm.gaiandb.udpdriver.common.protocol.MessageDecoder;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentMap;

public class MessageReceiver implements Runnable {
	
	public final static String COPYRIGHT_NOTICE = "";
	
	private static final String[] lookupStrings = new String[] {
		decodeString(""),
		decodeString(""),
	};

	private static final TraceLog logger = new TraceLog(lookupStrings[1], 25);

	private Thread thread = new Thread(this);
	
	private UDPConnection connection;
	private ConcurrentMap<String, BlockingQueue<Message>> queues;

	public static final byte[] emptyMessage = new byte[] {};
	
	public MessageReceiver(UDPConnection connection, ConcurrentMap<String, BlockingQueue<Message>> queues) {
		this.connection = connection;
		this.queues = queues;
	}
	
	public void start() {
		thread.start();
	}

	public void run() {

		byte[] msg = null;

		try {
			
			// A failure while receiving, decoding or dispatching is logged, and the loop carries
			// on with the next packet.
			while (true) {

				try {
					connection.prepareReceive();

					// Receive the next packet.
					msg = connection.receive();

					// An empty message means the connection has been closed, so finish.
					if (Arrays.equals(msg, emptyMessage)) {
						// end of processing			
						break;
					}

					Message messageObj = MessageDecoder.decode(msg);
					dispatch(messageObj);
				}
				catch(Exception e) {logger.logException(lookupStrings[0], e);}		
			}
		}
		finally {
			// Also aim to close the connection when we leave this method.
			connection.close();
		}
	}
	
	/**
	 * A message with no registered queue is dropped; offer does not wait, so a message is also
	 * lost when its queue is full.
	 */
	private void dispatch(Message message) {
		
		if (queues != null && message != null) {
			String messageID = message.getId();		

			if (queues.containsKey(messageID)) {
				queues.get(messageID).offer(message);
			}
		}
	}

	/**
	 * XORs each character with one of five keys chosen by its position modulo 5, then interns the
	 * result.
	 */
	private static String decodeString(String text) {

		char[] chars = text.toCharArray();

		for(int x=0; x<chars.length; x++) {

			int key;
			switch (x % 5) {
				case 0: key = 117; break;
				case 1: key = 2; break;
				case 2: key = 104; break;
				case 3: key = 127; break;
				default: key = 41; break;
			}
			chars[x] ^= key;
		}

		return new String(chars).intern();
	}
}
