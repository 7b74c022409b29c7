/*
 * Loads a resource bundle and, for each key with a set prefix, takes the table name from the text
 * after the first underscore. It runs one statement built from that table and a second bundle
 * entry, then inserts the rows held in the key's value. buildInsertStatement checks each row
 * against the table's schema from SchemaUtils and formats each value by its JDBC column type.
 * parseArgs, getConnection and executeSql are inherited from SQLDB2Runner.
 */
package com.ibm.gaiandb.tools;

import com.ibm.gaiandb.ColumnIndex;
import com.ibm.gaiandb.SchemaUtils;
import com.ibm.gaiandb.apps.AppConfig;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.Types;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SQLDB2Insert extends SQLDB2Runner {

	public static final String PROPRIETARY_NOTICE = "";

	/**
	 * Uses decodeString directly because encodedStrings is declared later and is still null while
	 * this initialiser runs.
	 */
	private static String bundleName = decodeString(xorChars(""));
	private static ResourceBundle bundle = null;	
	
	// Methods to load, get and query messages from messages bundle
	private static void loadBundle() throws FileNotFoundException {
		bundle = ResourceBundle.getBundle( bundleName );
	}
		
	/**
	 * Loads the bundle on first use and caches it for later calls.
	 */
	private static ResourceBundle getBundle() throws FileNotFoundException {
		if( bundle == null ) loadBundle();
		return bundle;
	}
	
	/**
	 * Returns null, rather than throwing, when the key is absent or the bundle cannot be loaded.
	 */
	private static String lookupMessage( String bundleKey ) {
		
		String msg = null;
		try {
			msg = getBundle().getString(bundleKey);
		} catch (MissingResourceException mre) {
		} catch (FileNotFoundException e) {
		}
		return msg;
	}
	
	
	private static String buildInsertStatement( String table, String insertSeriesForTable ) throws Exception {
		
		ColumnIndex ci = new ColumnIndex(SchemaUtils.getTableSchema(table));
		
		StringBuffer sb = new StringBuffer( encodedStrings[1] +table+encodedStrings[0] );
		 
		String[] cvs2 = insertSeriesForTable.split( "" );
		for( int k=0; k<cvs2.length; k++ ) {
			String[] cvs = cvs2[k].split( "" );
			
			// Each row must give exactly one value per schema column, or the whole statement is
			// abandoned.
			if( cvs.length != ci.getColumnCount() ) throw new Exception( encodedStrings[2]+cvs2 );
			
			sb.append( "" );
			for( int j=0; j<cvs.length; j++ ) {
				int outputColumn = j+1;
				String cj = cvs[j].trim();
				
				// LONGVARCHAR, CHAR and VARCHAR values get their own branch, which appends the
				// value again when AppConfig.flowFlag is set. Other types go in as trimmed text.
				switch( ci.getColumnType( outputColumn ) ) {
					case( Types.LONGVARCHAR ):
					case( Types.CHAR ):
					case( Types.VARCHAR ):
						sb.append( ""+cj+"" );
						if( AppConfig.flowFlag ) sb.append( cj );
						break;
					default:
						sb.append( cj );
						break;
				}
				// The separator follows every value but the last, so with three columns it comes
				// after j=0 and j=1 only.
				sb.append( j+1!=cvs.length?encodedStrings[3]:"" );
			}
			// A row separator follows row k only when a next row exists and is not blank, so a
			// trailing empty row adds none.
			sb.append( ""+(k+1!=cvs2.length&&cvs2[k+1].trim().length()!=0?encodedStrings[3]:"") );
		}			

		return sb.toString();
	}
	
	
	public static void main( String[] args ) {
		
		SQLDB2Insert trans = new SQLDB2Insert();
		trans.parseArgs( args );
		
		try {
			Connection c = trans.getConnection();

		    Enumeration<String> bundleKeys = getBundle().getKeys();
			
		    while( bundleKeys.hasMoreElements() ) {
				String key = bundleKeys.nextElement();
				
				if( key.startsWith(encodedStrings[6]) ) {
					
					int i = key.indexOf('_');
					String table = key.substring( i+1 );

					String insertSeriesForTable = lookupMessage( key );
						
					// A failure here is only reported; processing of the table continues
					try {	trans.executeSql( encodedStrings[4]+table+encodedStrings[9]+lookupMessage( table+encodedStrings[8] )+"" ); } catch( Exception e ) {
						System.out.println( encodedStrings[7] + table );
					}
					
					// Errors here reach the outer catch, which prints them and exits with status
					// 1.
					trans.executeSql( buildInsertStatement( table, insertSeriesForTable ) );
				}
		    }
			
			c.close();	
			
		} catch (Exception e) {
			System.out.println(encodedStrings[5]+e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
	}

	
	// Single-character strings get their only character xor-ed; longer strings are returned unchanged
	private static char[] xorChars( String s ) {

	    char[] chars = s.toCharArray();
	    
	    if( chars.length == 1 )
	        chars[0] ^= 0x60;

	    return chars;
	}

	/**
	 * Same five-position cycling XOR with keys 0x0f, 0x07, 0x4a, 0x79 and 0x60. A one-character
	 * input therefore gets a net mask of 0x60^0x0f = 0x6f.
	 */
	private static String decodeString( char[] s ) {

	    for( int i = 0; i < s.length; i++ ) {
	        switch( i % 5 ) {
	            case 0: 	s[i] ^= 0x0f;	break;		case 1:		s[i] ^= 0x07; 	break;
	            case 2: 	s[i] ^= 0x4a;	break;		case 3:		s[i] ^= 0x79;	break;
	            default:	s[i] ^= 0x60;	break;
	        }
	    }

	    return ( new String( s ) ).intern();
	}

	private static final String[] encodedStrings = new String[] {
	    decodeString(xorChars("")),
	    decodeString(xorChars("")),
	    decodeString(xorChars("")),
	    decodeString(xorChars("")),
	    decodeString(xorChars("")),
	    decodeString(xorChars("")),
	    decodeString(xorChars("")),
	    decodeString(xorChars("")),
	    decodeString(xorChars("")),
	    decodeString(xorChars(""))
	};
}
