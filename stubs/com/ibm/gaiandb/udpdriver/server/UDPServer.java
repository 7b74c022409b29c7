package com.ibm.gaiandb.udpdriver.server;

import com.ibm.gaiandb.udpdriver.common.protocol.Message;
import com.ibm.gaiandb.udpdriver.common.protocol.MessageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Stand-in for the database node that the UDP driver talks to, which can't be had here.
 * It runs each request's SQL on an embedded in-memory Derby database and sends back the
 * result (a CachedRowSet, an update count or the SQLException), serialized, in parts of at
 * most the request's packet size.
 * Usage: java -cp 'target/classes:target/lib/*' com.ibm.gaiandb.udpdriver.server.UDPServer PORT
 */
public class UDPServer {

	public static void main(String[] args) throws Exception {
		DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]));
		Connection database = DriverManager.getConnection("jdbc:derby:memory:udpnode;create=true");
		byte[] buffer = new byte[65535];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			Message request = MessageDecoder.decode(Arrays.copyOf(packet.getData(), packet.getLength()));
			ByteBuffer payload = ByteBuffer.wrap(request.getPayload());
			int packetSize = payload.getInt();
			String sql = StandardCharsets.UTF_8.decode(payload).toString();

			Object result;
			try (Statement statement = database.createStatement()) {
				if (statement.execute(sql)) {
					CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
					rows.populate(statement.getResultSet());
					result = rows;
				} else
					result = statement.getUpdateCount();
			} catch (SQLException e) {
				result = new SQLException(e.getMessage(), e.getSQLState(), e.getErrorCode());
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(result);
			}
			byte[] reply = bytes.toByteArray();

			int room = packetSize - new Message(request.getId(), Message.REPLY, true, new byte[0]).encode().length;
			for (int start = 0; start < reply.length; start += room) {
				int end = Math.min(reply.length, start + room);
				byte[] part = new Message(request.getId(), Message.REPLY, end == reply.length,
						Arrays.copyOfRange(reply, start, end)).encode();
				socket.send(new DatagramPacket(part, part.length, packet.getSocketAddress()));
			}
		}
	}
}
