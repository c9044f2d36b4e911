/*
 * Holds a list of dated values and keeps running bounds of their values and dates, which add
 * updates item by item; the getters return those bounds and the labels without recomputing them.
 */
package com.garmerex.chart.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DateItemSeries implements Serializable {
	private static final long serialVersionUID = -7470770132309416926L;

	/**
	 * Free-text captions for the date and value axes, kept only for callers to read back.
	 */
	private String dateLable;
	private String valueLabel;

	private List<DateItem> items;

	private double maxValue;
	private double minValue;

	private Date maxDate;
	/**
	 * Start bounds: maxDate begins at a fixed past date and minDate at construction time, so items
	 * can only push them outward.
	 */
	private Date minDate;

	public DateItemSeries() {
		items = new ArrayList<DateItem>();
		// With the list still empty this only sets the starting bounds.
		resetMaxMinValue();
	}

	public String getDateLable() {
		return dateLable;
	}

	public void setDateLable(String dateLable) {
		this.dateLable = dateLable;
	}

	public String getValueLabel() {
		return valueLabel;
	}

	public void setValueLabel(String valueLabel) {
		this.valueLabel = valueLabel;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public Date getMaxDate() {
		return maxDate;
	}

	public Date getMinDate() {
		return minDate;
	}

	/**
	 * Bounds change only here; items changed through the list returned by items() leave them as
	 * they were.
	 */
	public synchronized void add(DateItem item) {
		this.items.add(item);
		updateMaxMinValue(item);
	}

	public synchronized DateItem getItem(int index) {
		return this.items.get(index);
	}

	public synchronized int size() {
		return this.items.size();
	}

	public List<DateItem> items() {
		return items;
	}

	private void resetMaxMinValue() {
		// Value bounds start at the opposite extremes, so the first item sets both.
		maxValue = -Double.MAX_VALUE;
		minValue = Double.MAX_VALUE;
		maxDate = new GregorianCalendar(1979,1,1).getTime() ;
		minDate = new GregorianCalendar().getTime() ;

		for (DateItem item : items) {
			updateMaxMinValue(item);
		}
	}

	private void updateMaxMinValue(DateItem item) {
		maxValue = Math.max(maxValue, item.getValue());
		minValue = Math.min(minValue, item.getValue());
		maxDate = maxDate.after(item.getDate()) ? maxDate : item.getDate();
		minDate = minDate.before(item.getDate()) ? minDate : item.getDate();
	}
}
