/*
 * Records cache changes as SQL text in per-change-set log files when the connection's
 * replicationlogfolder property is non-empty. beginChangeSet opens a timestamp-named .log.tmp
 * file, and the insert, delete and info callbacks append statements to it while the writer is
 * open. endChangeSet closes the file and renames it to .log on commit or deletes it otherwise.
 * formatValue and quoteString turn column values into SQL literals, writing line-breaking, quote
 * and semicolon characters as hex literals.
 */
package SelteVia;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

class ReplicationLogger implements ConnectionListener {
	private static final String LOG_FOLDER_PROPERTY	= "replicationlogfolder";

	private GoogleBigQueryConnectionBase connection = null;
	private BufferedWriter writer = null;
	/**
	 * Set by beginChangeSet and reused by endChangeSet to rebuild the same file name.
	 */
	private String timestamp = "";
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public ReplicationLogger(GoogleBigQueryConnectionBase connection) {
		super();
		this.connection = connection;
	}

	@Override
	public void beginChangeSet(String changeSetId, boolean lastChangeSet) throws SqlException {
		if (!isLoggingEnabled()) {
			return;
		}
		
		timestamp = new DateValue().format("yyyy_MM_dd_HH_mm_ss_SSS");
		String logFolder = lookupSetting(LOG_FOLDER_PROPERTY, "");
		// The result of mkdirs is not checked, so a folder that cannot be created surfaces as a
		// failure when the file is opened.
		new File(logFolder).mkdirs();
		
		String fileName = CacheStrings.combinePath(logFolder, timestamp + ".log.tmp");
		try {
			// Opened in append mode, so an existing .tmp file with the same timestamp is extended
			// rather than overwritten.
			writer = new BufferedWriter(new FileWriter(fileName, true));
		}
		catch (Exception e) {
			throw new SqlException("fireBeginChangeSet", CacheStrings.getErrorMessage(e));
		}
	}

	@Override
	public void endChangeSet(String changeSetId, boolean commit) {
		if (!isLoggingEnabled()) {
			return;
		}
			
		// A null writer means beginChangeSet was skipped or failed, so there is no file to finish.
		if (writer != null) {
			try {
				writer.close();
				String fileName = CacheStrings.combinePath(lookupSetting(LOG_FOLDER_PROPERTY, ""), timestamp + ".log.tmp");
				String newFile = CacheStrings.combinePath(lookupSetting(LOG_FOLDER_PROPERTY, ""), timestamp + ".log");
				if (commit) {
					new File(fileName).renameTo(new File(newFile));
				}
				else {
					CacheStrings.deleteFile(fileName);
				}
			} catch (Exception e) {
				connection.log("FireEndChangeSet: " + CacheStrings.getErrorMessage(e), 0);
			}
			finally {
				// Cleared even when closing or renaming fails, so writes are ignored until the
				// next beginChangeSet.
				writer = null;
			}
		}
	}
	
	@Override
	public void fireInsertOrUpdateAlt(String tableName, CacheOperation op) throws Exception {
		writeInsertOrUpdate(tableName, op);
	}

	@Override
	public void fireInsertOrUpdate(String tableName, CacheOperation op) throws Exception {
		writeInsertOrUpdate(tableName, op);
	}

	private void writeInsertOrUpdate(String tableName, CacheOperation op) throws Exception {
		if (!isLoggingEnabled()) {
			return;
		}
			
		if (writer != null) {
			StringBuilder csFields = new StringBuilder();
			StringBuilder csValues = new StringBuilder();

			// Builds matching column and value lists. For example, columns Id (int) and Name
			// (string) with values 5 and O'Neil give (Id,Name) and (5,'O' || x'27' || 'Neil').
			for (int i = 0; i < op.getColumnCount(); i++ ) {
				if (i > 0) {
					csValues.append( "," );
					csFields.append( "," );
				}
				csFields.append(op.getColumns()[i].getName() );
				csValues.append(formatValue(op.getValue(i), op.getColumns()[i].getDataType()));
			}

			try {
				writer.write("INSERT OR REPLACE INTO [" + tableName + "] (" + csFields.toString() + ") VALUES (" + csValues.toString() + ");" + CacheStrings.NEWLINE);
			}
			catch (Exception e) {
				throw new SqlException("fireInsertOrUpdate", CacheStrings.getErrorMessage(e));
			}
		}
	}
	
