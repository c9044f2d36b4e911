/*
 * A catalogue style entry; the no-argument constructor gives an empty name.
 */
package com.garmerex.carkeeper.carinfo;

public class Style extends CatalogueItem {
	private static final long serialVersionUID = -2286034917751026353L;

	public Style() {
		this("");
	}

	public Style(String name) {
		super(name);
	}
}
