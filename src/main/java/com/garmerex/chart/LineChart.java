/*
 * Draws a horizontally scrollable line chart of dated values, with a month-labelled date axis, an
 * integer value axis, connecting lines, and diamond markers tagged at local peaks and valleys.
 * Scroll geometry lives in moveHelper: setDrawingRect sizes the visible rect from label padding,
 * pads the start date, computes the required width from the data's day span, and then scrolls to
 * the newest data. updateRange redoes the width after data changes and keeps the scroll position
 * proportional. drawGrid and drawSeries each turn the visible rect's offset into a start day and
 * map dates and values to pixels with identical math.
 */
package com.garmerex.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import com.garmerex.carkeeper.R;
import com.garmerex.chart.model.DateItem;
import com.garmerex.chart.model.DateItemSeries;
import com.garmerex.chart.renderer.DateItemRenderer;
import com.garmerex.chart.renderer.DefaultRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * paddingWidth, paddingHeight and fixedStartDate are set by setDrawingRect and read by every draw,
 * so setDrawingRect must run before draw.
 */
public class LineChart extends AbstractChart{
	// 实体数据
	protected DateItemSeries dataSet;
	// 栏目属性
	protected DateItemRenderer renderer;
	// 坐标轴线的线长
	private int markLength;
	// 坐标轴线距离文字的距离
	private int markSpaceing;
	// 值坐标轴至图表左边界的距离，日期坐标轴至图表底边界的距离
	private int paddingWidth, paddingHeight;
	//数据的起始日期，用来对齐X坐标轴
	private Date fixedStartDate;

	/**
	 * dataSet ensure not null
	 * @param renderer ensure not null
	 */
	public LineChart(DateItemSeries dataSet, DateItemRenderer renderer) {
		super(renderer);
		this.dataSet = dataSet;
		this.renderer = renderer;
		// The mark length and the gap between mark and text are both 3 dp, converted to pixels
		// once here.
		this.markLength = DefaultRenderer.dip2px(renderer.getContext(), 3);
		this.markSpaceing = DefaultRenderer.dip2px(renderer.getContext(), 3);
	}

	public void updateRange(){
		// The old required rect is copied before initRequiredSize replaces it, because
		// alighToRight needs the previous width to rescale the scroll position.
		RectF oldRequireRect = new RectF(moveHelper.getRequiredRect());
		initRequiredSize(moveHelper.getVisibleRect());
		alighToRight(oldRequireRect);
		initStartDate();
	}

	@Override
	public void draw(Canvas canvas, float x, float y, float width,
			float height, Paint paint) {
		paint.setAntiAlias(true);
		if (dataSet == null || dataSet.size() == 0) {
			drawNoData(canvas, x, y, width, height, paint);
		} else {
			RectF rect = moveHelper.getDrawingRect();
			//draw background
			drawBackground(canvas, x, y, width, height, paint);

			paint.setTextSize(renderer.getAxisLabelTextSizePX());
			int dateLabelWidth = (int)Math.ceil(paint
					.measureText(dataSet.getDateLable()));
			// The value label sits top-left with its baseline at one text height. The date label
			// sits at the right end of the X axis. The grid area starts below the value label and
			// stops before the date label, and the series area is further inset by paddingWidth
			// and paddingHeight so it starts at the axes' origin.
			int valueLabelHeight = renderer.getAxisLabelTextSizePX();
			//draw value Label
			drawValueLable(canvas, 0, valueLabelHeight, paint);
			//draw date label
			drawDateLable(canvas, rect.right - dateLabelWidth, 
				rect.bottom - paddingHeight + renderer.getAxisLabelTextSizePX()/2, paint);

			//draw Y and  X axis
			drawGrid(canvas, 0,
					valueLabelHeight + markSpaceing, 
					rect.width() - dateLabelWidth - markSpaceing, 
					rect.height() - valueLabelHeight - markSpaceing,
					paint);
			//draw data
			drawSeries(canvas, paddingWidth,
					valueLabelHeight + markSpaceing, 
					rect.width() - paddingWidth - markSpaceing - dateLabelWidth, 
					rect.height() - valueLabelHeight - markSpaceing - paddingHeight, 
					paint);
		}
	}

