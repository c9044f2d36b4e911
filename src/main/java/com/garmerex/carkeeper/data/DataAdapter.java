/*
 * A data source that is opened by URI, queried into DataCursor rows or read as characters, then
 * closed.
 */
package com.garmerex.carkeeper.data;

public interface DataAdapter {
	boolean open(String uri);
	DataCursor query();
	String getUri();
	DataCursor query(String whereClause);
	
	void close();
	int read(char[] buffer);
	int read(char[] buffer, int offset, int count);
}
