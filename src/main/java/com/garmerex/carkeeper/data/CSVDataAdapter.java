/*
 * Reads a file as UTF-8 text through a buffered reader and hands out CSVDataCursor objects that
 * pull characters from it. open must succeed before read or query is used, because each cursor
 * reads its header at construction through this adapter's single reader, which all cursors share.
 */
package com.garmerex.carkeeper.data;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class CSVDataAdapter implements DataAdapter {
	private static final String ENCODING = "UTF-8";
	private InputStreamReader reader;
	private String path;


	@Override
	public boolean open(String path) {
		// A null or empty path throws instead of returning false.
		if (TextUtils.isEmpty(path))
			throw new IllegalArgumentException();

		boolean opened = false;
		try {
			// Any reader from an earlier open is closed first, so reopening does not leave the old
			// file open.
			close();
			this.path = path;
			reader = new InputStreamReader(new BufferedInputStream(
					new FileInputStream(path), 8192), ENCODING);
			// When the file cannot be opened, false is returned but the path field already holds
			// the new path.
			opened = true;
		} catch (FileNotFoundException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return opened;
	}

	@Override
	public int read(char[] buf) {
		// -1 is returned both at the end of the stream and on an I/O error, so callers cannot tell
		// them apart.
		int number = -1;
		try {
			number = reader.read(buf);
		} catch (IOException e) {
		}
		return number;
	}

	@Override
	public int read(char[] buffer, int offset, int count) {
		int number = -1;
		try {
			number = reader.read(buffer, offset, count);
		} catch (IOException e) {
		}
		return number;
	}

	@Override
	public void close() {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {}
			reader = null;
		}
	}

	@Override
	public String getUri() {
		return path;
	}

	@Override
	public DataCursor query() {
		return new CSVDataCursor(this);
	}

	@Override
	public DataCursor query(String table) {
		// The table name is ignored and the whole file is read as one table.
		return new CSVDataCursor(this);
	}

}
