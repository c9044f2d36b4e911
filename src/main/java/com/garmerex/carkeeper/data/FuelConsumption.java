/*
 * A FUEL-type Consumption that carries refuel details: mileage, tank flags, fuel code, volume and
 * price. These fields are saved through the addition text. getAddition writes them as
 * "FuelConsumption [key=value, ...]", and setAddition parses that same text back, which is how
 * ConsumptionHelper restores them from database rows. isValid requires a recorded mileage and a
 * volume above MIN_VOLUME.
 */
package com.garmerex.carkeeper.data;

import java.util.Date;

public class FuelConsumption extends Consumption {
	/**
	 * Used as a strict lower bound in isValid, so a volume of exactly 0.1 is still invalid.
	 */
	public static final double MIN_VOLUME = 0.1;
	private static final long serialVersionUID = -2981237020949729120L;
	/**
	 * -1 marks an unrecorded mileage, and isValid fails until a value of 0 or more is set.
	 */
	private int mileage = -1;
	private boolean isEmpty;
	private boolean isFull;
	private boolean isLastRecorded;
	private int fuelType;
	private double volume;
	private double price;
	
	/**
	 * Builds a new, unsaved record.
	 */
	public FuelConsumption(double amount, Date occur){
		super(ConsumptionType.FUEL, amount, occur);
	}
	/**
	 * Package-private constructor for rebuilding a stored row with its id, uid and timestamps.
	 */
	FuelConsumption(long id, String uid, Date lastModified, boolean deleted, double amount, Date occur) {
		super(id, uid, lastModified, deleted, ConsumptionType.FUEL, amount, occur);
	}
	
	public int getMileage() {return mileage;}
	public void setMileage(int mileage) {
		this.mileage = mileage;
	}
	
	public boolean isEmpty() {
		return isEmpty;
	}
	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}
	
	public boolean isFull() {
		return isFull;
	}
	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}
	
	public boolean isLastRecorded() {
		return isLastRecorded;
	}
	public void setLastRecorded(boolean isLastRecorded) {
		this.isLastRecorded = isLastRecorded;
	}
	public int getFuel() {
		return fuelType;
	}
	public void setFuel(int fuelType) {
		this.fuelType = fuelType;
	}
	public double getVolume() {
		return volume;
	}
	public void setVolume(double volume) {
		this.volume = volume;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	
	/**
	 * The keys written here must match the names checked in parseValue, or those values will not
	 * survive a save and reload. A result looks like "FuelConsumption [mileage=1200,
	 * isEmpty=false, ...]".
	 */
	@Override
	public String getAddition(){
		
		return "FuelConsumption [mileage=" + mileage + ", isEmpty=" + isEmpty
				+ ", isFull=" + isFull + ", isLastRecorded=" + isLastRecorded
				+ ", fuelType=" + fuelType + ", volume=" + volume + ", price="
				+ price + "]";
	}
	@Override
	public void setAddition(String addition) {
		// Null or empty text leaves every field unchanged. The same holds for text missing '[' or
		// ']', for text where '[' is the first character (no name before it), and for text whose
		// name before '[' differs from the class name, ignoring case.
		if(addition == null || addition.length() == 0)
			return;
		// format: FuelConsumption [ mileage = ****, isEmpty = ****, isFull = **** ...]
		int start = addition.indexOf('[');
		int end = addition.indexOf(']');
		if( start <= 0 || end <= 0){
			return;
		}
		String name = addition.substring(0, start).trim();
		if(name.compareToIgnoreCase(FuelConsumption.class.getSimpleName()) != 0){
			return;
		}
		
		// Each pass hands the text between the previous '[' or comma and the next comma to
		// parseValue; the last piece ends at the first ']'. For example, "FuelConsumption
		// [mileage=1200, volume=40.5]" parses "mileage=1200", then " volume=40.5". Keys that are
		// absent keep their current values.
		do{
			// separated by ','
			int index = addition.indexOf(',', start + 1);
			if(index > 0){
				parseValue(addition.substring(start + 1, index));
				start = index;
			}
			else {
				parseValue(addition.substring(start + 1, end));
				break;
			}
		}while(true);
		
	}
	
	public boolean isValid(){
		return getMileage() >= 0 && getVolume() > MIN_VOLUME;
	}
	/**
	 * @param pair key = value
	 */
	private void parseValue(String pair){
		// A pair with no '=', with '=' first, or with an empty name or value is ignored, and
		// unknown names are ignored too. Names match ignoring case. Boolean.valueOf yields true
		// only for "true" in any case, and a number that fails to parse leaves the field
		// unchanged.
		int index = pair.indexOf('=');
		if(index > 0){
			String name = pair.substring(0, index).trim();
			String value = pair.substring(index+1).trim();
			if(name.length() == 0 || value.length() == 0)
				return;
			try{
				if(name.equalsIgnoreCase("mileage")){
					mileage = Integer.valueOf(value);
					return;
				}
				if(name.equalsIgnoreCase("isEmpty")){
					isEmpty = Boolean.valueOf(value);
					return;
				}
				if(name.equalsIgnoreCase("isFull")){
					isFull = Boolean.valueOf(value);
					return;
				}
				if(name.equalsIgnoreCase("isLastRecorded")){
					isLastRecorded = Boolean.valueOf(value);
					return;
				}
				if(name.equalsIgnoreCase("fuelType")){
					fuelType = Integer.valueOf(value);
					return;
				}
				if(name.equalsIgnoreCase("volume")){
					volume = Double.valueOf(value);
					return;
				}
				if(name.equalsIgnoreCase("price")){
					price = Double.valueOf(value);
					return;
				}
			}
			catch(NumberFormatException e){
				// malformed values are ignored
			}
		}
	}
	
	@Override 
	public String toString(){
		
		return "FuelConsumption [mileage=" + mileage + ", isEmpty=" + isEmpty
				+ ", isFull=" + isFull + ", isLastRecorded=" + isLastRecorded
				+ ", fuelType=" + fuelType + ", volume=" + volume + ", price="
				+ price + "]";
	}
}
