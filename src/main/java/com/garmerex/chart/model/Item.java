package com.garmerex.chart.model;

import java.io.Serializable;

/**
 * One bar or pie slice: a label and its value.
 */
public class Item implements Serializable {
	private static final long serialVersionUID = 3902178665211648011L;

	private final String label;
	private final double value;

	public Item(String label, double value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public double getValue() {
		return value;
	}
}
