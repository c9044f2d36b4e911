/*
 * Derives fuel statistics from a car's fuel records, which both public methods read oldest first.
 * calcDateItemSeries pairs each recorded fill-up with an earlier valid one and emits a
 * litres-per-100-km point dated at the later fill. calculateSummary averages the newest five or
 * fewer valid intervals into FuelSummaryData. Both throw NullPointerException on a null list, and
 * with fewer than two records they return an empty series or a zeroed summary.
 */
package com.garmerex.carkeeper;

import com.garmerex.carkeeper.data.FuelConsumption;
import com.garmerex.chart.model.DateItem;
import com.garmerex.chart.model.DateItemSeries;

import java.util.Date;
import java.util.List;

public class FuelSummaryUtil {
    /**
     * Maximum number of intervals averaged by calculateSummary.
     */
    private static final int  FUEL_DATA_SUMMARY_COUNT = 5;
    /**
     * Exclusive bounds in litres per 100 km; a computed point outside 1 to 60 is left out of the
     * chart.
     */
    private static final int  VALID_FUEL_MIN = 1;
    private static final int  VALID_FUEL_MAX = 60;
    
    public DateItemSeries  calcDateItemSeries(List<FuelConsumption> data) {
        DateItemSeries items = new DateItemSeries();
        
        if (data == null) {
            throw new NullPointerException();
        }
        
        if (data.size() > 1) {
            FuelConsumption preValid = null;
            int  preValidIndex = 0;
            // Clearing the flag on the first record makes it only a start point, never the end of
            // an interval.
            data.get(0).setLastRecorded(false);
            
            for (int i = 0; i < data.size(); i++ ) {
                FuelConsumption con = data.get(i);
                // An invalid record breaks the chain: the next valid record starts a new interval
                // instead of pairing across the gap.
                if (!con.isValid()) {
                    preValid = null;
                } else if (con.isLastRecorded()  &&  preValid != null) {
                    
                    if (preValid != null) {
                        // One record lies between preValid and this fill, so the states of that
                        // middle record and this fill choose which volume and distance apply.
                        if ((i - preValidIndex) == 2) {
                            //如果间隔条数为两条，则根据本次与中间一次加油的满箱/空箱状态选择油量和里程差。
                            FuelConsumption interCon = data.get(preValidIndex + 1);
                            // Both full: the current fill's volume replaces what was used since
                            // the middle fill.
                            if (con.isFull() && interCon.isFull()) {
                                addFuelConsumption(items,
                                        con.getVolume(),
                                        con.getMileage() - interCon.getMileage(), con.getOccur());
                            } else if (con.isEmpty() && interCon.isEmpty()) {
                                addFuelConsumption(items,
                                        interCon.getVolume(), 
                                        con.getMileage() - interCon.getMileage(), con.getOccur());
                            } else {
                                // Mixed states: both earlier fills are added over the whole
                                // distance, so 20 L and 25 L over 500 km give 9 L/100km.
                                addFuelConsumption(items,
                                        interCon.getVolume() + preValid.getVolume(), 
                                        con.getMileage() - preValid.getMileage(), con.getOccur());
                            }
                            // The middle record becomes the start point for the next interval.
                            preValid = interCon;
                            preValidIndex = i - 1;
                        } else if (con.isFull() && preValid.isFull()) {
                            // Full to full: the new fill's volume over the distance since the last
                            // full fill, so 40 L over 500 km gives 8 L/100km. When the states
                            // differ and no record lies between, no point is emitted and preValid
                            // stays as it was.
                            addFuelConsumption(items,
                                    con.getVolume(), 
                                    con.getMileage() - preValid.getMileage(), con.getOccur());
                            preValid = con;
                            preValidIndex = i;
                        } else if (con.isEmpty() && preValid.isEmpty()) {
                            // Empty to empty: the earlier fill's volume was used up over the
                            // distance driven since it.
                            addFuelConsumption(items,
                                    preValid.getVolume(), 
                                    con.getMileage() - preValid.getMileage(), con.getOccur());
                            preValid = con;
                            preValidIndex = i;
                        }
                    }
                } else {
                    // A valid record that is not flagged as last recorded, or that has no start
                    // point before it, becomes the new start point.
                    preValid = con;
                    preValidIndex = i;
                }
            }
        }
        
        return items;
    }

