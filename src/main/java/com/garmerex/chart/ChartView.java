/*
 * Hosts one AbstractChart as a custom view. setChart stores the chart and creates a Pan for touch
 * handling, onSizeChanged passes the view's size to the chart as its drawing rect, and onDraw
 * draws the chart into the current clip bounds. setChart must come before layout or drawing, since
 * onSizeChanged and onDraw use the chart without a null check.
 */
package com.garmerex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图表显示视图，内部有一个图表控件的引用，并且可以指定该控件的具体样式
 */
public class ChartView extends View {

	/** 绘制时复用的Rect对象，用于获取剪切区域 */
	private Rect rect;
	/** 内部所使用的可以复用的画笔 */
	private Paint paint;
	/** 实际需要显示的图表视图 */
	private AbstractChart chart;
	/** 负责进行滑动的控件 */
	private Pan pan;

	/**
	 * @param context
	 */
	public ChartView(Context context) {
		super(context);
		rect = new Rect();
		paint = new Paint();
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rect = new Rect();
		paint = new Paint();
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		rect = new Rect();
		paint = new Paint();
	}

	/**
	 * 设置需要显示的图形对象
	 * 
	 * @param chart
	 *            显示的图形
	 * @see AbstractChart
	 * @throws NullPointerException
	 *             如果传入参数为null，则抛出该异常
	 */
	public void setChart(AbstractChart chart) {
		if (chart == null)
			throw new NullPointerException();
		this.chart = chart;
		pan = new Pan(this, chart);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A zero width or height is skipped, so the chart only receives a non-empty drawing rect.
		if (w != 0 && h != 0) {
			chart.setDrawingRect(new RectF(0, 0, w, h));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The reused Rect receives the clip bounds, which avoids an allocation on every frame.
		canvas.getClipBounds(rect);
		chart.draw(canvas, rect.left, rect.top, rect.width(), rect.height(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean moved = false;
		// Touches that arrive before setChart, or that Pan does not consume, fall through to the
		// default View handling.
		if (pan != null)
			moved = pan.handleTouch(event);
		if (moved)
			return true;//已经处理，不再继续处理
		return super.onTouchEvent(event);
	}

}
