/*
 * Callers set the projection through pushProjection or applyProjection, and the qualifiers through
 * setQualifiers, before they call executeQuery. executeQuery reads those fields and pulls every
 * row from rows(). It filters each row through qualifies and passes, copies the chosen columns
 * into an in-memory CachedRowSet and returns that set rewound. Result names and types come only
 * from the ColumnIndex built in the constructor, never from the rows' own meta data.
 */
package com.ibm.db2j;

import com.ibm.gaiandb.ColumnIndex;
import com.ibm.gaiandb.SchemaUtils;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.apache.derby.iapi.error.StandardException;
import org.apache.derby.iapi.store.access.Qualifier;
import org.apache.derby.iapi.types.DataValueDescriptor;
import org.apache.derby.iapi.types.SQLChar;
import org.apache.derby.iapi.types.SQLDouble;
import org.apache.derby.iapi.types.SQLTimestamp;
import org.apache.derby.vti.IQualifyable;
import org.apache.derby.vti.Pushable;
import org.apache.derby.vti.UpdatableVTITemplate;
import org.apache.derby.vti.VTIEnvironment;

/**
 * A logical table as a statement. Its columns come from the table definition, else from the
 * logical table's schema; its rows from the subclass. Executing it keeps the rows that pass the
 * qualifiers and returns the projected columns.
 */
public abstract class GaianTable extends UpdatableVTITemplate implements Pushable, IQualifyable {

	protected final String logicalTable;
	private final ColumnIndex columns;
	private int[] projection = null, requestedColumns = null;
	private Qualifier[][] qualifiers = null;
	private Connection connection = null;

	public GaianTable(String logicalTable, String tableArguments, String tableDefinition, String forwardingNode) {
		this.logicalTable = logicalTable;
		// A non-null definition is used as given, even an empty one, so the schema is looked up
		// only when it is null.
		columns = new ColumnIndex(null != tableDefinition ? tableDefinition : SchemaUtils.getTableSchema(logicalTable));
	}

	/**
	 * @return the table's rows, with all its columns in the order of its definition
	 */
	protected abstract ResultSet rows() throws SQLException;

	public ColumnIndex columnIndex() {
		return columns;
	}

	/**
	 * @param requested the columns of the result, in their requested order, numbered from 1
	 */
	public void applyProjection(int[] requested) {
		requestedColumns = requested;
	}

	public boolean pushProjection(VTIEnvironment vtiEnvironment, int[] columnIndexes) {
		projection = columnIndexes;
		return true;
	}

	public void setQualifiers(VTIEnvironment vtiEnvironment, Qualifier[][] qualifiers) {
		this.qualifiers = qualifiers;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public String describeColumns(boolean withTypes) {
		StringBuilder description = new StringBuilder();
		for (int i = 1; i <= columns.getColumnCount(); i++)
			description.append(1 == i ? "" : ", ").append(columns.getColumnName(i))
				.append(withTypes ? " " + JDBCType.valueOf(columns.getColumnType(i)).getName() : "");
		return description.toString();
	}

	public ResultSet executeQuery() throws SQLException {
		// requestedColumns wins over the pushed projection; with neither set, every column is
		// returned in definition order, so three columns give {1, 2, 3}.
		int[] result = null != requestedColumns ? requestedColumns : projection;
		if (null == result) {
			result = new int[columns.getColumnCount()];
			for (int i = 0; i < result.length; i++) result[i] = i + 1;
		}

		RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
		metaData.setColumnCount(result.length);
		for (int i = 0; i < result.length; i++) {
			// Result column i+1 takes the name and type of definition column result[i], so {3, 1}
			// puts the third column first.
			metaData.setColumnName(i + 1, columns.getColumnName(result[i]));
			metaData.setColumnType(i + 1, columns.getColumnType(result[i]));
		}
		CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
		rowSet.setMetaData(metaData);

		ResultSet rows = rows();
		try {
			while (rows.next()) {
				// Qualifiers test the full row, so they may name columns that the projection
				// leaves out.
				if (!qualifies(rows)) continue;
				// insertRow puts the row at the cursor: keep it after the last one
				rowSet.last();
				rowSet.moveToInsertRow();
				for (int i = 0; i < result.length; i++)
					rowSet.updateObject(i + 1, rows.getObject(result[i]));
				rowSet.insertRow();
				rowSet.moveToCurrentRow();
			}
		} finally {
			rows.getStatement().close();
		}
		// Inserting leaves the cursor on the last row; rewinding makes the caller's first next()
		// land on the first row.
		rowSet.beforeFirst();
		return rowSet;
	}

	/**
	 * The qualifiers of the first row must all pass; of each further row, one at least.
	 */
	private boolean qualifies(ResultSet row) throws SQLException {
		if (null == qualifiers) return true;
		for (int i = 0; i < qualifiers.length; i++) {
			// An empty group after the first never sets this and so rejects every row. Example:
			// with groups {[a>1], [b=2, c=3]}, a row with a=5, b=0, c=3 is kept.
			boolean anyPassed = false;
			for (Qualifier qualifier : qualifiers[i]) {
				boolean passed = passes(qualifier, row);
				if (0 == i && !passed) return false;
				anyPassed |= passed;
			}
			if (0 < i && !anyPassed) return false;
		}
		return true;
	}

	private boolean passes(Qualifier q, ResultSet row) throws SQLException {
		// Qualifier column ids count from 0, ResultSet columns from 1.
		int column = q.getColumnId() + 1;
		Object o = row.getObject(column);
		try {
			DataValueDescriptor value;
			// The value is wrapped by its declared type: strings and timestamps keep their kind,
			// every other type is compared as a double, and null stays an SQL null.
			switch (columns.getColumnType(column)) {
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					value = new SQLChar((String) o);
					break;
				case Types.TIMESTAMP:
					value = new SQLTimestamp((Timestamp) o);
					break;
				default:
					value = new SQLDouble(null == o ? null : Double.valueOf(((Number) o).doubleValue()));
					break;
			}
			// The comparison's outcome is inverted when negateCompareResult is true; orderedNulls
			// and unknownRV decide how a null compares.
			return q.negateCompareResult() != value.compare(q.getOperator(), q.getOrderable(), q.getOrderedNulls(), q.getUnknownRV());
		} catch (StandardException e) {
			throw new SQLException(e);
		}
	}
}