    public FuelSummaryData  calculateSummary(List<FuelConsumption> data) {
        FuelSummaryData  summaryData = new FuelSummaryData();
        
        if (data == null) {
            throw new NullPointerException();
        }
        
        if (data.size() > 1) {
            // Sums every positive volume in the list, invalid records included, so it can exceed
            // the volume used for the averages.
            summaryData.totalFuelInLiter = getTotalVolume(data);
            
            int   mileage       = 0;
            double  volume        = 0.0;
            double  money         = 0.0;
            int   count         = 0;
            int   day           = 0;
            
            double  specialVolume = 0.0;
            double  specialMoney  = 0.0;
            
            FuelConsumption lastCon = null;
            
            // Walks from newest to oldest, pairing each record with the one before it. Pairs with
            // an invalid record or no mileage increase are skipped.
            for (int i = data.size() - 1; i > 0; i--) {
                FuelConsumption con = data.get(i);
                FuelConsumption pre = data.get(i - 1);
                
                if (con.isValid() && pre.isValid() && con.getMileage() > pre.getMileage()) {
                    // The newest valid pair supplies the odometer reading and the date reported as
                    // the end of the summary.
                    if (lastCon == null) {
                        lastCon = con;
                    }
                    
                    // Only pairs whose later record is flagged as last recorded are summed, up to
                    // five; once five are counted, the next valid pair only sets firstSummaryDay
                    // and ends the loop.
                    if (count < FUEL_DATA_SUMMARY_COUNT  &&  con.isLastRecorded()) {

                        // Kept only for the newest pair when both ends are full: the later fill's
                        // volume, priced at the earlier fill's price.
                        if (count == 0  &&  con.isFull()  &&  pre.isFull()) {
                            specialMoney = con.getVolume() * pre.getPrice();
                            specialVolume = con.getVolume();
                        }
                        
                        // Money and volume come from the earlier record of the pair, as the fuel
                        // burnt over the distance to the later one.
                        money  += pre.getAmount();
                        volume += pre.getVolume();
                        mileage += con.getMileage() - pre.getMileage();
                        
                        day  += calDayInterval(pre.getOccur(), con.getOccur());
                        summaryData.firstSummaryDay = pre.getOccur();
                        count++;
                    } else if (count >= FUEL_DATA_SUMMARY_COUNT) {
                        summaryData.firstSummaryDay = pre.getOccur();
                        break;
                    }
                }
            }
            
            // With exactly one counted interval between two full fills, the later fill's volume
            // and cost replace the earlier fill's figures; the 0.1 limits skip values near zero.
            if (count == 1  &&  specialMoney > 0.1  &&  specialVolume > 0.1) {
                // 如果只有两次满箱记录，则直接按两次的数值计算
                money  = specialMoney;
                volume = specialVolume;
            }
            
            if (lastCon != null) {
                // The odometer reading of the newest valid record, not a sum of interval
                // distances.
                summaryData.totalMileage = lastCon.getMileage();
                summaryData.lastSummaryDay = lastCon.getOccur();
            }
            
            // The day and mileage checks leave the rates at 0 instead of dividing by zero, for
            // example when every pair falls on the same day.
            if (day > 0) {
                summaryData.dailyMileage = (double)mileage / (double)day;
            }
            // Monthly figures use 365/12 days. For example, 1500 km in 30 days gives 50 km a day
            // and about 1520.8 km a month; with 120 L bought for 900 that is 8 L/100km, 0.6 per
            // km, 30 a day and 912.5 a month.
            summaryData.monthlyMileage = summaryData.dailyMileage * 365 / 12;
            
            if (mileage > 0) {
                summaryData.fuelPerMileage = 100 * volume / (double)mileage;
                summaryData.costPerKilometer = money / (double)mileage;
            }
            summaryData.dailyCost = summaryData.costPerKilometer * summaryData.dailyMileage;
            summaryData.monthlyCost = summaryData.dailyCost * 365 / 12;
        }
        
        return summaryData;
    }
    
    private double  getTotalVolume(List<FuelConsumption> data) {
        double  totalVolume = 0.0;
        
        for (FuelConsumption con : data) {
            if (con.getVolume() > 0.0) {
                totalVolume += con.getVolume();
            }
        }
        
        return totalVolume;
    }
    
    /**
     * A distance of zero or less adds no point, which also avoids a division by zero.
     */
    private void addFuelConsumption(DateItemSeries items, double volume, int mileage, Date occur) {
        if (mileage > 0) {
            double  fuel = 100 * volume / (double)mileage;
            
            if (fuel > VALID_FUEL_MIN  &&  fuel < VALID_FUEL_MAX) {
                DateItem item = new DateItem(occur, fuel);
                items.add(item);
            }
        }
    }
    
    /**
     * Same whole-day truncation as in FuelChart, so two fills within 24 hours count as 0 days.
     */
    private int calDayInterval(Date start, Date end) {
        return (int)((end.getTime() - start.getTime()) / 86400000L);
    }
}