	@Override
	protected void drawNoData(Canvas canvas, float x, float y, float width,
			float height, Paint paint) {
		paint.setColor(renderer.getTextColor());
		paint.setTextSize(renderer.getAxisLabelTextSizePX());
		paint.setTextAlign(Align.LEFT);
		String text = renderer.getNoDataMessage();
		RectF rect = moveHelper.getDrawingRect();

		// The message is centered horizontally, and its baseline sits half a text height below the
		// vertical center.
		float textX = (rect.width() - paint.measureText(text)) / 2;
		float textY = (rect.height() + renderer.getLabelTextSizePX()) / 2;
		canvas.drawText(text, textX, textY, paint);
	}
	
	/**
	 * Draws the axes, the grid lines and their labels.
	 * @param x left of the grid area
	 * @param y top of the grid area
	 * @param width width of the grid area
	 * @param height height of the grid area
	 */
	@Override
	protected void drawGrid(Canvas canvas, float x, float y, float width,
			float height, Paint paint) {
		// The origin is the grid's bottom-left corner, moved right by paddingWidth to leave room
		// for the value labels and up by paddingHeight to leave room for the month labels.
		float oX = x + paddingWidth;
		float oY = y + height - paddingHeight;
		float widthGrid = width - paddingWidth;
		float heightGrid = height - paddingHeight;


		//draw axis
		paint.setAntiAlias(false);
		paint.setColor(renderer.getAxisColor());
		canvas.drawLine(oX, y, oX, oY, paint);
		canvas.drawLine(oX, oY, x + width, oY, paint);

		// The visible width holds getDaysInXAxis days plus dayPadding pixels on each side, so
		// daysInView scales up to cover the padding (30 days, width 300, padding 15 gives
		// 30*300/270 = 33). startDay converts the scroll offset into days, so an offset of 90
		// gives 33*90/300 = 9.
		float visibleWidth = moveHelper.getVisibleRect().width();
		//x grid 
		//current view days
		int daysInView = (int) ((double) renderer.getDaysInXAxis() * visibleWidth / (visibleWidth - renderer.getDayPaddingPX() * 2));
		int startDay = (int)(daysInView * (moveHelper.getVisibleRect().left - moveHelper.getRequiredRect()
				.left) / visibleWidth);
		GregorianCalendar startGC = new GregorianCalendar();
		startGC.setTime(fixedStartDate);
		startGC.add(Calendar.DAY_OF_YEAR, startDay);
		GregorianCalendar endGC  = (GregorianCalendar) startGC.clone();
		endGC.add(Calendar.DAY_OF_YEAR, daysInView);

		// The argument is the pixel width of one year, from which getStepOfMonth picks how many
		// months to skip between labels.
		int step = getStepOfMonth((int)(widthGrid * 365 / daysInView));

		//draw
		GregorianCalendar labelGC = new GregorianCalendar(startGC.get(Calendar.YEAR), startGC.get(Calendar.MONTH) + 1, 1);
		// labelGC starts on the first of the month after startGC. With a lenient calendar, month
		// 12 rolls over to January of the next year.
		while (labelGC.before(endGC)) {
			// Only months whose zero-based index is a multiple of step are marked, so January
			// always qualifies and step 3 gives January, April, July and October.
			if (labelGC.get(Calendar.MONTH) % step != 0) {
				labelGC.add(Calendar.MONTH, 1);
				continue;
			}
			int daysInterval = calDayInterval(startGC, labelGC);
			float offsetX = daysInterval * widthGrid / daysInView;
			// A line within one pixel of the Y axis is skipped so it does not draw over the axis.
			if (Math.abs(offsetX) < 1) {
				labelGC.add(Calendar.MONTH, 1);
				continue;
			}
			//draw grid 
			paint.setAntiAlias(false);
			paint.setColor(renderer.getGridLightColor());
			canvas.drawLine(oX + offsetX, y, oX + offsetX, 
					oY, paint);
			//draw axis mark
			paint.setColor(renderer.getAxisColor());
			canvas.drawLine(oX + offsetX, oY, oX + offsetX, 
					oY + markLength, paint);
			//draw grid text
			paint.setAntiAlias(true);
			paint.setTextSize(renderer.getLabelTextSizePX());
			paint.setTextAlign(Align.CENTER);
			paint.setColor(renderer.getTextColor());
			// January is labelled with the year and other months with their 1-based number, so the
			// sequence reads 2020, 2, 3, and so on.
			int month = labelGC.get(Calendar.MONTH);
			String text = month == 0 ? String.valueOf(labelGC
					.get(Calendar.YEAR)) : String
					.valueOf(labelGC.get(Calendar.MONTH) + 1);
			//draw label
			canvas.drawText(text, oX + offsetX, 
					oY	+ markLength + markSpaceing 
					+ renderer.getLabelTextSizePX(), paint);
			labelGC.add(Calendar.MONTH, 1);
		}

		//y grid
		double maxValue = dataSet.getMaxValue();
		// The data span is raised to getMinValueLength, so flat or single-valued data still gets a
		// usable scale.
		double minValue = dataSet.getMinValue();
		double diff = maxValue - minValue;
		if (diff < renderer.getMinValueLength()) {
			diff = renderer.getMinValueLength();
		}
		float visibleHeight = moveHelper.getVisibleRect().height();
		// The span is widened so valuePadding pixels stay free above and below the data. With diff
		// 10, height 220 and padding 10, visibleDiff is 220*10/200 = 11, startValue is min-0.5 and
		// endValue is min+10.5.
		double visibleDiff = visibleHeight * diff / (visibleHeight - renderer.getValuePaddingPX() * 2);
		double startValue = minValue - visibleDiff * renderer.getValuePaddingPX() / visibleHeight;
		double endValue = startValue + visibleDiff ;

		// pixel height of ten value units decides the label step
		int valueStep = getStepOfValue((int)(heightGrid * 10 / visibleDiff));

		// Every integer in the visible value range is tested, and only multiples of valueStep get
		// a grid line, mark and label.
		for (int value = (int) Math.ceil(startValue); value < endValue; value++) {
			if (value % valueStep != 0) {
				continue;
			}
			float offsetY = (float) ((value - startValue) * heightGrid / visibleDiff);
			float gridY = oY - offsetY;
			//draw grid 
			paint.setAntiAlias(false);
			paint.setColor(renderer.getGridDarkColor());
			canvas.drawLine(oX, gridY, x + width, 
					gridY, paint);
			//draw axis mark
			paint.setColor(renderer.getAxisColor());
			canvas.drawLine(oX - markLength, gridY, oX, 
					gridY, paint);
			
			//draw grid text
			paint.setAntiAlias(true);
			paint.setTextSize(renderer.getLabelTextSizePX());
			paint.setTextAlign(Align.RIGHT);
			paint.setColor(renderer.getTextColor());
			//draw label
			canvas.drawText(String.valueOf(value), oX - markLength
							- markSpaceing, gridY + renderer.getLabelTextSizePX()/2, paint);
		}

	}

