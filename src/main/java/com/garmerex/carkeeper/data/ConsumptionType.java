/*
 * Expense categories. Their declaration order must match the type_id numbering in
 * getConsumptionTypeByOrdinal.
 */
package com.garmerex.carkeeper.data;

public enum ConsumptionType {
	OTHER,
	FUEL,
	PARKING,
	TOLL,
	MAINTAINANCE,
	CLEANING,
	VIOLATION,
	INSURANCE,
	PURCHASE,
	TAX,
	REPAIR
}
