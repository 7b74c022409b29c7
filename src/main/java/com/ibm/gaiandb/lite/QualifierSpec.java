/*
 * Holds one qualifier's column, operator and value text in final fields set once at construction.
 */
package com.ibm.gaiandb.lite;

/**
 * One parsed qualifier: column, operator and value, as written in the SQL.
 */
class QualifierSpec {

	final String column, operator, value;

	QualifierSpec(LiteConnection connection, String column, String operator, String value) {
		this.column = column;
		this.operator = operator;
		this.value = value;
	}
}
