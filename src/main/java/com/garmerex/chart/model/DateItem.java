package com.garmerex.chart.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One point of a line chart: a date and its value.
 */
public class DateItem implements Serializable {
	private static final long serialVersionUID = -1402946628374810937L;

	private final Date date;
	private final double value;

	public DateItem(Date date, double value) {
		this.date = date;
		this.value = value;
	}

	public Date getDate() {
		return date;
	}

	public double getValue() {
		return value;
	}
}
