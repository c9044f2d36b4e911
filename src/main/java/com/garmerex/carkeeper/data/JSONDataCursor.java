/*
 * Implements DataCursor without reading from its adapter: both move methods return false, so a
 * caller's row loop ends at once, and every getter returns zero, false or null.
 */
package com.garmerex.carkeeper.data;

import java.util.Date;

public class JSONDataCursor implements DataCursor {
	
	private DataAdapter adapter;
	
	/**
	 * Rejects a null adapter with NullPointerException; the stored adapter is not read by any
	 * method here.
	 */
	public JSONDataCursor(final DataAdapter adapter) {
		if (adapter == null) {
			throw new NullPointerException();
		}
		this.adapter = adapter;
	}

	@Override
	public void close() {
		
	}

	@Override
	public boolean isNull(String colName) {
		return false;
	}

	@Override
	public double getDouble(String colName) {
		return 0;
	}

	@Override
	public float getFloat(String colName) {
		return 0;
	}

	@Override
	public int getInteger(String colName) {
		return 0;
	}

	@Override
	public long getLong(String colName) {
		return 0;
	}

	@Override
	public boolean getBoolean(String colName) {
		return false;
	}

	@Override
	public Date getDate(String colName) {
		return null;
	}

	@Override
	public String getString(String colName) {
		return null;
	}

	@Override
	public boolean moveToFirst() {
		return false;
	}

	@Override
	public boolean moveToNext() {
		return false;
	}
}
