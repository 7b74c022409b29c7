package com.ibm.db2j;

import java.util.Hashtable;

/**
 * The <code>StringMap</code> class is a map for associating Strings with
 * Strings.
 */
class StringMap extends Hashtable<String, String>
{
} // class StringMap
