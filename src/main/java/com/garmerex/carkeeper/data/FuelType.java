/*
 * Integer fuel codes. Each gasoline code equals its grade, and each alcohol code adds 200 to its
 * grade (95 gives 295). Diesel is 100 and gas is 300.
 */
package com.garmerex.carkeeper.data;

public class FuelType {

	//gasoline
	public static final int GASOLINE_90 = 90;
	public static final int GASOLINE_92 = 92;
	public static final int GASOLINE_93 = 93;
	public static final int GASOLINE_95 = 95;
	public static final int GASOLINE_97 = 97;
	public static final int GASOLINE_98 = 98;
	
	public static final int ALCOHOL_90 = 290;
	public static final int ALCOHOL_93 = 293;
	public static final int ALCOHOL_95 = 295;
	public static final int ALCOHOL_97 = 297;
	
	public static final int DIESEL_0 = 100;
	public static final int GAS = 300;
}
