/*
 * Reads rows of comma-separated text from a DataAdapter and returns typed field values by column
 * name. The constructor reads the first block and takes the header from it; moveToNext then cuts
 * one line at a time from an in-memory string, refilling a fixed char buffer from the adapter when
 * no line end remains, and readValues stores the split fields for the typed getters. Column lookup
 * ignores case, and a missing column, missing field or unparsable value yields 0, false or null
 * rather than an exception.
 */
package com.garmerex.carkeeper.data;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The first line gives the column names, and each later line, ended by CRLF or by the end of the
 * file, is one row. Fields are split on plain commas with no quoting.
 */
public class CSVDataCursor implements DataCursor {
	/**
	 * getDate expects a four-digit year, month and day separated by slashes, then a 24-hour hour
	 * and minute.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	/**
	 * Each read asks for at most this many chars, and a read that returns fewer is taken as the
	 * end of the stream.
	 */
	private static final int BUFFER_SIZE = 2048;
	private static final String NEW_LINE = "\r\n";

	private DataAdapter adapter;
	private List<String> names = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();
	private char[] buffer = new char[BUFFER_SIZE];
	/**
	 * stringBuffer holds the decoded text of the current block, start is the index where the next
	 * row begins, and isReachEnd is set once a read returned fewer chars than requested.
	 */
	private String stringBuffer = "";
	private int start;
	private boolean isReachEnd;

	public CSVDataCursor(DataAdapter adapter) {
		if (adapter == null)
			throw new NullPointerException();
		this.adapter = adapter;
		initialHeader();
	}

	@Override
	public void close() {
		// Only the column names are cleared, so later getters find no column; the adapter's reader
		// stays open.
		names.clear();
	}

	@Override
	public boolean isNull(String name) {
		if (TextUtils.isEmpty(name))
			throw new IllegalArgumentException();

		int index = getColumnIndex(name);
		// Also true when the column is unknown or the row has fewer fields than the header.
		return index < 0 || index >= values.size() || values.get(index) == null;
	}

	@Override
	public double getDouble(String name) {
		if (TextUtils.isEmpty(name))
			throw new IllegalArgumentException();

		double value = 0;
		int index = getColumnIndex(name);
		if (index >= 0 && index < values.size()) {
			try {
				String valueString = values.get(index);
				if (valueString != null)
					value = Double.parseDouble(valueString);
			} catch (NumberFormatException e) {}
		}
		return value;
	}

	@Override
	public float getFloat(String name) {
		if (TextUtils.isEmpty(name))
			throw new IllegalArgumentException();

		float value = 0;
		int index = getColumnIndex(name);
		if (index >= 0 && index < values.size()) {
			try {
				String valueString = values.get(index);
				if (valueString != null)
					value = Float.parseFloat(valueString);
			} catch (NumberFormatException e) {}
		}
		return value;
	}

	@Override
	public int getInteger(String name) {
		if (TextUtils.isEmpty(name))
			throw new IllegalArgumentException();

		int value = 0;
		int index = getColumnIndex(name);
		if (index >= 0 && index < values.size()) {
			try {
				String valueString = values.get(index);
				if (valueString != null)
					value = Integer.parseInt(valueString);
			} catch (NumberFormatException e) {}
		}
		return value;
	}

	@Override
	public long getLong(String name) {
		if (TextUtils.isEmpty(name))
			throw new IllegalArgumentException();

		long value = 0;
		int index = getColumnIndex(name);
		if (index >= 0 && index < values.size()) {
			try {
				String valueString = values.get(index);
				if (valueString != null)
					value = Long.parseLong(valueString);
			} catch (NumberFormatException e) {}
		}
		return value;
	}

	@Override
	public boolean getBoolean(String name) {
		if (TextUtils.isEmpty(name))
			throw new IllegalArgumentException();

		boolean result = false;
		int index = getColumnIndex(name);
		if (index >= 0 && index < values.size()) {
			try {
				String valueString = values.get(index);
				if (valueString != null)
					result = Integer.parseInt(valueString) != 0;
			} catch (NumberFormatException e) {}
		}
		return result;
	}

	@Override
	public Date getDate(String name) {
		if (TextUtils.isEmpty(name))
			throw new IllegalArgumentException();

		Date date = null;
		int index = getColumnIndex(name);
		if (index >= 0 && index < values.size()) {
			try {
				String valueString = values.get(index);
				if (valueString != null)
					date = dateFormat.parse(valueString);
			} catch (ParseException e) {
			}
		}
		return date;
	}

