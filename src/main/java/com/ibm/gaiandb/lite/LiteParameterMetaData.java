/*
 * Describes exactly one parameter. Its mode is whatever setMode last stored, and every other
 * property is reported as unknown, zero, false or null.
 */
package com.ibm.gaiandb.lite;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * The meta data of a lite statement's one parameter marker.
 */
public class LiteParameterMetaData implements ParameterMetaData {

	/**
	 * Stays unknown until setMode is called.
	 */
	private int mode = parameterModeUnknown;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getParameterMode(int param) throws SQLException {
		// The param number is ignored, so every index reports the same mode.
		return mode;
	}

	public int getParameterCount() throws SQLException {
		return 1;
	}

	public int isNullable(int param) throws SQLException {
		return parameterNullableUnknown;
	}

	public boolean isSigned(int param) throws SQLException {
		return false;
	}

	public int getPrecision(int param) throws SQLException {
		return 0;
	}

	public int getScale(int param) throws SQLException {
		return 0;
	}

	public int getParameterType(int param) throws SQLException {
		return 0;
	}

	public String getParameterTypeName(int param) throws SQLException {
		return null;
	}

	public String getParameterClassName(int param) throws SQLException {
		return null;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}
}
