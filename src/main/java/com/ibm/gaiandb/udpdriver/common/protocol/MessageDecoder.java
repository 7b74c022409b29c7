/*
 * Reverses Message.encode; the bytes must be exactly one encoded message, because any trailing
 * bytes become payload.
 */
package com.ibm.gaiandb.udpdriver.common.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MessageDecoder {

	/**
	 * @return the message that Message.encode() wrote as these bytes
	 */
	public static Message decode(byte[] bytes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		// Arguments are evaluated left to right, matching the order encode wrote them.
		return new Message(in.readUTF(), in.readByte(), in.readBoolean(), in.readAllBytes());
	}
}
