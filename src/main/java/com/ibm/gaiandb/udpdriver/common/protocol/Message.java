/*
 * Holds one protocol packet and writes it as a small header followed by the raw payload: the id as
 * length-prefixed modified UTF-8, one type byte and one boolean byte. MessageDecoder reads the
 * same layout back.
 */
package com.ibm.gaiandb.udpdriver.common.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One packet of the protocol: the id of the request it belongs to, its type, whether it is the
 * last part of its message, and its payload.
 * A request's payload is the packet size the client receives, as 4 bytes, then its SQL in UTF-8;
 * a reply's parts joined make the serialized result.
 */
public class Message {

	public static final byte REQUEST = 1, REPLY = 2;

	private final String id;
	private final byte type;
	private final boolean last;
	private final byte[] payload;

	public Message(String id, byte type, boolean last, byte[] payload) {
		this.id = id;
		this.type = type;
		this.last = last;
		this.payload = payload;
	}

	public String getId() {
		return id;
	}

	public byte getType() {
		return type;
	}

	public boolean isLast() {
		return last;
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte[] encode() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// writeUTF adds a 2-byte length; an id whose encoding exceeds 65535 bytes throws
		// UTFDataFormatException. For id "7" the header is 2+1+1+1 = 5 bytes.
		out.writeUTF(id);
		out.writeByte(type);
		out.writeBoolean(last);
		// The payload has no length prefix, so a reader takes every remaining byte as payload, and
		// one encoded Message must fill a whole datagram.
		out.write(payload);
		return bytes.toByteArray();
	}
}