	@Override
	protected void drawSeries(Canvas canvas, float orginX, float orginY, float width,
			float height, Paint paint) {
		paint.setAntiAlias(true);
		// The clip is inset by one pixel so the series never covers the axis lines. draw calls
		// this method last, so the clip does not cut the axes or labels.
		canvas.clipRect(orginX + 1,	orginY + 1, 
				orginX + width, orginY + height);
		//value range
		double maxValue = dataSet.getMaxValue();
		// This range and date math repeats drawGrid's exactly. If only one copy changes, points
		// will no longer line up with the grid lines.
		double minValue = dataSet.getMinValue();
		double diff = maxValue - minValue;
		if (diff < renderer.getMinValueLength()) {
			diff = renderer.getMinValueLength();
		}
		float visibleHeight = moveHelper.getVisibleRect().height();
		double visibleDiff = visibleHeight * diff / (visibleHeight - renderer.getValuePaddingPX() * 2);
		double startValue = minValue - visibleDiff * renderer.getValuePaddingPX() / visibleHeight;

		//date range
		float visibleWidth = moveHelper.getVisibleRect().width();
		//current view days
		int daysInView = (int) ((double) renderer.getDaysInXAxis() * visibleWidth / (visibleWidth - renderer.getDayPaddingPX() * 2));
		int startDay = (int)(daysInView * (moveHelper.getVisibleRect().left - moveHelper.getRequiredRect()
				.left) / visibleWidth);
		GregorianCalendar startGC = new GregorianCalendar();
		startGC.setTime(fixedStartDate);
		startGC.add(Calendar.DAY_OF_YEAR, startDay);
		GregorianCalendar endGC  = (GregorianCalendar) startGC.clone();
		endGC.add(Calendar.DAY_OF_YEAR, daysInView);

		// The -1 sentinel means the first drawn point has no previous point to connect to.
		float previousViewX = -1;
		float previousViewY = -1;
		DateItem previousItem = null;
		// The first pass draws only lines. It keeps one item before the window when the next item
		// is inside it, and one item after the window, so segments that cross the edges are drawn
		// and then clipped.
		for (int k = 0; k < dataSet.size(); k++) {
			DateItem dateItem = dataSet.getItem(k);
			DateItem nextDateItem = null;
			if (k + 1 < dataSet.size()) {
				nextDateItem = dataSet.getItem(k + 1);
			}
			//before start date and next item before start date
			if(dateItem.getDate().before(startGC.getTime()) 
					&& nextDateItem != null 
					&& nextDateItem.getDate().before(startGC.getTime())) {
				continue;
			}
			//after end date and previous item after end date
			if(dateItem.getDate().after(endGC.getTime())
				&& previousItem != null
				&& previousItem.getDate().after(endGC.getTime())) {
				break;
			}
			// Values map linearly from startValue at the bottom of the area to
			// startValue+visibleDiff at the top.
			float offsetY = (float) ((dateItem.getValue() - startValue)  * height / visibleDiff);
			float viewY = orginY + height - offsetY;

			// Items before the window start get a negative day count and are drawn left of the
			// origin, where the clip hides them. Partial days are truncated.
			int daysInterval = calDayInterval(startGC.getTime(), dateItem.getDate());
			float offsetX = daysInterval * width / daysInView;
			float viewX = orginX + offsetX;
			//连接上一个点
			if (previousViewY > 0) {
				paint.setColor(renderer.getLineColor());
				// The wide stroke is reset to 1 so later grid and marker drawing is unaffected.
				paint.setStrokeWidth(3);
				canvas.drawLine(previousViewX, previousViewY, viewX, viewY, paint);
				paint.setStrokeWidth(1);
			}
			previousViewX = viewX;
			previousViewY = viewY;
			previousItem = dateItem;
		}

		// The second pass runs after all lines are drawn so markers sit on top, and it covers only
		// items inside startGC..endGC.
		previousItem = null;
		for (int k = 0; k < dataSet.size(); k++) {
			DateItem dateItem = dataSet.getItem(k);
			DateItem nextDateItem = null;
			if (k + 1 < dataSet.size()) {
				nextDateItem = dataSet.getItem(k + 1);
			}
			//before start date
			if(dateItem.getDate().before(startGC.getTime())) {
				continue;
			}
			//after end date
			if(dateItem.getDate().after(endGC.getTime())) {
				break;
			}
			float offsetY = (float) ((dateItem.getValue() - startValue)  * height / visibleDiff);
			float viewY = orginY + height - offsetY;

			int daysInterval = calDayInterval(startGC.getTime(), dateItem.getDate());
			float offsetX = daysInterval * width / daysInView;
			float viewX = orginX + offsetX;
			// 绘制marker
			DateItem previousInView = previousItem;
			DateItem nextInView = nextDateItem;
			if (previousInView != null && previousInView.getDate().before(startGC.getTime())) {
				previousInView = null;
			}
			if (nextInView != null && nextInView.getDate().after(endGC.getTime())) {
				nextInView = null;
			}
			drawMarker(canvas, viewX, viewY, previousInView, dateItem, nextInView, paint);
			previousItem = dateItem;
		}
	}

