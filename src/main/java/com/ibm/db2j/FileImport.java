/*
 * Presents a comma-separated text file as a table of strings. The constructor opens the file and
 * takes the first line as the column names. Each next() reads one more line into row, and the base
 * class reads column values from that row through getRawColumn. The reader stays open across calls
 * until close().
 */
package com.ibm.db2j;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.RowSetMetaDataImpl;

import org.apache.derby.vti.StringColumnVTI;

/**
 * A comma-separated text file as a table: its first line names the columns,
 * and every column is a VARCHAR.
 */
public class FileImport extends StringColumnVTI
{
	private final BufferedReader reader;
	private String[] row;

	public FileImport( String fileName ) throws IOException, SQLException
	{
		// No names are passed here; setColumnNames below supplies them from the header, so the
		// file must have a first line.
		super( null );
		reader = new BufferedReader( new FileReader( fileName ) );
		setColumnNames( reader.readLine().split( "," ) );
	}

	public boolean next() throws SQLException
	{
		try {
			String line = reader.readLine();
			// The limit -1 keeps trailing empty fields, so "a,," gives three values and the last
			// two are empty; a null line marks the end and clears row.
			row = null == line ? null : line.split( ",", -1 );
		} catch ( IOException e ) { throw new SQLException( e ); }
		return null != row;
	}

	protected String getRawColumn( int columnNumber )
	{
		return row[ columnNumber - 1 ];
	}

	public void close() throws SQLException
	{
		try { reader.close(); } catch ( IOException e ) { throw new SQLException( e ); }
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		RowSetMetaDataImpl m = new RowSetMetaDataImpl();
		m.setColumnCount( getColumnCount() );
		for ( int i = 1; i <= getColumnCount(); i++ )
		{
			m.setColumnName( i, getColumnName( i ) );
			m.setColumnType( i, Types.VARCHAR );
			m.setColumnDisplaySize( i, Integer.MAX_VALUE );
			m.setNullable( i, ResultSetMetaData.columnNullable );
		}
		return new ResultSetMetaDataAdapter( this, m );
	}
}
