/*
 * Serializable holder for the figures FuelSummaryUtil.calculateSummary computes; the numbers stay
 * 0 and the dates null when fewer than two fuel records exist.
 */
package com.garmerex.carkeeper;

import java.io.Serializable;
import java.util.Date;

public class FuelSummaryData  implements Serializable {
    
    private static final long serialVersionUID = 6547299645840465052L;
    
    /** 平均油耗（100KM） */
    public double  fuelPerMileage;
    /** 每公里花费 */
    public double  costPerKilometer;
    /** 总油耗（升） */
    public double  totalFuelInLiter;
    /** 总里程数 */
    public int  totalMileage;
    /** 日均里程数 */
    public double  dailyMileage;
    /** 月里程数 */
    public double  monthlyMileage;
    /** 日均花费 */
    public double  dailyCost;
    /** 月花费 */
    public double  monthlyCost;

    /** 统计起始日起 */
    public Date  firstSummaryDay;
    /** 统计结束日起 */
    public Date  lastSummaryDay;
}
