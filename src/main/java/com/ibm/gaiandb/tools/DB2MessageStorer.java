/*
 * Command-line tool that reads connection options, opens a JDBC connection and passes it, with
 * broker, port and topic, to an MqttMessageStore, then persists messages after the user presses
 * Enter. main runs parseArgs, connectMqtt, a prompt, waitForEnter and storeMessages in that order,
 * and storeMessages needs the mqttClient that connectMqtt creates. The parsed options live in
 * instance fields that connectMqtt and getConnection read. Each string constant is built at class
 * load by xorChars then decodeString.
 */
package com.ibm.gaiandb.tools;

import com.ibm.gaiandb.TraceLog;
import com.ibm.mqtt.MqttPersistenceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

public class DB2MessageStorer {

	public static final String PROPRIETARY_NOTICE = "";

	/**
	 * Must come before usage, DB_DRIVER_NAME and DB_URL_PREFIX, because static initialisers run in
	 * textual order and those fields index into this array.
	 */
	private static final String[] encodedStrings = new String[] {
		decodeString(xorChars("")),	// 0
		decodeString(xorChars("")),	// 1
		decodeString(xorChars("")),	// 2
		decodeString(xorChars("")),	// 3
		decodeString(xorChars("")),	// 4
		decodeString(xorChars("")),	// 5
		decodeString(xorChars("")),	// 6
		decodeString(xorChars("")),	// 7
		decodeString(xorChars("")),	// 8
		decodeString(xorChars("")),	// 9
		decodeString(xorChars("")),	// 10
		decodeString(xorChars("")),	// 11
		decodeString(xorChars("")),	// 12
		decodeString(xorChars("")),	// 13
		decodeString(xorChars("")),	// 14
		decodeString(xorChars("")),	// 15
		decodeString(xorChars("")),	// 16
		decodeString(xorChars("")),	// 17
		decodeString(xorChars("")),	// 18
		decodeString(xorChars("")),	// 19
		decodeString(xorChars("")),	// 20
		decodeString(xorChars("")),	// 21
		decodeString(xorChars("")),	// 22
		decodeString(xorChars("")),	// 23
		decodeString(xorChars("")),	// 24
		decodeString(xorChars("")),	// 25
	};

	/**
	 * user and password have no default, and parseArgs exits if either is still null.
	 */
	private String user = null, password = null,
				host = encodedStrings[16], database = encodedStrings[15],	topic = encodedStrings[17];
	private int port = 50000, mqttPort = 1883;
	private String mqttBroker = null;
	private MqttMessageStore mqttClient = null;
	
