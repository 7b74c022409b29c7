/*
 * Checks FileImport on a temporary CSV file: the first line names the columns, and each column
 * reports as VARCHAR with display size 255. Rows read in order, by name or by 1-based index. An
 * empty last field reads as an empty string, and a missing file fails in the constructor with
 * FileNotFoundException.
 */
package com.ibm.db2j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileImportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsRowsWithNamedColumns() throws Exception {
		File file = folder.newFile("people.csv");
		// Ben's line ends in a comma, so CITY is present but empty rather than missing.
		Files.write(file.toPath(), "NAME,CITY\nAnna,Oslo\nBen,\n".getBytes());

		FileImport rows = new FileImport(file.getPath());
		ResultSetMetaData metaData = rows.getMetaData();
		assertEquals(2, metaData.getColumnCount());
		assertEquals("CITY", metaData.getColumnName(2));
		assertEquals(Types.VARCHAR, metaData.getColumnType(2));
		assertEquals(255, metaData.getColumnDisplaySize(2));

		assertTrue(rows.next());
		assertEquals("Anna", rows.getString("NAME"));
		// Index 2 is CITY, so column indexes here start at 1, as in JDBC.
		assertEquals("Oslo", rows.getString(2));
		assertTrue(rows.next());
		assertEquals("", rows.getString("CITY"));
		assertFalse(rows.next());
		rows.close();
	}

	@Test(expected = FileNotFoundException.class)
	public void missingFile() throws Exception {
		new FileImport(new File(folder.getRoot(), "missing.csv").getPath());
	}
}
