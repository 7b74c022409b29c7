/*
 * A JDBC driver that registers an instance with DriverManager when the class loads, claims URLs
 * starting with a fixed prefix and opens a ClientConnection to the address and port parsed from
 * the URL. Before connecting, it requires the user and password properties to equal stored values.
 * It applies any trailing name=value settings from the URL to static fields, so a packet size or
 * timeout set by one connect call holds for every later one in the same JVM.
 */
package com.ibm.gaiandb.udpdriver.client;

import com.ibm.gaiandb.TraceLog;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class UDPDriver implements java.sql.Driver {

	public static final String COPYRIGHT_NOTICE = "";

	private static final String[] lookupStrings = new String[] {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
	};
	
	private static final TraceLog logger = new TraceLog(lookupStrings[10], 25);
	
	private static String packetSizeKey = decodeString(decodeChars(""));
	private static String timeoutKey = decodeString(decodeChars(""));

	public static int packetSize = 1450;
	public static long timeout = 5000L;
	public static long pollInterval = 1000L;

	// Register this driver with the driver manager
	static
	{		
		try
		{
			DriverManager.registerDriver(new UDPDriver());			
		}
		catch(Exception e) {logger.logException(decodeString(decodeChars("")), e);}
	}

	public boolean acceptsURL(String url) throws java.sql.SQLException {
		
		logger.logDetail(lookupStrings[1] + url);
		
		if (url.startsWith(lookupStrings[0])) {
			return true;
		}
		else
			return false;
	}

	public java.sql.Connection connect(String url, Properties props) throws java.sql.SQLException {
		
		// Returning null rather than throwing lets DriverManager try other drivers for URLs this
		// one does not claim.
		if (!acceptsURL(url)) return null;

		String user = props.getProperty(lookupStrings[6]);
		String pwd = props.getProperty(lookupStrings[4]);
		
		// Test user and password are correct
		if (lookupStrings[2].equals(user) && lookupStrings[8].equals(pwd)) 	{
		
			try {		
				// Extract the server address and port from the url
				int idxColon = url.indexOf("", url.indexOf("") + 1);
				int ipEnd = url.indexOf("", idxColon + 1);
				String ip = url.substring(idxColon + 1, ipEnd);
				int portEnd = url.indexOf("", ipEnd + 1);
				String port = url.substring(ipEnd + 1, portEnd);
		
				idxColon = url.indexOf("", portEnd);
				
				// Each remaining delimiter begins a name that runs to the next separator; its
				// value runs to the following delimiter, or to the end of the URL for the last
				// pair.
				while (idxColon != -1) {
					int idxEquals = url.indexOf("", idxColon + 1);
					String var = url.substring(idxColon + 1, idxEquals);
					idxColon = url.indexOf("", idxEquals + 1);
					String value;
					if (idxColon == -1) {
						value = url.substring(idxEquals + 1, url.length());						
					}
					else {
						value = url.substring(idxEquals + 1, idxColon);
					}
		
					// Set this property.
					applyProperty(var, value);
				}		
				
				return new ClientConnection(ip, port);
			}
			catch(Exception e) {throw new SQLException(lookupStrings[5] + url + lookupStrings[3] + e);}
		}
		else throw new SQLException(lookupStrings[7]);
	}

	/**
	 * Only the packet size and timeout names are recognised and any other name is ignored; a
	 * non-numeric value throws NumberFormatException, which connect reports as an SQLException.
	 */
	private void applyProperty(String var, String value) {
		if (var.equals(packetSizeKey))
			packetSize = Integer.parseInt(value);
		if (var.equals(timeoutKey)) {
			timeout = Integer.parseInt(value);
		}
	}

	/**
	 * These version and metadata methods only log and return fixed values: 0, null or false.
	 */
	public int getMajorVersion() {logger.logInfo(lookupStrings[9]);return 0;}
	public int getMinorVersion() {logger.logInfo(lookupStrings[9]);return 0;}

	public java.sql.DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws java.sql.SQLException {
		logger.logInfo(lookupStrings[9]); return null;
	}

	public boolean jdbcCompliant() {
		logger.logInfo(lookupStrings[9]); return false;
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		logger.logInfo(lookupStrings[9]); return null;
	}
	
	/**
	 * Flips bit 0x20 of the only character when the text has length 1; empty or longer text comes
	 * back unchanged.
	 */
	private static char[] decodeChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) chars[0] ^= 0x20;
		return chars;
	}

	/**
	 * Changes the given array in place, XOR-ing each character with one of five keys picked by its
	 * position modulo 5, and returns the interned string.
	 */
	private static String decodeString(char[] chars) {
		for(int x=0; x<chars.length; x++) {
			int key;
			switch (x % 5) {
				case 0: key = 39; break;
				case 1: key = 66; break;
				case 2: key = 127; break;
				case 3: key = 12; break;
				default: key = 32; break;
			}
			chars[x] ^= key;
		}
		return new String(chars).intern();
	}

}
