/*
 * A serializable chart model type that declares no fields or methods.
 */
package com.garmerex.chart.model;

import java.io.Serializable;

public class TwoDimensionItem implements Serializable {
	private static final long serialVersionUID = 6120459183275620741L;
}
