/*
 * Cursor over DataAdapter query results. Typed getters read the current row's fields by name;
 * moveToFirst and moveToNext advance it, and close releases it.
 */
package com.garmerex.carkeeper.data;

import java.util.Date;

public interface DataCursor {
	int getInteger(String field);
	float getFloat(String field);
	long getLong(String field);
	double getDouble(String field);
	String getString(String field);
	Date getDate(String field);
	boolean getBoolean(String field);
	boolean isNull(String field);
	boolean moveToNext();
	boolean moveToFirst();
	void close();
}
