/*
 * Implements just enough of Connection to run SQL on a remote node over one UDP connection. Each
 * execution calls run, which registers a fresh queue under a new request id in the shared queues
 * map and sends the request. run then joins the reply parts that the receiver thread places in
 * that queue and deserializes them. Statements keep the last reply. Most other Connection members
 * return null, zero or false, or do nothing.
 */
package com.ibm.gaiandb.udpdriver.client;

import com.ibm.gaiandb.udpdriver.common.UDPConnection;
import com.ibm.gaiandb.udpdriver.common.protocol.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.derby.vti.UpdatableVTITemplate;

/**
 * A connection to a database node over UDP: each statement sends its SQL under a new id, and
 * the MessageReceiver hands the parts of the reply to the queue of that id.
 */
public class ClientConnection implements Connection {

	/**
	 * Static, so ids are unique across all connections in the JVM; the first request gets "1".
	 */
	private static final AtomicLong lastId = new AtomicLong();

	private final UDPConnection connection;
	/**
	 * Shared with the receiver thread; an id has an entry only while run is waiting on it.
	 */
	private final ConcurrentMap<String, BlockingQueue<Message>> queues = new ConcurrentHashMap<String, BlockingQueue<Message>>();
	private boolean closed = false;

	public ClientConnection(String ip, String port) throws SQLException {
		try {
			// A non-numeric port or any failure in UDPConnection becomes an SQLException.
			connection = new UDPConnection(ip, Integer.parseInt(port));
		} catch (Exception e) {
			throw new SQLException(e);
		}
		// The receiver gets the same map that run fills, and it is started once per connection,
		// after the UDP connection exists.
		new MessageReceiver(connection, queues).start();
	}

	public void close() throws SQLException {
		closed = true;
		// closed is set first, so isClosed reports true even if closing the UDP connection throws.
		connection.close();
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public Statement createStatement() throws SQLException {
		// This statement has no SQL of its own, so only its execute methods that take the SQL text
		// apply.
		return new ClientStatement(null);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return new ClientStatement(sql);
	}

	/**
	 * Sends the SQL and waits for the reply's parts, each up to UDPDriver.timeout.
	 *
	 * @return the reply: a ResultSet or an update count
	 */
	private Object run(String sql) throws SQLException {
		String id = Long.toString(lastId.incrementAndGet());
		BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
		// The queue is registered before sending, so a reply that arrives at once already has its
		// queue.
		queues.put(id, queue);
		try {
			byte[] text = sql.getBytes(StandardCharsets.UTF_8);
			// The payload is a 4-byte big-endian packetSize followed by the UTF-8 SQL, so "VALUES
			// 1" gives 12 bytes.
			connection.send(new Message(id, Message.REQUEST, true,
					ByteBuffer.allocate(4 + text.length).putInt(UDPDriver.packetSize).put(text).array()).encode());

			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			Message part;
			do {
				// Each part gets its own full timeout, so a reply in n parts may take up to n
				// times the timeout.
				part = queue.poll(UDPDriver.timeout, TimeUnit.MILLISECONDS);
				if (null == part) throw new SQLException("No reply within " + UDPDriver.timeout + " ms to: " + sql);
				// Parts are joined in the order they leave the queue, until one is marked last.
				reply.write(part.getPayload());
			} while (!part.isLast());

			// The joined bytes hold one serialized Java object.
			Object result = new ObjectInputStream(new ByteArrayInputStream(reply.toByteArray())).readObject();
			// An SQLException sent in the reply is rethrown as it is.
			if (result instanceof SQLException) throw (SQLException) result;
			return result;
		} catch (SQLException e) {
			// SQLExceptions pass through unchanged; I/O, class-loading and interrupt failures are
			// wrapped.
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			// Runs on every path, so a request that times out or fails leaves no queue behind.
			queues.remove(id);
		}
	}

	/**
	 * A statement that the node runs. Its members other than these throw.
	 */
	private class ClientStatement extends UpdatableVTITemplate {

		private final String sql;
		/**
		 * The reply of the latest execute, replaced by each new one; null before the first.
		 */
		private Object result = null;

		ClientStatement(String sql) {
			this.sql = sql;
		}

		public boolean execute(String sql) throws SQLException {
			// Each call is a full round trip, and the sql argument is sent rather than the field.
			result = run(sql);
			// Returns false for anything but a ResultSet, such as an update count.
			return result instanceof ResultSet;
		}

		public ResultSet executeQuery(String sql) throws SQLException {
			execute(sql);
			return getResultSet();
		}

		public int executeUpdate(String sql) throws SQLException {
			execute(sql);
			return getUpdateCount();
		}

		public boolean execute() throws SQLException {
			return execute(sql);
		}

		public ResultSet executeQuery() throws SQLException {
			return executeQuery(sql);
		}

		public int executeUpdate() throws SQLException {
			return executeUpdate(sql);
		}

		public ResultSet getResultSet() {
			return result instanceof ResultSet ? (ResultSet) result : null;
		}

		public int getUpdateCount() {
			// -1 when the last reply was not a count, which is the Statement value for no count.
			return result instanceof Integer ? (Integer) result : -1;
		}

		public Connection getConnection() {
			// Always the outer connection, however the statement was created.
			return ClientConnection.this;
		}

		/**
		 * Holds nothing to release, so the last reply stays readable after close.
		 */
		public void close() {
		}
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		// Only createStatement() and prepareStatement(String) give working statements; this and
		// the other overloads return null.
		return null;
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return null;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		// No database meta data is available from this connection.
		return null;
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		return null;
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		return null;
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		return null;
	}

	public PreparedStatement prepareStatement(String sql,
			int resultSetType, int resultSetConcurrency) throws SQLException {
		return null;
	}

	public PreparedStatement prepareStatement(String sql,
			int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return null;
	}

	/**
	 * The setting is not stored; getAutoCommit always reports false.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		
	}

	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	public void clearWarnings() throws SQLException {
		
	}

	/**
	 * Neither commit nor rollback sends anything to the node.
	 */
	public void commit() throws SQLException {
		
	}

	public boolean isValid(int timeout) throws SQLException {
		// Reports false whatever the state of the connection or the timeout.
		return false;
	}

	public Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		return null;
	}

