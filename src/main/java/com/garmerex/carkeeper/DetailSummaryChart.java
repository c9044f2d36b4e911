/*
 * Totals consumption amounts per type and draws them as a pie or bar chart in a ChartView. setData
 * must run first: it fills the parallel _labels and _values arrays with one slot per type, and
 * setChart does nothing while _values is null. setPieChart and setColors only take effect on the
 * next setChart, which rebuilds the series, the renderer and the chart each time. getColors fits a
 * shorter or longer palette to one color per value.
 */
package com.garmerex.carkeeper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionType;
import com.garmerex.chart.AbstractChart;
import com.garmerex.chart.BarChart;
import com.garmerex.chart.ChartView;
import com.garmerex.chart.PieChart;
import com.garmerex.chart.model.Item;
import com.garmerex.chart.model.ItemSeries;
import com.garmerex.chart.renderer.ItemRenderer;

import java.util.ArrayList;
import java.util.List;

public class DetailSummaryChart extends ChartHelper {
	/**
	 * Optional palette from setColors; it is used as is only when its length matches the number of
	 * values.
	 */
	private int[] _colors;
	private boolean _isPieChart;
	private AbstractChart chart;
	private String[] _labels;
	private double[] _values;
	private Resources _resources;

	public DetailSummaryChart(Context context) {
		super(context);
		_resources = context.getResources();
	}

	@Override
	public void setChart(ChartView chartView) {
		// There is no data yet, so nothing is attached to the view.
		if (_values == null) {
			return;
		}
		super.setChart(chartView);

		ItemSeries series = new ItemSeries();
		int i = 0;
		// _labels and _values are built together in setData, so their lengths are equal.
		for (double value : _values) {
			Item item = new Item(_labels[i], value);
			series.add(item);
			i++;
		}

		ItemRenderer renderer = new ItemRenderer(chartView.getContext());
		renderer.setBackgroundColor(_resources.getColor(R.color.app_background));
		renderer.setTextColor(_resources.getColor(R.color.app_textcolor));
		renderer.setLabelTextSize(16);
		renderer.setValueStringTextSize(12);
		renderer.setItemColor(getColors());
		renderer.setItemSize(16);
		renderer.setItemSpacing(10);
		renderer.setItemValueSpacing(5);
		renderer.setDisplayItemValue(true);

		if (_isPieChart == true) {
			chart = new PieChart(series, renderer);
		} else {
			chart = new BarChart(series, renderer);
		}

		chartView.setChart(chart);

		// Before layout the view's rect is empty. The chart is still set on the view, but it gets
		// no drawing rect and no invalidate here.
		Rect rect = new Rect();
		chartView.getDrawingRect(rect);
		if (rect == null || rect.isEmpty()) {
			return;
		}
		chart.setDrawingRect(new RectF(rect));

		chartView.invalidate();
	}

	public void setColors(int[] colors) {
		// Null keeps the previous palette.
		if (colors == null) {
			return;
		}
		_colors = colors;
	}

	public boolean isPieChart() {
		return _isPieChart;
	}

	public void setPieChart(boolean isPieChart) {
		_isPieChart = isPieChart;
	}

	public void setData(List<Consumption> list) {
		if (list == null) {
			throw new IllegalArgumentException();
		}

		// Fixed order of the chart slots; OTHER is always last.
		List<ConsumptionType> types = new ArrayList<ConsumptionType>();
		types.add(ConsumptionType.FUEL);
		types.add(ConsumptionType.PARKING);
		types.add(ConsumptionType.TOLL);
		types.add(ConsumptionType.MAINTAINANCE);
		types.add(ConsumptionType.CLEANING);
		types.add(ConsumptionType.VIOLATION);
		types.add(ConsumptionType.INSURANCE);
		types.add(ConsumptionType.PURCHASE);
		types.add(ConsumptionType.TAX);
		types.add(ConsumptionType.REPAIR);
		types.add(ConsumptionType.OTHER);

		String[] labels = new String[types.size()];
		double[] values = new double[types.size()];

		int i = 0;
		for (ConsumptionType type : types) {
			labels[i] = _resources.getString(Utitily.getConsumptionName(type));
			values[i] = 0;
			i++;
		}

		int index = 0;
		// An entry's slot is its type's ordinal minus one, which relies on each non-OTHER type's
		// ordinal being one more than its position in types. OTHER is sent to the last slot
		// explicitly.
		for (Consumption ent : list) {
			if (ent.getType() == ConsumptionType.OTHER) {
				index = types.size() - 1;
			} else {
				index = ent.getType().ordinal() - 1;
			}
			values[index] += ent.getAmount();
		}

		this._labels = labels;
		this._values = values;
	}

	/**
	 * Returns null when there is no data, otherwise one color per value.
	 */
	private int[] getColors() {
		if (_values == null || _values.length == 0) {
			return null;
		}

		if (_colors != null && _colors.length == _values.length) {
			return _colors;
		}

		int[] definedColors;
		if (_colors != null) {
			definedColors = _colors;
		} else {
			// Example with 11 values and this default palette: indexes run 0-4, 0-4, 0, so the
			// 11th slot is blue again.
			definedColors = new int[] { Color.BLUE, Color.GREEN, Color.MAGENTA,
					Color.YELLOW, Color.CYAN };
		}

		// Repeat the defined colors cyclically to cover every value
		int[] colors = new int[_values.length];
		int colorIndex = 0;
		for (int i = 0; i < _values.length; i++) {
			if (colorIndex >= definedColors.length) {
				colorIndex = 0;
			}
			colors[i] = definedColors[colorIndex];
			colorIndex++;
		}

		return colors;
	}
}
