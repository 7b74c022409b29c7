/*
 * Holds two constant switches and one mutable static counter shared by every user.
 */
package com.ibm.gaiandb.apps;

/**
 * Fixed switches read by the tools and the lite connection.
 */
public class AppConfig {

	public static final int flag = 0;
	public static int counter = 0;
	public static final boolean flowFlag = false;
}
