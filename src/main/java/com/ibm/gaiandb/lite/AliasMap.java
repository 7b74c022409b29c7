package com.ibm.gaiandb.lite;

import java.util.Hashtable;

/**
 * Maps a logical table name's suffix to the table arguments it stands for.
 */
class AliasMap extends Hashtable<String, String> {
}
