/*
 * Collects items and keeps a running sum and maximum of their values, both updated by add.
 */
package com.garmerex.chart.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemSeries implements Serializable {

	private static final long serialVersionUID = -5096014224635496197L;

	private List<Item> items;
	private double maxValue;
	private double sumValue;

	public ItemSeries() {
		items = new ArrayList<Item>();
		maxValue = -Double.MAX_VALUE;
		sumValue = 0;
		// resetMaxValue re-derives both from the still-empty list, leaving the sum at 0 and the
		// maximum at -Double.MAX_VALUE.
		resetMaxValue();
	}

	public synchronized void add(Item item) {
		items.add(item);
		this.sumValue += item.getValue();
		updateMaxValue(item.getValue());
	}

	public synchronized Item getItem(int index) {
		return items.get(index);
	}

	public synchronized int size() {
		return items.size();
	}

	/**
	 * Returns the live list; the sum and maximum change only through add.
	 */
	public List<Item> items() {
		return items;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getSumValue() {
		return sumValue;
	}

	private void resetMaxValue() {
		maxValue = -Double.MAX_VALUE;
		sumValue = 0;
		for (Item item : items) {
			this.sumValue += item.getValue();
			updateMaxValue(item.getValue());
		}
	}

	private void updateMaxValue(double value) {
		maxValue = Math.max(value, maxValue);
	}

}
