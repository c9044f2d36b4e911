/*
 * A catalogue series entry; the no-argument constructor gives an empty name.
 */
package com.garmerex.carkeeper.carinfo;

public class Series extends CatalogueItem {
	private static final long serialVersionUID = 7316489201365457741L;

	public Series() {
		this("");
	}

	public Series(String name) {
		super(name);
	}
}
