/*
 * Turns a car's fuel records into a line chart of litres per 100 km over time and keeps the
 * matching FuelSummaryData. Callers use setData, then initRenderer with a day span, then setChart;
 * setRange later changes the span of a chart that is already attached. The FUEL_QUERY_* constants
 * are day counts for the x-axis, and 0 means a span fitted to all the data.
 */
package com.garmerex.carkeeper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garmerex.carkeeper.data.FuelConsumption;
import com.garmerex.chart.ChartView;
import com.garmerex.chart.LineChart;
import com.garmerex.chart.model.DateItemSeries;
import com.garmerex.chart.renderer.DateItemRenderer;

import java.util.Date;
import java.util.List;

public class FuelChart extends ChartHelper{
    
    public static final int  FUEL_QUERY_ALL       = 0;
    public static final int  FUEL_QUERY_MONTH     = 40;
    public static final int  FUEL_QUERY_SEASON    = 100;
    public static final int  FUEL_QUERY_HALFYEAR  = 190;
    public static final int  FUEL_QUERY_YEAR      = 370;

    private DateItemSeries  items;
    private DateItemRenderer  renderer;
    private LineChart  chart;
    
    private FuelSummaryUtil  fuelSummaryUtil = new FuelSummaryUtil();
    private FuelSummaryData  summaryData;
    
    private Resources  resources;

    public FuelChart(Context context) {
        super(context);
        resources = context.getResources();
    }
    
    /* (non-Javadoc)
     * @see com.garmerex.carkeeper.ChartHelper#setChart(com.garmerex.chart.ChartView)
     */
    @Override
    public void setChart(ChartView view) {
        // The line chart is built from the renderer, so initRenderer must have been called before
        // this.
        if (renderer == null) {
            throw new IllegalArgumentException();
        }
        
        super.setChart(view);
        chart = new LineChart(items, renderer);
        view.setChart(chart);
        
        Rect  drawingRect = new Rect();
        view.getDrawingRect(drawingRect);
        // Only a view that already has a non-empty drawing area passes its bounds to the chart and
        // is invalidated here.
        if (null != drawingRect  &&  !drawingRect.isEmpty()) {
            chart.setDrawingRect(new RectF(drawingRect));
            view.invalidate();
        }
    }
    
    public void setData(List<FuelConsumption> data) {
        if (data == null) {
            throw new NullPointerException();
        }
        
        // Series and summary are computed from the same list, so getSummary matches the charted
        // data.
        items = fuelSummaryUtil.calcDateItemSeries(data);
        items.setDateLable(resources.getString(R.string.fuel_label_date));
        items.setValueLabel(resources.getString(R.string.fuel_label_value));
        summaryData = fuelSummaryUtil.calculateSummary(data);
    }
    
    /**
     * Needs setChart to have run first, since chart is created there.
     */
    public void setRange(int range) {
        initRenderer(range);
        chart.updateRange();
    }
    
    /**
     * The renderer is styled on the first call only; later calls just change the x-axis day span.
     */
    public void initRenderer(int range) {
        int  safeRange = getSafeRange(range);
        
        if (renderer == null) {
            renderer = new DateItemRenderer(getContext());
            renderer.setBackgroundColor(resources.getColor(R.color.app_background));
            renderer.setTextColor(resources.getColor(R.color.app_textcolor));
            renderer.setLabelTextSize(12.0f);
            renderer.setAxisLabelTextSize(14.0f);
            renderer.setNoDataMessage(resources.getString(R.string.fuel_no_data));
            renderer.setLineColor(resources.getColor(R.color.chart_main));
            renderer.setItemColor(resources.getColor(R.color.chart_main));
            renderer.setAxisColor(resources.getColor(R.color.app_textcolor));
            renderer.setDaysInXAxis(safeRange);
            renderer.setMinValueLength(3.0);
        } else {
            renderer.setDaysInXAxis(safeRange);
        }
    }
    
    public FuelSummaryData getSummary() {
        return summaryData;
    }
    
    /**
     * Keeps the span at no less than FUEL_QUERY_SEASON days. For 0 or less it uses the days from
     * the first to the last series item when there are at least two: 250 days stays 250, while 60
     * days becomes 100. FUEL_QUERY_MONTH (40) is likewise raised to 100.
     */
    private int  getSafeRange(int range) {
        int safeRange = range;
        
        if (safeRange <= 0) {
            safeRange = FUEL_QUERY_SEASON;
            
            if (items != null  &&  items.size() > 1) {
                safeRange = calDayInterval(items.getItem(0).getDate(),
                        items.getItem(items.size() - 1).getDate());
                if (safeRange < FUEL_QUERY_SEASON) {
                    safeRange = FUEL_QUERY_SEASON;
                }
            }
        } else if (safeRange < FUEL_QUERY_SEASON) {
            safeRange = FUEL_QUERY_SEASON;
        }
        
        return safeRange;
    }
    
    /**
     * Whole days between two dates, truncated toward zero; 86400000 is the number of milliseconds
     * in a day.
     */
    private int calDayInterval(Date start, Date end) {
        return (int)((end.getTime() - start.getTime()) / 86400000L);
    }
}
