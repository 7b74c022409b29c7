package com.ibm.db2j;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.derby.vti.VTIMetaDataTemplate;

/**
 * This wrapper makes a <code>ResultSetMetaData</code> look like
 * a <code>VTIMetaDataTemplate</code>.
 *
 * 
 * @see VTIMetaDataTemplate
 */
class ResultSetMetaDataAdapter extends VTIMetaDataTemplate
{
	private final ResultSetMetaData	metaData;
	final FileImport	fileImport;

	// Type name reported for every column, stored in encoded form
	private	static	final	String	TYPE_NAME = decode( "" );


	ResultSetMetaDataAdapter( FileImport fileImport, ResultSetMetaData metaData)
	{
		this.fileImport = fileImport;
		this.metaData = metaData;
	}

	/**
	 * XORs each character with a repeating five-value key and interns the result.
	 */
	private static String decode( String encoded )
	{
		char[] chars = encoded.toCharArray();
		for ( int i = 0; i < chars.length; i++ )
		{
			int key;
			switch ( i % 5 )
			{
				case 0: key = 28; break;
				case 1: key = 64; break;
				case 2: key = 80; break;
				case 3: key = 31; break;
				default: key = 27; break;
			}
			chars[i] = (char) ( chars[i] ^ key );
		}
		return new String( chars ).intern();
	}


	/**
	 * @return the value from the wrapped meta data
	 */
	public	int	getColumnCount() throws SQLException
	{ return metaData.getColumnCount(); }

	/**
	 * @return the value from the wrapped meta data
	 */
	public	String	getColumnName( int columnNumber ) throws SQLException
	{
		return metaData.getColumnName( columnNumber );
	}

	/**
	 * @return the value from the wrapped meta data
	 */
	public	int	getColumnType( int columnNumber ) throws SQLException
	{
		return metaData.getColumnType( columnNumber );
	}

	/**
	 * @return the value from the wrapped meta data
	 */
	public	int		isNullable( int columnNumber ) throws SQLException
	{ return metaData.isNullable( columnNumber ); }

	/**
	 * @return the same fixed type name for every column
	 */
	public String getColumnTypeName( int columnNumber )
	{
		return TYPE_NAME;
	}

	/**
	 * @return the value from the wrapped meta data, with Integer.MAX_VALUE mapped to 255
	 */
	public	int		getColumnDisplaySize( int columnNumber ) throws SQLException
	{
		int		result = metaData.getColumnDisplaySize( columnNumber );

		if ( Integer.MAX_VALUE == result )
        { result = 255; }

		return result;
	}

	//////////////////////////
	//
	//	Wrapper behavior
	//
	/////////////////////////

	/**
	 * Always returns false.
	 *
	 * @param  iface a Class defining an interface
	 * @return false
	 *
	 * @exception SQLException declared by the interface, never thrown here
	 */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
  
	/**
	 * Always returns null.
	 *
	 * @param  iface A Class defining an interface that the result must implement.
	 * @return null
	 *
	 * @exception SQLException declared by the interface, never thrown here
	 */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }
    
} // class ResultSetMetaDataAdapter
