/*
 * Turns touch drags into chart scrolling: it records the finger position on down, and on each move
 * sends old-minus-new to chart.move, repainting only when something moved.
 */
package com.garmerex.chart;

import android.view.MotionEvent;

public class Pan {
	protected ChartView chartView;
	protected AbstractChart chart;
	private float oldX, oldY;

	public Pan(ChartView chartView, AbstractChart chart) {
		if (chartView == null) {
			throw new NullPointerException();
		}
		if (chart == null) {
			throw new NullPointerException();
		}
		this.chartView = chartView;
		this.chart = chart;
	}

	public boolean handleTouch(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			if (oldX < 0 && oldY < 0) {
				return false;
			}
			float newX = event.getX();
			float newY = event.getY();
			// Dragging the finger left gives a positive delta, which scrolls the view toward later
			// dates.
			if (chart.move(oldX - newX, oldY - newY)) {
				// repaint
				chartView.invalidate();
			}
			oldX = newX;
			oldY = newY;
			return true;
		} else if (action == MotionEvent.ACTION_DOWN) {
			oldX = event.getX();
			oldY = event.getY();
			return true;
		} else if (action == MotionEvent.ACTION_UP) {
			oldX = 0;
			oldY = 0;
		}
		return false;
	}
}