	/**
	 * @param deltaX scrolled distance of x
	 * @param deltaY scrolled distance of y
	 */
	@Override
	public boolean move(float deltaX, float deltaY) {
		// This returns whether the visible rect actually moved, which lets the caller skip
		// repaints at the scroll limits.
		return moveHelper.move(deltaX, deltaY);

	}

	@Override
	public void setDrawingRect(RectF drawingRect) {
		// The order matters: the visible rect must exist before the renderer gets it,
		// initStartDate and initRequiredSize read its width, and moveVisibleRectToEnd needs the
		// required rect.
		super.setDrawingRect(drawingRect);
		initVisibleRecc(drawingRect);
		//set visual rect to rentener
		renderer.setVisualRect(moveHelper.getVisibleRect());
		initStartDate();
		initRequiredSize(moveHelper.getVisibleRect());
		moveVisibleRectToEnd();
	}

	private void drawValueLable(Canvas canvas, int x, int y, Paint paint) {
		paint.setColor(renderer.getTextColor());
		paint.setTextSize(renderer.getAxisLabelTextSizePX());
		paint.setTextAlign(Align.LEFT);
		canvas.drawText(dataSet.getValueLabel(), x, y, paint);
	}

	private void drawDateLable(Canvas canvas, float x, float y, Paint paint) {
		paint.setColor(renderer.getTextColor());
		paint.setTextSize(renderer.getAxisLabelTextSizePX());
		paint.setTextAlign(Align.LEFT);
		canvas.drawText(dataSet.getDateLable(), x, y, paint);
	}

