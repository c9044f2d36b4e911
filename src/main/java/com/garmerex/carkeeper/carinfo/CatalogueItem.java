package com.garmerex.carkeeper.carinfo;

import java.io.Serializable;

/**
 * One entry of the car catalogue: a server id and a name. An id of 0 is a name the user typed,
 * not an entry of the server.
 */
public abstract class CatalogueItem implements Serializable {
	private static final long serialVersionUID = 4312718640914052061L;

	private int id;
	private String name;

	public CatalogueItem(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
