package com.garmerex.carkeeper;

/**
 * Possible choice of range switching mode.
 */
public class RangeSwitchMode {
    /**
     * These values are what carApp stores as the switch mode, so each must stay distinct.
     */
    public static final int CUSTOM = 0;
    public static final int WEEK = 1;
    public static final int MONTH = 2;
    public static final int SEASON = 3;
    public static final int YEAR = 4;
}