	public static void main( String[] _args ) {		
		DB2MessageStorer mst = new DB2MessageStorer();

		// Called outside the try, so a NumberFormatException from a non-numeric port escapes main
		// uncaught.
		mst.parseArgs(_args);
		
		try {
			mst.connectMqtt();

			System.out.println( encodedStrings[0] );
			
			// Storing starts only once a line, or end of input, is read.
			waitForEnter();
			mst.storeMessages();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private static String usage =
		encodedStrings[25] + TraceLog.levelNames[0] + decodeString(xorChars("")) + Arrays.asList(TraceLog.levelNames);

	
	/**
	 * Reads the arguments as name/value pairs and advances by two. For example, four arguments are
	 * read at i=0 and i=2, while three fail when i reaches 2 and has no value. An unknown name
	 * also ends the process.
	 */
	private void parseArgs( String[] _args ) {
		
		for( int i=0; i<_args.length;) {

			String argName = _args[i];
			if( i+1 == _args.length ) {
				exitWithError( encodedStrings[13] + Arrays.asList(_args) );
			}
			String argVal = _args[i+1];
			
			if( encodedStrings[12].equals(argName) ) user = argVal;

			else if( encodedStrings[11].equals(argName) ) password = argVal;

			else if( encodedStrings[10].equals(argName) ) port = Integer.parseInt( argVal );

			else if( encodedStrings[9].equals(argName) ) host = argVal;

			else if( encodedStrings[8].equals(argName) ) mqttPort = Integer.parseInt( argVal );

			else if( encodedStrings[7].equals(argName) ) topic = argVal;

			else if( encodedStrings[6].equals(argName) ) database = argVal;

			else if( encodedStrings[5].equals(argName) ) mqttBroker = argVal;

			else if( encodedStrings[4].equals(argName) ) {
				// The level is only validated; its value is not kept.
				if( !TraceLog.isValidLevel( argVal ) )
					exitWithError( encodedStrings[3] + argVal + encodedStrings[2] + Arrays.asList(TraceLog.levelNames) );
			}

			else
				exitWithError( encodedStrings[1] + argName );
			
			i += 2;
		}
			
		if( mqttBroker == null || user == null || password == null )
			exitWithError( encodedStrings[14] );
	}

	
	/**
	 * Never returns, since it terminates with status 1 after printing the message and usage.
	 */
	private static void exitWithError( String _msg ) {
		System.out.println("\n" + _msg + "\n" + usage + "\n");
		System.exit(1);		
	}


	private void storeMessages() throws MqttPersistenceException {
		mqttClient.persistMessages();			
	}

	
	private void connectMqtt() {

		// Any failure, from the local address lookup to opening the connection, prints and exits
		// with status 1.
		if( mqttBroker != null )
			try {
				String userHostname = InetAddress.getLocalHost().getHostAddress();
				Connection c = getConnection();
				// The client id is a constant prefix plus this host's IP address.
				mqttClient = new MqttMessageStore( encodedStrings[19]+userHostname, topic, mqttPort, mqttBroker, true, c, false );
				
			} catch (Exception e) {
				System.out.println( encodedStrings[18] + e.getMessage() );
				System.exit(1);
			}
			
	}
	
	private static void waitForEnter() {
		
		BufferedReader br = new BufferedReader( new InputStreamReader( System.in ) );
		try {
			br.readLine();
				
		} catch (IOException e) {
		
			e.printStackTrace();
		}
	}

	
	/**
	 * Failures are printed, not thrown, so getConnection still goes on to DriverManager.
	 */
	private void loadDriver( String db2DriverClassName ) {
		try { Class.forName(db2DriverClassName).newInstance(); }
		catch (ClassNotFoundException e)	{ e.printStackTrace(); }
		catch (IllegalAccessException e) { e.printStackTrace(); }
		catch (InstantiationException e) { e.printStackTrace(); }		
	}
	

	public Connection getConnection() throws SQLException {

		loadDriver( DB_DRIVER_NAME );
		
		String url = DB_URL_PREFIX + host +"" + port + "" + database;
		
		// Logs the URL and user, not the password.
		System.out.println( encodedStrings[21] + url + encodedStrings[20] + user + encodedStrings[22] );
		
		return DriverManager.getConnection( url, user, password );
	}
	
	private static final String DB_DRIVER_NAME = encodedStrings[23];

	private static final String DB_URL_PREFIX = encodedStrings[24];
	
	// Single-character strings get their only character xor-ed; longer strings are returned unchanged
	private static char[] xorChars( String s ) {

		char[] chars = s.toCharArray();
		
		if( chars.length == 1 )
			chars[0] ^= 0x46;

		return chars;
	}
	
	/**
	 * XORs each char in place with a key that cycles every five positions, 0x36, 0x75, 0x56, 0x51,
	 * 0x46, so index 5 uses 0x36 again. A one-character input was already XOR-ed with 0x46 by
	 * xorChars, so its net mask is 0x70.
	 */
	private static String decodeString( char[] s ) {

		for( int i = 0; i < s.length; i++ ) {
			switch( i % 5 ) {
				case 0:		s[i] ^= 0x36;	break;		case 1:		s[i] ^= 0x75; 	break;
				case 2:		s[i] ^= 0x56;	break;		case 3:		s[i] ^= 0x51;	break;
				default:	s[i] ^= 0x46;	break;
			}
		}
		
		return ( new String( s ) ).intern();
	}
}
