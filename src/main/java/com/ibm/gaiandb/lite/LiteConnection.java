/*
 * Implements a JDBC Connection whose working entry point, prepareStatement(String), rewrites one
 * SQL text into a call form and builds a PassThroughStatement, DirectStatement or
 * ProcedureStatement from it. The SQL is matched against static regex patterns to pull out a
 * repository id, comma-separated params and a qualifier list, which parseQualifiers turns into
 * QualifierSpec objects. For non-pass-through statements, requested column names and qualifier
 * columns are resolved through the statement's ColumnIndex, then pushed into it as a projection
 * and Derby scan qualifiers before the statement is linked back to this connection. The text
 * constants come from a static table built at class load, and close sets a flag that later prepare
 * calls check. Most other Connection methods keep no state and return null, false or zero.
 */
package com.ibm.gaiandb.lite;

import com.ibm.db2j.ConnectionHolder;
import com.ibm.db2j.GaianTable;
import com.ibm.gaiandb.ColumnIndex;
import com.ibm.gaiandb.StringUtils;
import com.ibm.gaiandb.TraceLog;
import com.ibm.gaiandb.apps.AppConfig;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.apache.derby.iapi.store.access.Qualifier;
import org.apache.derby.iapi.types.DataValueDescriptor;
import org.apache.derby.iapi.types.SQLChar;
import org.apache.derby.iapi.types.SQLDouble;
import org.apache.derby.iapi.types.SQLTimestamp;
import org.apache.derby.impl.sql.execute.GenericScanQualifier;
import org.apache.derby.vti.IQualifyable;
import org.apache.derby.vti.Pushable;

/**
 * Its state is the closed flag; everything else is static and shared by all instances.
 */
public class LiteConnection implements Connection {

	
	public static final String COPYRIGHT_NOTICE = "";
	
