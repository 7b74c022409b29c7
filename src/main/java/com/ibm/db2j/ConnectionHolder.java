/*
 * Lets a statement be handed the connection that created it, so it can return it later.
 */
package com.ibm.db2j;

import java.sql.Connection;

/**
 * A statement that gives back, from getConnection(), the connection that created it.
 */
public interface ConnectionHolder {

	void setConnection(Connection connection);
}
