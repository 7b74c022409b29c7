/*
 * Builds a table LT0 once per class with rows (Oslo, 1), (Rome, 2), (Lima, 3) through
 * PassThroughStatement, which runs raw SQL when its name is "SQL" and calls a stored procedure
 * otherwise. The tests then cover procedure calls, DirectStatement qualifiers and projection,
 * ProcedureStatement over a query, column lookup, and a closed LiteConnection refusing new
 * statements.
 */
package com.ibm.gaiandb.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.derby.iapi.store.access.Qualifier;
import org.apache.derby.iapi.types.DataValueDescriptor;
import org.apache.derby.iapi.types.SQLChar;
import org.apache.derby.iapi.types.SQLDouble;
import org.apache.derby.impl.sql.execute.GenericScanQualifier;
import org.junit.BeforeClass;
import org.junit.Test;

public class LiteTest {

	/**
	 * Set by record when the RECORD procedure runs, so a test can see that the call reached Java;
	 * it is static because Derby calls Java procedures as static methods.
	 */
	static String recorded;

	public static void record(String text) {
		recorded = text;
	}

	@BeforeClass
	public static void createTable() throws Exception {
		new PassThroughStatement("SQL", new String[] { "CREATE TABLE LT0 (LOCATION VARCHAR(20), NUMBER INTEGER, MISC VARCHAR(20))" }).execute();
		PassThroughStatement insert = new PassThroughStatement("SQL", new String[] { "INSERT INTO LT0 VALUES (?, ?, 'm')" });
		String[] cities = { "Oslo", "Rome", "Lima" };
		for (int i = 0; i < cities.length; i++) {
			insert.setString(1, cities[i]);
			insert.setInt(2, i + 1);
			assertEquals(1, insert.executeUpdate());
		}
		// Maps RECORD to record; NO SQL declares that the method runs no SQL of its own.
		new PassThroughStatement("SQL", new String[] { "CREATE PROCEDURE RECORD(IN TEXT VARCHAR(20)) PARAMETER STYLE JAVA NO SQL"
				+ " LANGUAGE JAVA EXTERNAL NAME 'com.ibm.gaiandb.lite.LiteTest.record'" }).execute();
	}

	@Test
	public void callsSupportedProcedure() throws Exception {
		// The lower-case name "record" is accepted for the procedure created as RECORD, and an
		// unknown name is rejected.
		assertTrue(PassThroughStatement.isSupported("record"));
		assertFalse(PassThroughStatement.isSupported("NOPE"));
		new PassThroughStatement("RECORD", new String[] { "hello" }).execute();
		assertEquals("hello", recorded);
	}

	/** Qualifiers as LiteConnection builds them: >= and > are < and <= negated. */
	private static List<String> select(int column, DataValueDescriptor value, int operator, boolean negate) throws Exception {
		// The expected rows show that operator 1 is less-than, 2 is equals and 3 is less-or-equal,
		// and that negate flips the test.
		GenericScanQualifier qualifier = new GenericScanQualifier();
		qualifier.setQualifier(column, value, operator, negate, false, false);
		DirectStatement statement = new DirectStatement("LT0", null);
		// Projection lists 1-based table columns 2 then 1, so every row reads NUMBER then
		// LOCATION, as in "2 Rome".
		statement.applyProjection(new int[] { 2, 1 });
		statement.pushProjection(null, new int[] { 1, 2 });
		// Qualifier columns are 0-based table positions in table order, not projection order: 0 is
		// LOCATION and 1 is NUMBER.
		statement.setQualifiers(null, new Qualifier[][] { { qualifier } });
		return rows(statement.executeQuery());
	}

	private static List<String> rows(ResultSet rs) throws SQLException {
		List<String> rows = new ArrayList<String>();
		while (rs.next()) rows.add(rs.getString(1) + " " + rs.getString(2));
		return rows;
	}

	@Test
	public void directStatementQualifiersAndProjection() throws Exception {
		assertEquals(Arrays.asList("2 Rome"), select(0, new SQLChar("Rome"), 2, false));
		assertEquals(Arrays.asList("1 Oslo"), select(1, new SQLDouble(2), 1, false));
		// NUMBER <= 2 keeps 1 and 2; negated on the next line, it becomes > 2 and keeps only 3.
		assertEquals(Arrays.asList("1 Oslo", "2 Rome"), select(1, new SQLDouble(2), 3, false));
		assertEquals(Arrays.asList("3 Lima"), select(1, new SQLDouble(2), 3, true));
		assertEquals(Arrays.asList("2 Rome", "3 Lima"), select(1, new SQLDouble(2), 1, true));
		// Strings compare by character, so Lima and Oslo both sort before Rome and pass LOCATION <
		// 'Rome'.
		assertEquals(Arrays.asList("1 Oslo", "3 Lima"), select(0, new SQLChar("Rome"), 1, false));
	}

	@Test
	public void procedureStatementOverQuery() throws Exception {
		ProcedureStatement statement = new ProcedureStatement(new DirectStatement(),
				"SELECT NUMBER * 10 AS TENS, LOCATION FROM LT0 WHERE NUMBER > 1", null, null, null, null);
		assertEquals(2, statement.columnIndex().indexOf("location"));
		// NUMBER > 1 leaves Rome and Lima, whose TENS are 20 and 30.
		assertEquals(Arrays.asList("20 Rome", "30 Lima"), rows(statement.executeQuery()));
		try {
			// The query on a missing table already fails in the constructor, before executeQuery
			// is called.
			new ProcedureStatement(new DirectStatement(), "SELECT * FROM NOWHERE", null, null, null, null);
			fail();
		} catch (SQLException expected) {
		}
	}

	@Test
	public void unknownColumn() {
		DirectStatement statement = new DirectStatement("LT0", null);
		assertEquals(-1, statement.columnIndex().indexOf("NOPE"));
		// describeColumns(true) gives names with bare type names in table order, with no VARCHAR
		// length.
		assertEquals("LOCATION VARCHAR, NUMBER INTEGER, MISC VARCHAR", statement.describeColumns(true));
	}

	@Test
	public void closedConnectionRefusesStatements() throws Exception {
		LiteConnection connection = new LiteConnection();
		connection.close();
		try {
			connection.prepareStatement("SELECT * FROM LT0");
			fail();
		} catch (SQLException expected) {
		}
		try {
			connection.createStatement();
			fail();
		} catch (SQLException expected) {
		}
	}
}