	@Override
	public void fireDelete(String tableName, CacheOperation op) throws Exception {
		if (!isLoggingEnabled()) {
			return;
		}
			
		if (writer != null) {
			Object value = null;
			String fieldName;
			String strValue;

			// Only the first column and its value form the WHERE clause.
			fieldName = op.getColumns()[0].getName();
			value = op.getValue(0);
			strValue = formatValue(value, op.getColumns()[0].getDataType());

			try {
				writer.write("DELETE FROM [" + tableName + "] WHERE " + fieldName + "=" + strValue + ";" + CacheStrings.NEWLINE);
			}
			catch (Exception e) {
				throw new SqlException("fireDelete", CacheStrings.getErrorMessage(e));
			}
		}
	}

	@Override
	public void fireInfo(int code, String message) throws SqlException {
		// Only code 3 messages are logged, written as given with a trailing semicolon.
		if (code != 3) {
			return;
		}
			
		if (writer != null && isLoggingEnabled()) {
			try {
				writer.write(message + ";" + CacheStrings.NEWLINE);
			}
			catch (Exception e) {
				throw new SqlException("fireInfo", CacheStrings.getErrorMessage(e));
			}
		}
	}

	private boolean isLoggingEnabled() {
		boolean enabled = false;
		try {
			// The folder setting is read on every call, and any exception during the lookup counts
			// as disabled.
			if (!CacheStrings.isNullOrEmpty(lookupSetting(LOG_FOLDER_PROPERTY, ""))) {
				enabled = true;
			}
		}
		catch (Exception e) {}
		
		return enabled;
	}
	
	private String lookupSetting(String name, String def) {
		// Property names are looked up in lower case, and a null result falls back to def.
		String value = connection.getProperty(name.toLowerCase());
		if (value == null) {
			value = def;
		}
		return value;
	}

	private String formatValue(Object value, String type) throws SqlException {
		String result = "", val = "";

		if (value == null) {
			val = "NULL";
		}
		else {
			val = value.toString();
		}
		
		// Null, empty values and the text NULL in any case are emitted unquoted, except that an
		// empty string value becomes ''.
		if (!CacheStrings.isNullOrEmpty(val) && !val.equalsIgnoreCase("NULL")) {
			String lcType;
			
			// A value with no type is treated as a string and therefore quoted.
			if (CacheStrings.isNullOrEmpty(type)) {
				lcType = "string";
			}
			else {
				lcType = type.toLowerCase();
			}

			// Boolean text true or false becomes 1 or 0 in any case; other text passes through
			// unchanged.
			if (lcType.equals("boolean")) {
				if (val.toLowerCase().equals("true")) {
					val = "1";
				}
				else if (val.toLowerCase().equals("false")) {
					val = "0";
				}
			}
			else if(lcType.equals("datetime")) {
				try {
					boolean haveTimePart = false;
					
					// A trailing Z marks the value as carrying a time part. The parsed date is
					// written quoted, to the second.
					if (val.endsWith("Z")) {
						haveTimePart = true;
					}
					
					val = quoteString(DateParser.parse(val, haveTimePart, true).format("yyyy-MM-dd HH:mm:ss"));
				} catch (Exception e) {
					throw new SqlException("normalizeValue", CacheStrings.getErrorMessage(e));
				}
			}
			else if (lcType.equals("string")) {
				val = quoteString(val);
			}
		}
		else if (val.isEmpty() && (CacheStrings.isNullOrEmpty(type) || type.equalsIgnoreCase("string"))) {
			val = "''";
		}
		
		result = val;
		return result;
	}
	
	private String quoteString(String s) {
		String result = "", CONCAT = "||", SPACE = " ";
		// inValue tracks whether a quoted run is open. Runs of ordinary characters are quoted and
		// joined to escaped characters with ||.
		boolean inValue = false;
		
		for (int i = 0; i < s.length(); i++ ) {
			char c = s.charAt(i);
			
			// CR, LF, tab, quote and semicolon are written as hex literals outside the quotes. For
			// example, a;b becomes 'a' || x'3B' || 'b'.
			switch (c) {
			case '\r':
			case '\n':
			case '\t':
			case '\'':
			case ';':
				if (inValue) {
					result += "' " ;
					inValue = false;
				}
				if (result.length() > 0) {
					result += CONCAT + SPACE;
				}
				result += escapeChar(c) + SPACE;
				break;
				
			default:
				if (!inValue) {
					if (result.length() > 0) {
						result += CONCAT + SPACE;
					}
					result += "'";
					inValue = true;
				}
				result += c;
			}
				
		}
		
		if (inValue) {
			result += "'";
			inValue = false;
		}
		
		return result;
	}

	private String escapeChar(char c) {
		String result;
		// The cast keeps the low byte, which is exact for the five ASCII characters quoteString
		// passes in; for example, '\n' (10) gives x'0A'.
		byte b = (byte)c;
		
		result = "x'" + HEX_DIGITS[(b >> 4) & 0x0F] + HEX_DIGITS[b & 0x0F] + "'";
		return result;
	}
}
