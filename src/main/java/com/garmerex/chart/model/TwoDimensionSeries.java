/*
 * Wraps a list of two-dimension items behind synchronized add, index lookup and size, without
 * keeping any derived totals.
 */
package com.garmerex.chart.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TwoDimensionSeries implements Serializable {
	private static final long serialVersionUID = -7470770132309416926L;

	private List<TwoDimensionItem> items;

	public TwoDimensionSeries() {
		items = new ArrayList<TwoDimensionItem>();
	}

	public synchronized void add(TwoDimensionItem item) {
		this.items.add(item);
	}

	public synchronized TwoDimensionItem getItem(int index) {
		return this.items.get(index);
	}

	public synchronized int size() {
		return this.items.size();
	}
}