	/**
	 * Text constants used by position in prepareStatement, parseQualifiers and the log field; each
	 * entry is built at class initialisation by passing a literal through decryptChars and then
	 * decryptString, so entries must not be reordered because callers refer to them only by index,
	 * with index 48 being the last.
	 */
	private static final String[] decodedStrings = {
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) ),
		decryptString( decryptChars( "" ) )
	};
	   
	/**
	 * Must stay below decodedStrings: static initialisers run in textual order, so reading entry
	 * 48 before the array exists would fail class initialisation.
	 */
	static final TraceLog log = new TraceLog(decodedStrings[48], 30);
	
	/**
	 * Never reset once close sets it; prepareStatement and the no-argument createStatement throw
	 * after that.
	 */
	private boolean closed = false;
	
	public void close() throws SQLException {
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * Maps an upper-cased table-name suffix, taken after the last underscore, to the alias passed
	 * to DirectStatement.
	 */
	private static final Hashtable<String, String> aliases = new AliasMap();
	/**
	 * Exactly one of wherePattern, defaultPattern and prefixPattern rewrites the SQL into its call
	 * form, depending on the statement kind; splitPattern cuts off the projection list and
	 * qualPattern reshapes each qualifier spec.
	 */
	private static final Pattern wherePattern = Pattern.compile(decryptString(decryptChars("")));
	private static final Pattern defaultPattern = Pattern.compile(decryptString(decryptChars("")));
	static final Pattern prefixPattern = Pattern.compile(decryptString(decryptChars("")));
	private static final Pattern splitPattern = Pattern.compile(decryptString(decryptChars("")));
	static final Pattern argPattern = Pattern.compile(decryptString(decryptChars("")));
	private static final Pattern qualPattern = Pattern.compile(decryptString(decryptChars("")));
	
	/**
	 * Parses the SQL in stages: strip a trailing marker, normalise the call form, parse
	 * qualifiers, parse repoId and params, fall back to pass-through on failure, build the
	 * statement, then push projection and qualifiers.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		
		int dummy=AppConfig.flag;

		if (closed) throw new SQLException(decodedStrings[18]);

		log.info(decodedStrings[23] + sql);

		// A statement with this suffix may not use the pass-through fallback; the check further
		// down throws in that case.
		boolean prepareStatementCall = sql.endsWith(decodedStrings[24]);
		
		String stmtSql = sql;
		if (prepareStatementCall) {
			stmtSql = sql.substring(0, sql.length() - decodedStrings[24].length());
		}

		// inputParameterMarker is true only when the text after the marker equals entry 19
		// exactly; it later selects the parameter metadata mode.
		int parameterIndex = stmtSql.indexOf(decodedStrings[13]);
		boolean hasParameterMarker = -1 != parameterIndex;
		boolean inputParameterMarker = false;
		
		if (hasParameterMarker) {
			inputParameterMarker = decodedStrings[19].equals(stmtSql.substring(parameterIndex + decodedStrings[13].length()));
		}
			
		// Replacing the first regex match with a single space guarantees the first keyword can be
		// split off at the first space below.
		String modsql = stmtSql.trim().replaceFirst(decodedStrings[28], " ");
		
		int spaceIndex = modsql.indexOf(' ');
		// A statement without any space has no separable leading keyword and is rejected.
		if (-1 == spaceIndex) throw new SQLException(decodedStrings[36] + sql);

		String sqlType = modsql.substring(0,spaceIndex).toUpperCase();
		// The procedure check takes precedence over the direct check when the pattern is chosen
		// below.
		boolean isProcedureCall = sqlType.equals(decodedStrings[2]) || sqlType.equals(decodedStrings[5]);

		boolean isDirectStatement = -1 != modsql.toUpperCase().indexOf(decodedStrings[8]);
		
		Pattern stmtPattern = isProcedureCall ? prefixPattern :
								isDirectStatement ? wherePattern : defaultPattern;
		
		String callForm = stmtPattern.matcher(modsql).replaceFirst(decodedStrings[12]);

		String repoId = null;
		String[] params = new String[0];

		// Bracket tokens are normalised first so the lastIndexOf searches below find one
		// consistent pair of brackets.
		callForm = callForm.replaceFirst(decodedStrings[17], decodedStrings[22]).replaceFirst(decodedStrings[27], decodedStrings[31]);
		log.info(decodedStrings[35] + callForm);
		int closeBracketIndex = callForm.lastIndexOf(decodedStrings[31]);
		
		// Falls back to pass-through when the pattern left the SQL unchanged or when any text
		// follows the last closing bracket, for example a call form ending ") x", where the tail
		// is longer than the bracket token.
		boolean passThroughFallback = modsql.equals(callForm) || callForm.substring( closeBracketIndex ).length() > decodedStrings[31].length();

		int openBracketIndex = callForm.lastIndexOf(decodedStrings[22]);

		/*
		 * Parse the Qualifiers
		 */
		QualifierSpec[][] qualifierSpecs = null;
		if (!passThroughFallback) {
			// The qualifier text runs from just after the last open bracket to the last marker
			// before the closing bracket.
			int qualifiersLastIndex = callForm.lastIndexOf(decodedStrings[13], closeBracketIndex);
			// Without a marker, the qualifier list ends at the closing bracket
			if ( -1 == qualifiersLastIndex ) qualifiersLastIndex = closeBracketIndex;
			String qualifiers = callForm.substring(openBracketIndex + decodedStrings[22].length(), qualifiersLastIndex).trim();
			// Skip the leading prefix
			if ( decodedStrings[1].length() <= qualifiers.length() )
				qualifiers = qualifiers.substring( decodedStrings[1].length() ).trim();
			// Strip the enclosing delimiters if found
			if ( qualifiers.startsWith( "" ) && qualifiers.endsWith( decodedStrings[7] ) )
				qualifiers = qualifiers.substring( 1, qualifiers.length() - 5 );
			// Logs the qualifier text after the prefix and delimiters have been stripped.
			log.info( decodedStrings[11] + qualifiers);
			try {
				// A parse failure is not fatal: it is logged with its stack trace and the
				// statement is routed through pass-through instead.
				qualifierSpecs = parseQualifiers(qualifiers);
			} catch (Exception e) {
				log.error(decodedStrings[16] + e + decodedStrings[21]
				          + StringUtils.stackTrace(e));
				passThroughFallback = true;
			}
		}

		/*
		 * Parse the RepositoryId and params
		 */
		if (!passThroughFallback) {
			// The repoId is the first token of the call form; the params sit between it and the
			// last open bracket.
			int methodSpaceIndex = callForm.indexOf(' ');
			repoId = callForm.substring(0, methodSpaceIndex);
			// A procedure whose repoId PassThroughStatement does not support also goes through
			// pass-through.
			if (isProcedureCall && !PassThroughStatement.isSupported(repoId)) {
				passThroughFallback = true;
				if(dummy!=0) {AppConfig.counter++;}
			}
			if (!passThroughFallback || dummy!=0) {
				params = StringUtils.split(callForm.substring(methodSpaceIndex + 1, openBracketIndex), ',');
				/*
				 * Strip quotes in params
				 */
				for (int i = 0; i < params.length; i++) {
					String param = params[i].trim();
					// Each param longer than one character loses its first and last characters
					// before unquoting, so 'T1' becomes T1.
					if (1 < param.length())
						param = param.substring(1, param.length() - 1);
					params[i] = StringUtils.unquote(param);
				}
			}
		}

		// On fallback every statement becomes a procedure call; normally the repoId becomes entry
		// 34 with the whole original SQL as its only param.
		if (passThroughFallback) {
			isProcedureCall = true;
			if (prepareStatementCall) throw new SQLException(decodedStrings[26] + sql);
			if (decodedStrings[30].equals(callForm)) {
				repoId = callForm;
				if(dummy!=0) { repoId = decodedStrings[34]; params = new String[] { sql }; }
			} else {
				repoId = decodedStrings[34];
				params = new String[] { sql };
			}
		}

		log.info(decodedStrings[0] + repoId + decodedStrings[4] + params.length
				+ decodedStrings[6] + Arrays.asList(params));

		/*
		 * Determine the statement type and create it.
		 */
		PreparedStatement statement = null;
		
		try {

			// Procedure calls skip the projection and qualifier pushing below.
			if (isProcedureCall) {
				statement = new PassThroughStatement(repoId, params);
			} else {

				if (!isDirectStatement) {

					// Example: repoId orders_x with X in aliases gives table ORDERS and that
					// alias; when the suffix has no alias, the full upper-cased name is kept and
					// the alias is null.
					String tableName = repoId.toUpperCase();
					int suffixIndex = repoId.lastIndexOf('_');
					String alias = -1 == suffixIndex ? null : aliases.get(tableName.substring(suffixIndex + 1));
					if (-1 != suffixIndex && null != alias)
						tableName = tableName.substring(0, suffixIndex);
					statement = new DirectStatement(tableName, alias);

				} else if (decodedStrings[10].equalsIgnoreCase(repoId) && 5 > params.length) {
					String[] directParams = new String[4];
					System.arraycopy(params, 0, directParams, 0, params.length);
					statement = new DirectStatement(directParams[0], directParams[1], directParams[2], directParams[3]);
				} else if (decodedStrings[15].equalsIgnoreCase(repoId) && 6 > params.length) {
					
					String[] fixedParams = new String[5];
					System.arraycopy(params, 0, fixedParams, 0, params.length);
					try {
						
						statement = new ProcedureStatement(new DirectStatement(), fixedParams[0], fixedParams[1], fixedParams[2], fixedParams[3], fixedParams[4]);
					} catch (SQLException e) {

						// Fall back to a pass-through statement, unless no stack trace is available
						String stackTrace = StringUtils.stackTrace(e);								
						// An exception without a stack trace is wrapped and rethrown, and the
						// outer catch turns it into an SQLException; otherwise the SQL is retried
						// as a pass-through statement.
						if (null == stackTrace || 0 == stackTrace.length()) {
							throw new Exception(e);
						}
						
						log.error(decodedStrings[20] + sql);

						repoId = decodedStrings[34];
						params = new String[] { sql };							
						statement = new PassThroughStatement(repoId, params);
					}
					
				} else {
					// Any other repoId, or too many params for its form, is rejected.
					throw new SQLException(decodedStrings[25]
							+ repoId + decodedStrings[29] + params.length + decodedStrings[33]);
				}
				
				// Projection and qualifiers are pushed only for statements not using the
				// pass-through repoId.
				if (!repoId.equals(decodedStrings[34])) {
	
					/*
					 * Parse the requested column names
					 */
					FixedProjectionExecuteTime projpusher = new FixedProjectionExecuteTime(this, sql);
					// The projection list is the text before the first splitPattern match, minus
					// the length of keyword entry 37.
					String dummyArg = splitPattern.split(modsql)[0].substring(decodedStrings[37].length()).trim();
					
					String[] names = StringUtils.splitItems(dummyArg);
					log.info(decodedStrings[3] + Arrays.asList(names));
					
					int[] projection = null;
					// An empty list means no projection, and null is then passed to
					// pushProjection.
					if (!"".equals(dummyArg)) { // => the SQL has a projection
						
						int[] columns = new int[names.length];
						ColumnIndex colIndex = ((LiteStatement) statement).columnIndex();
						for (int i=0; i<names.length; i++) {
							
							// indexOf returns -1 for an unknown name, which aborts with the
							// table's column description.
							int index = colIndex.indexOf(names[i]); // Column numbers are from base 1
							if (-1 == index) {
								String message = decodedStrings[9] + names[i] +
									decodedStrings[14] + ((GaianTable) statement).describeColumns(true);
								log.error(message);
								throw new SQLException( message );
							}
							
							columns[i] = index;
						}
						
						((LiteStatement) statement).applyProjection(columns);
						// applyProjection gets the columns in request order and pushProjection a
						// sorted copy: requesting columns 3 and 1 gives [3,1] and [1,3].
						projection = new int[columns.length];
						System.arraycopy(columns, 0, projection, 0, columns.length);
						Arrays.sort(projection);
					}
					
					/*
					 * Push the projection & qualifiers
					 */
					((Pushable) statement).pushProjection(projpusher, projection);

					Qualifier[][] qualifiers = null;
					if (null != qualifierSpecs) {
						ColumnIndex columnIndex = ((LiteStatement) statement).columnIndex();
						// parseQualifiers always returns exactly one row, so the qualifier array
						// has one row sized to that spec list, possibly zero.
						qualifiers = new Qualifier[qualifierSpecs.length][qualifierSpecs[0].length];
						for (int i=0; i<qualifierSpecs.length; i++) {
							for (int j=0; j<qualifierSpecs[i].length; j++) {
								QualifierSpec spec = qualifierSpecs[i][j];
								int idx = columnIndex.indexOf(spec.column);  // Column numbers are from base 1
								if (-1 == idx) throw new SQLException(decodedStrings[9] + spec.column +
										decodedStrings[14] + ((GaianTable) statement).describeColumns(true));
								
								// Values passing the prefix test become unquoted SQLChar; on a
								// TIMESTAMP column the number is truncated to milliseconds, so
								// 1.5E12 gives 1500000000000; otherwise the value becomes
								// SQLDouble, and non-numeric text throws NumberFormatException.
								DataValueDescriptor operand = spec.value.startsWith("") ? 
										new SQLChar(StringUtils.unquote(spec.value)) :
										Types.TIMESTAMP == columnIndex.getColumnType(idx) ?
												new SQLTimestamp( new Timestamp( (long) Double.parseDouble(spec.value) ) ) :
												new SQLDouble(Double.parseDouble(spec.value));
										
								// True when the operator text starts with '>'; it is passed as the
								// fourth argument of setQualifier.
								boolean columnFirst = ('>' == spec.operator.charAt(0));
								
								// The first matching comparison against the operator text decides
								// the code; text matching neither test gets the last one.
								int operator = spec.operator.equals("") ? 2 :
									(!spec.operator.equals("") && !spec.operator.equals(decodedStrings[32])) ? 3 :
												1 ;
								
								GenericScanQualifier qualifier = new GenericScanQualifier();
								// Subtracting 1 turns the 1-based ColumnIndex position into the
								// 0-based column id the qualifier expects.
								qualifier.setQualifier(idx - 1, operand, operator, columnFirst, false, false);
								
								qualifiers[i][j] = qualifier;
							}
						}
					}
					((IQualifyable) statement).setQualifiers(projpusher, qualifiers);
				}	
			}
			
		} catch (Exception e) {
			// Every failure during construction reaches the caller as an SQLException that wraps
			// the cause.
			throw new SQLException(e);
		}

		((ConnectionHolder) statement).setConnection(this);

		// The cast assumes the statement's metadata is a LiteParameterMetaData; the mode depends
		// on whether the marker was an input marker.
		if (hasParameterMarker) {
			((LiteParameterMetaData) statement.getParameterMetaData()).setMode(inputParameterMarker ? 3 : 2);
		}
		
		return statement;
		
	}

	/**
	 * Returns a one-row array of specs; empty input gives one empty row rather than null.
	 */
	private QualifierSpec[][] parseQualifiers(String qualifiers) throws Exception {
		List<QualifierSpec> qualifier_specs = new ArrayList<QualifierSpec>();
		QualifierSpec[][] qualifierSpecs;
		
		// Rewrites entry 40 to 38 and entry 45 to 43, so the check below looks only for 38 and the
		// split only for 43.
		qualifiers = qualifiers.replaceAll(decodedStrings[40], decodedStrings[38]).replaceAll(decodedStrings[45], decodedStrings[43]);

		if (null != qualifiers && 0 < qualifiers.length()) {
			// Any remaining occurrence of entry 38 rejects the whole qualifier list.
			if (-1 != qualifiers.indexOf(decodedStrings[38]))
				throw new Exception(decodedStrings[41] + qualifiers);

			/*
			 * Split on the delimiter and parse each spec into a
			 * QualifierSpec object
			 */
			for (String rawSpec : qualifiers.split(decodedStrings[43])) {
				rawSpec = rawSpec.trim();
				// When qualPattern does not match, replaceFirst returns the spec unchanged, and
				// that equality check below signals a malformed spec.
				String keyspec = qualPattern.matcher(rawSpec).replaceFirst(decodedStrings[39]);
				
				if (keyspec.equals(rawSpec))
					throw new Exception( decodedStrings[46] + rawSpec + decodedStrings[44] + qualifiers );
				
				// The keyspec holds a leading character, then column, operator and value separated
				// by single spaces; the value takes the rest, so it may contain spaces.
				int i1 = keyspec.indexOf(' ');

				int i2 = keyspec.indexOf(' ', i1+1);
				
				// The column starts at index 1, skipping the leading character: text like "?price
				// >= 10" gives price, >= and 10.
				String column = keyspec.substring(1, i1).trim();
				String operator = keyspec.substring(i1+1, i2).trim();
				String value = keyspec.substring(i2+1).trim();

				log.info(decodedStrings[42]+ column +operator+value);

				QualifierSpec spec = new QualifierSpec( this, column, operator, value);
				qualifier_specs.add(spec);
			}
			
		}
		
		// Wrapping the list in one row matches the two-dimensional shape the qualifier loop in
		// prepareStatement walks.
		qualifierSpecs = new QualifierSpec[1][];
		qualifierSpecs[0] = qualifier_specs.toArray(new QualifierSpec[0]);

		return qualifierSpecs;
		
	}
	
	/**
	 * Only checks the closed flag; an open connection returns null.
	 */
	public Statement createStatement() throws SQLException {
		if (closed) throw new SQLException(decodedStrings[47]);
		return null;
	}

	/**
	 * Like most Connection methods below, this overload returns null, false or zero, or does
	 * nothing, and ignores the closed flag.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return null;
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return null;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return null;
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		return null;
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		return null;
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		return null;
	}

	public PreparedStatement prepareStatement(String sql,
			int resultSetType, int resultSetConcurrency) throws SQLException {
		return null;
	}

	public PreparedStatement prepareStatement(String sql,
			int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return null;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		
	}

	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	public void clearWarnings() throws SQLException {
		
	}

	public void commit() throws SQLException {
		
	}

	/**
	 * Reports false even while the connection is open.
	 */
	public boolean isValid(int timeout) throws SQLException {
		return false;
	}

	public Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		return null;
	}

	public Blob createBlob() throws SQLException {
		return null;
	}

	public Clob createClob() throws SQLException {
		return null;
	}

	public NClob createNClob() throws SQLException {
		return null;
	}

	public SQLXML createSQLXML() throws SQLException {
		return null;
	}

	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		return null;
	}

	public boolean getAutoCommit() throws SQLException {
		return false;
	}

	public String getCatalog() throws SQLException {
		return null;
	}

	public Properties getClientInfo() throws SQLException {
		return null;
	}

	public String getClientInfo(String name) throws SQLException {
		return null;
	}

	public int getHoldability() throws SQLException {
		return 0;
	}

	public int getTransactionIsolation() throws SQLException {
		return 0;
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return null;
	}

	public boolean isReadOnly() throws SQLException {
		return false;
	}

	public String nativeSQL(String sql) throws SQLException {
		return null;
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return null;
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return null;
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return null;
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		
	}

	public void rollback() throws SQLException {
		
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		
	}

	public void setCatalog(String catalog) throws SQLException {
		
	}

	public void setClientInfo(Properties properties)
			throws SQLClientInfoException {
		
	}

	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
		
	}

	public void setHoldability(int holdability) throws SQLException {
		
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		
	}

	public Savepoint setSavepoint() throws SQLException {
		return null;
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return null;
	}

	public void setTransactionIsolation(int level) throws SQLException {
		
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	public void setSchema(String schema) throws SQLException {
		
	}

	public String getSchema() throws SQLException {
		return null;
	}

	public void abort(Executor executor) throws SQLException {
		
	}

	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws SQLException {
		
	}

	public int getNetworkTimeout() throws SQLException {
		return 0;
	}
	
	/**
	 * Only a one-character input is changed: the loop body runs only when the length is below 2,
	 * flips that one character and breaks, so longer arrays come back as they were.
	 */
	private static char[] decryptChars( String s ) {
		final char[] chars = s.toCharArray();
		for ( int j=0; j < chars.length; j++ ) { if ( 2 > chars.length ) { chars[j] ^= 110; break; }}
		return chars;
	}
	
	/**
	 * XORs each character in place with one of five constants picked by its position mod 5, so
	 * applying it twice restores the input; the result is interned, so equal strings share one
	 * instance.
	 */
	private static String decryptString( final char[] b ) {
		for ( int j=0; j < b.length; j++ ) {
			final int k = j % 5;
			b[j] ^= (k==0?5:k==1?0x3C:k==2?4:k==3?0x45:0x6E);
		}
		return new String(b).intern();
	}
}