	@Override
	public String getString(String name) {
		if (TextUtils.isEmpty(name))
			throw new IllegalArgumentException();

		int index = getColumnIndex(name);
		return index >= 0 && index < values.size() ? values.get(index) : null;
	}

	@Override
	public boolean moveToFirst() {
		boolean result = false;
		// Reads the row that begins at start, which right after construction is the first row
		// after the header; it never reads from the adapter, and start 0 means no header line end
		// was found, so it returns false.
		if (start < stringBuffer.length() && start > 0) {
			int end = stringBuffer.indexOf(NEW_LINE, start);
			if (end <= 0)
				end = stringBuffer.length();
			String valueString = stringBuffer.substring(start, end);
			start = end + NEW_LINE.length();
			result = readValues(valueString);
		}
		return result;
	}

	@Override
	public boolean moveToNext() {
		boolean result = false;
		// Stops only when the stream has ended and the current block is used up.
		if (isReachEnd && start >= stringBuffer.length())
			return result;

		int end = stringBuffer.indexOf(NEW_LINE, start);
		if (end <= 0) {
			// Keep the unfinished line at the buffer head and refill the rest.
			int count = copyOfRange(start, stringBuffer.length());
			// E.g. start 2040 in a 2048-char block with no CRLF left: count is 8, those chars move
			// to buffer[0..7], and up to 2040 more are read into buffer[8..].
			int number = adapter.read(buffer, count, BUFFER_SIZE - count);
			start = 0;
			if (number > 0) {
				// A short read marks the end of the stream, so a later call stops once this block
				// is used up.
				if (number < BUFFER_SIZE - count)
					isReachEnd = true;
				stringBuffer = new String(buffer, 0, count + number);
				end = stringBuffer.indexOf(NEW_LINE, start);
				// Without a line end, the rest of the text is taken as one row.
				if (end < 0)
					end = stringBuffer.length();
			} else {
				// The stream is exhausted, so the moved tail is the last row.
				isReachEnd = true;
				stringBuffer = new String(buffer, 0, count);
				end = count;
			}
		}
		String valueString = stringBuffer.substring(start, end);
		// Skips past the CRLF; after the last row this moves start to or past the string length,
		// which the end check above treats as done.
		start = end + NEW_LINE.length();
		result = readValues(valueString);
		return result;
	}

	private void initialHeader() {
		names.clear();
		// The header must lie within the first BUFFER_SIZE chars; if no CRLF appears there, names
		// stay empty and start stays 0.
		int number = adapter.read(buffer);
		if (number > 0) {
			if (number < BUFFER_SIZE)
				isReachEnd = true;
			stringBuffer = new String(buffer, 0, number);
			int end = stringBuffer.indexOf(NEW_LINE);
			if (end > 0) {
				String[] columnNames = stringBuffer.substring(0, end).split(",");
				for (String columnName : columnNames) {
					names.add(columnName);
				}
				start = end + NEW_LINE.length();
			}
		}
	}

	private int getColumnIndex(String name) {
		int index = 0;
		for (String columnName : names) {
			// Case is ignored, and among duplicate names the first one wins.
			if (columnName.equalsIgnoreCase(name)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	private int copyOfRange(int start, int end) {
		int count = end - start;
		// Copying forwards is safe even when the tail overlaps the buffer front.
		for (int i = 0; i < count; i++) {
			buffer[i] = buffer[start + i];
		}
		return count;
	}
	
	private boolean readValues(String line) {
		boolean valid;
		if (line.length() == 0)
			valid = false;
		else {
			// values is cleared before the field count is checked, so a rejected non-empty row
			// leaves no values; an empty line keeps the previous row's values.
			values.clear();
			// String.split drops trailing empty fields, so "a,b,," yields 2 values, and fields are
			// not trimmed, so " 5" fails integer parsing and reads as 0; rows with fewer fields
			// than the header are accepted and the missing fields read as absent.
			String[] valueArray = line.split(",");
			valid = valueArray.length <= names.size();
			if (valid) {
				for (String value : valueArray) {
					values.add(value);	
				}
			}
		}
		return valid;
	}
}
