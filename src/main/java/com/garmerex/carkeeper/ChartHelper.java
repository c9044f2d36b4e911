/*
 * Base class that holds a required Context and an optional ChartView; refreshChart redraws the
 * chart by invalidating it and does nothing until setChart has supplied one.
 */
package com.garmerex.carkeeper;

import android.content.Context;

import com.garmerex.chart.ChartView;

/* Chart帮助类 */
public abstract class ChartHelper {
	private ChartView view;
	private Context context;
	
	public ChartHelper(Context ctx){
		if(ctx == null){
			throw new NullPointerException();
		}
		context = ctx;  
	}
	
	public Context getContext(){
		return context;
	}
	
	/* 设置图表view */
	public void setChart(ChartView chart){
		if(chart == null){
			throw new NullPointerException();
		}
		view = chart;
	}
	public void refreshChart(){
		if(view != null){
			view.invalidate();
		}
	}
}
