/*
 * Wraps one datagram socket, bound to a free local port, that talks only to a fixed server
 * address. send wraps bytes in a packet addressed to that server. receive reads into a single
 * packet whose buffer prepareReceive sizes from UDPDriver.packetSize, so prepareReceive must run
 * before the first receive. Closing the socket makes a blocked receive return
 * MessageReceiver.emptyMessage instead of throwing.
 */
package com.ibm.gaiandb.udpdriver.common;

import com.ibm.gaiandb.udpdriver.client.MessageReceiver;
import com.ibm.gaiandb.udpdriver.client.UDPDriver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

/**
 * A datagram socket that talks to one server.
 */
public class UDPConnection {

	private final DatagramSocket socket;
	private final InetSocketAddress server;
	private DatagramPacket packet;

	public UDPConnection(String host, int port) throws SocketException {
		socket = new DatagramSocket();
		server = new InetSocketAddress(host, port);
	}

	public void send(byte[] data) throws IOException {
		socket.send(new DatagramPacket(data, data.length, server));
	}

	public void prepareReceive() {
		// Every later receive reuses this buffer, and a datagram longer than packetSize is cut off
		// at that length.
		packet = new DatagramPacket(new byte[UDPDriver.packetSize], UDPDriver.packetSize);
	}

	/**
	 * @return the next packet's bytes, or an empty array once the connection is closed
	 */
	public byte[] receive() throws IOException {
		try {
			socket.receive(packet);
		} catch (SocketException e) {
			// A close from another thread makes the blocked receive throw SocketException; that
			// case alone becomes the empty message, so the reader can stop without an error.
			if (socket.isClosed()) return MessageReceiver.emptyMessage;
			throw e;
		}
		// Copies only the received length, since the shared buffer still holds bytes left over
		// from earlier, longer packets.
		return Arrays.copyOf(packet.getData(), packet.getLength());
	}

	public void close() {
		socket.close();
	}
}
