/*
 * Rebuilds stored consumptions, choosing FuelConsumption for FUEL, Maintenance for MAINTAINANCE,
 * and the base class carrying the given type otherwise.
 */
package com.garmerex.carkeeper.data;

import java.util.Date;

class ConsumptionFactory {
	
	public static Consumption Create(long id, String uid, Date lastModified, boolean isDeleted,
		ConsumptionType type, double amount, Date occur) {
		Consumption consumption = null;
		// Switching on a null type throws NullPointerException.
		switch(type) {
		case FUEL:
			consumption = new FuelConsumption(id, uid, lastModified, isDeleted, amount, occur);
			break;
		case MAINTAINANCE:
			consumption = new Maintenance(id, uid, lastModified, isDeleted, amount, occur);
			break;
		default:
			consumption = new Consumption(id, uid, lastModified, isDeleted, type, amount, occur);
		}
		
		return consumption;
	}
}