	public Blob createBlob() throws SQLException {
		return null;
	}

	public Clob createClob() throws SQLException {
		return null;
	}

	public NClob createNClob() throws SQLException {
		return null;
	}

	public SQLXML createSQLXML() throws SQLException {
		return null;
	}

	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		return null;
	}

	public boolean getAutoCommit() throws SQLException {
		return false;
	}

	public String getCatalog() throws SQLException {
		return null;
	}

	public Properties getClientInfo() throws SQLException {
		return null;
	}

	public String getClientInfo(String name) throws SQLException {
		return null;
	}

	public int getHoldability() throws SQLException {
		return 0;
	}

	public int getTransactionIsolation() throws SQLException {
		return 0;
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return null;
	}

	public boolean isReadOnly() throws SQLException {
		return false;
	}

	public String nativeSQL(String sql) throws SQLException {
		return null;
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		// No callable statements are available; prepareCall returns null in every form.
		return null;
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return null;
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return null;
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		
	}

	public void rollback() throws SQLException {
		
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		
	}

	public void setCatalog(String catalog) throws SQLException {
		
	}

	public void setClientInfo(Properties properties)
			throws SQLClientInfoException {
		
	}

	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
		
	}

	public void setHoldability(int holdability) throws SQLException {
		
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		
	}

	public Savepoint setSavepoint() throws SQLException {
		return null;
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return null;
	}

	public void setTransactionIsolation(int level) throws SQLException {
		
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// unwrap returns null and isWrapperFor returns false for every interface.
		return null;
	}

	public void setSchema(String schema) throws SQLException {
		
	}

	public String getSchema() throws SQLException {
		return null;
	}

	public void abort(Executor executor) throws SQLException {
		
	}

	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws SQLException {
		
	}

	public int getNetworkTimeout() throws SQLException {
		// Reported as 0, and setNetworkTimeout stores nothing; replies wait on UDPDriver.timeout
		// instead.
		return 0;
	}
}
