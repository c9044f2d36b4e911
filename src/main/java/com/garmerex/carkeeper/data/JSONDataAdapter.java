/*
 * Implements DataAdapter with fixed results: open returns false, getUri and both queries return
 * null, both reads return 0, and close does nothing.
 */
package com.garmerex.carkeeper.data;

public class JSONDataAdapter implements DataAdapter {

	@Override
	public boolean open(String uri) {
		return false;
	}

	@Override
	public void close() {
		
	}

	@Override
	public String getUri() {
		return null;
	}

	@Override
	public DataCursor query() {
		return null;
	}

	@Override
	public DataCursor query(String table) {
		return null;
	}

  @Override
  public int read(char[] buffer, int offset, int size) {
    return 0;
  }

  @Override
  public int read(char[] buffer) {
    return 0;
  }

}