	private void drawMarker(Canvas canvas, float x, float y, 
			DateItem previouseItem, DateItem item, DateItem nextItem, Paint paint) {
		// fill center
		paint.setColor(renderer.getItemColor());
		paint.setStyle(Style.FILL);
		// The marker is a diamond whose four corners sit 4 dp from the point.
		int size = DefaultRenderer.dip2px(renderer.getContext(), 4);
		//create a cube rect
        Path path= new Path();
        path.moveTo(x, y - size);
		path.lineTo(x + size,y);
		path.lineTo(x,y + size);
		path.lineTo(x - size,y);
		path.close();
        canvas.drawPath(path,paint);
        
		//上升情况,peak
		if (previouseItem == null) {
			//开始点
			boolean isPeak = true;
			// The first point in view is labelled a peak when it has no visible neighbour or the
			// next value is not higher, and a valley otherwise.
			if (nextItem != null) {
				if (nextItem.getValue() <= item.getValue()) {
					isPeak = true;
				} else {
					isPeak = false;
				}
			}
			drawLabel(canvas, x, y, item.getValue(), isPeak, paint);
		} else if (nextItem != null) {
			// An interior point is labelled only where the trend turns. For example, 3,5,5 gives a
			// peak in the middle, 5,3,4 a valley, and 3,4,5 no label.
			if (previouseItem.getValue() < item.getValue()
					&& nextItem.getValue() <= item.getValue()) {
				drawLabel(canvas, x, y, item.getValue(), true, paint);
			} else if (previouseItem.getValue() > item.getValue()
					&& nextItem.getValue() >= item.getValue()) {
				drawLabel(canvas, x, y, item.getValue(), false, paint);
			}
		} else {
			// The last point in view is a peak only when it is strictly above the previous point,
			// so an equal value is drawn as a valley.
			boolean isPeak = previouseItem.getValue() < item.getValue() ? true
					: false;
			drawLabel(canvas, x, y, item.getValue(), isPeak, paint);
		}
	}

