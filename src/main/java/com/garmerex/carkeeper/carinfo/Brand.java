package com.garmerex.carkeeper.carinfo;

public class Brand extends CatalogueItem {
	private static final long serialVersionUID = 1894206318452873114L;

	/**
	 * The upper-case initial letter the brand list is filtered and shown by.
	 */
	private String index;

	public Brand() {
		this("");
	}

	public Brand(String name) {
		super(name);
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
