/*
 * Exposes a statement's column index and takes the ordered column numbers that the lite connection
 * wants back.
 */
package com.ibm.gaiandb.lite;

import com.ibm.gaiandb.ColumnIndex;

/**
 * A statement that the lite connection evaluates itself over a logical table.
 */
public interface LiteStatement {

	ColumnIndex columnIndex();

	/**
	 * @param columns the requested columns, in their requested order, numbered from 1
	 */
	void applyProjection(int[] columns);
}