	private void drawLabel(Canvas canvas, float x, float y, double value, boolean isPeak,
			Paint paint) {
		// The background is 40 by 30 dp and centered on x. A peak's background sits above the
		// point and a valley's starts at it.
		Context context = getRenderer().getContext();
		int labelWidth = DefaultRenderer.dip2px(context, 40);
		int labelHeight = DefaultRenderer.dip2px(context, 30);
		int decodeId;
		if (isPeak) {
			decodeId = R.drawable.bg_peak;
		} else {
			decodeId = R.drawable.bg_valley;
		}
		float bgTop;
		if (isPeak) {
			bgTop = y - labelHeight;
		} else {
			bgTop = y;
		}

		// The drawable is opened and decoded on every label draw. A failed close is ignored
		// because decoding has already finished.
		InputStream is = context.getResources().openRawResource(decodeId);
		Bitmap labelBackground = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			// the bitmap is decoded already
		}
		canvas.drawBitmap(labelBackground,
				x - labelWidth  / 2, bgTop, paint);
		//draw value
		paint.setColor(renderer.getTextColor());
		paint.setTextSize(renderer.getLabelTextSizePX());
		paint.setTextAlign(Align.CENTER);
		// Offsets are in dp. A peak's text baseline is at labelTextSize-27 (for size 12, 15 dp
		// above the point), and a valley's is 22 dp below.
		float yOffsetDp = isPeak ? renderer.getLabelTextSize() - 27.0f : 22.0f;
		int yOffset = DefaultRenderer.dip2px(context, yOffsetDp);
		// The value is shown with one decimal place, using the default locale's decimal separator.
		String text = String.format("%.1f", value);
		canvas.drawText(text,
				x , y + yOffset, paint);
	}

	/**
	 * The width of "00" serves as the reserved width for value labels when computing paddingWidth.
	 */
	private int getValueLabelWidth(Paint paint) {
		paint.setTextSize(renderer.getLabelTextSizePX());
		return (int) Math.ceil(paint.measureText("00"));
	}

	/**
	 * The width of "0000" fits a four-digit year, the widest month-axis label.
	 */
	private int getDateLabelWidth(Paint paint) {
		paint.setTextSize(renderer.getLabelTextSizePX());
		return (int) Math.ceil(paint.measureText("0000"));
	}
	
	/**
	 * The start date is moved back by the day equivalent of dayPadding, so the first item sits
	 * about that many pixels right of the origin. With 30 days, padding 15 and width 300, that is
	 * 30*15/270, truncated to 1 day.
	 */
	private void initStartDate(){
		if(dataSet != null && dataSet.size() > 0){
			fixedStartDate = dataSet.getItem(0).getDate();
			//add padding days
			int padding = renderer.getDayPaddingPX();
			float width = moveHelper.getVisibleRect().width();
			int paddingDays = (int)((float) renderer.getDaysInXAxis() * padding  / (width - padding * 2));
			GregorianCalendar startGC = new GregorianCalendar();
			startGC.setTime(fixedStartDate);
			startGC.add(Calendar.DATE, -paddingDays);
			fixedStartDate = startGC.getTime();
		}
	}

	private int calDayInterval(Calendar startGC, Calendar lastGC) {
		// This counts whole days in milliseconds and truncates partial days, so a 23-hour gap
		// counts as 0.
		return (int) ((lastGC.getTimeInMillis() - startGC.getTimeInMillis()) / (24 * 60 * 60 * 1000));
	}

	private int calDayInterval(Date startDate, Date endDate) {
		return (int) ((endDate.getTime() - startDate.getTime()) / (24 * 60 * 60 * 1000));
	}

	/**
	 * 初始化可见区域
	 */
	private void initVisibleRecc(RectF rect){
		// The visible rect starts at 0,0 and is the drawing rect's size minus the label padding,
		// the date label width and the value label height.
		Paint paint = new Paint();
		paddingWidth =  getValueLabelWidth(paint) + markLength + markSpaceing;
		paddingHeight = renderer.getLabelTextSizePX() + markLength + markSpaceing;

		paint.setTextSize(renderer.getAxisLabelTextSizePX());
		int dateLabelWidth = (int)Math.ceil(paint
				.measureText(dataSet.getDateLable()));
		int valueLabelHeight = renderer.getAxisLabelTextSizePX();
		//可见大小＝总大小－左右外边框
		RectF visual = new RectF();
		visual.right = rect.width() - paddingWidth - dateLabelWidth;
		visual.bottom = rect.height() - paddingHeight - valueLabelHeight;
		moveHelper.setVisibleRect(visual);
	}

	/**
	 * 计算必要的尺寸大小
	 * @param visual
	 */
	private  void initRequiredSize(RectF visual){
		//日期必要大小
		float requireWidth = 0;
		// With fewer than two items the required width stays 0, and MoveHelper then refuses
		// horizontal scrolling. For a 60-day span, 30 days in view, width 300 and padding 15, the
		// required width is 60*270/30+30 = 570.
		if(dataSet.size() > 1){
			Date first = dataSet.getItem(0).getDate();
			Date last = dataSet.getItem(dataSet.size() - 1).getDate();
			int intervalDay = calDayInterval( first, last);
			int daysInView = renderer.getDaysInXAxis();
			float paddingPX =  renderer.getDayPaddingPX() * 2;
			requireWidth = intervalDay * (visual.width() - paddingPX ) / daysInView + paddingPX;
		}
		RectF required = new RectF(0, 0, requireWidth, 0);
		moveHelper.setRequiredRect(required);
	}

	/**
	 * 将可见部分拖拉至尽头
	 */
	private void moveVisibleRectToEnd(){
		// If the data is wider than the view, the visible rect is shifted so its right edge meets
		// the newest data. Otherwise it stays at 0.
		RectF required = moveHelper.getRequiredRect();
		RectF visualRect = moveHelper.getVisibleRect();
		if(visualRect.width() < required.width()){
			float widthOfVisibleRect = visualRect.width();
			visualRect.right = required.right;
			visualRect.left = visualRect.right - widthOfVisibleRect;
			moveHelper.setVisibleRect(visualRect);
		}
	}

	/**
	 * 按新的必要宽度重新对齐可见区域
	 */
	private void alighToRight(RectF oldRecuiredRect){
		 // There are three cases. If the new data fits the view, the scroll resets to 0. If the
		 // old data fit, the view aligns to the new end. Otherwise the right edge scales by the
		 // new/old width ratio, so old 600, new 900 and right 400 become right 600 and left 300,
		 // and left is kept from going below 0.
		 float reqiureWidth = moveHelper.getRequiredRect().width(); 
		RectF visualRect = new RectF(moveHelper.getVisibleRect());
		if(oldRecuiredRect != null){
			//visual's width >= required's width
			if(visualRect.width() >= reqiureWidth){
				visualRect.offsetTo(0, 0);
				moveHelper.setVisibleRect(visualRect);
			}else{
				float visualWidth = visualRect.width();
				//visual's width >= oldRequiredRect's width
				if(visualWidth >= oldRecuiredRect.width() ){
					visualRect.right = reqiureWidth;
					visualRect.left = reqiureWidth - visualWidth;
					moveHelper.setVisibleRect(visualRect);
				}else{
					//visual's width < old required's width, scale the position
					visualRect.right = visualRect.right * reqiureWidth / oldRecuiredRect.width();
					visualRect.left = visualRect.right - visualWidth;
					if(visualRect.left < 0){
						float offset = -visualRect.left;
						visualRect.offset(offset, 0);
					}
					moveHelper.setVisibleRect(visualRect);
				}
			}
		}
	}

	/**
	 * times counts how many year labels, each widened by a quarter for spacing, fit in one year's
	 * pixels. With a label width of 40 (50 after spacing), 730 px gives 14 (monthly labels) and
	 * 200 px gives 4 (quarterly labels).
	 */
	private int getStepOfMonth(int yearSize){
		Paint paint = new Paint();
		int labelWidth =  getDateLabelWidth(paint);
		labelWidth += labelWidth / 4;
		int stepOfmonth;
		int times = yearSize / labelWidth;
		if(times >= 12){
			stepOfmonth = 1;
		}else if(times >=6){
			stepOfmonth = 2;
		}else if(times >= 4){
			stepOfmonth = 3;
		}else if(times >= 3){
			stepOfmonth = 4;
		}else if(times >= 2){
			stepOfmonth = 6;
		}else{
			stepOfmonth = 12;
		}
		return stepOfmonth;
	}
	
	/**
	 * @param valueSize 十个数值单位对应的像素高度
	 * @return 数值标签的步长
	 */
	private int getStepOfValue(int valueSize){
		// Each label needs two text heights of room. valueSize is the pixel height of ten units,
		// so with text height 20 (40 doubled), 200 px gives times 5 and a step of 2.
		int textHeight = renderer.getLabelTextSizePX();
		textHeight = textHeight + textHeight;
		int stepOfValue;
		int times = valueSize / textHeight;
		if(times >= 10){
			stepOfValue = 1;
		}else if(times >=5){
			stepOfValue = 2;
		}else if(times >= 2){
			stepOfValue = 5;
		}else{
			stepOfValue = 10;
		}
		return stepOfValue;
	}

}
