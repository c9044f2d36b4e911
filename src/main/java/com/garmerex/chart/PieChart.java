/*
 * Draws a pie chart of an ItemSeries with a legend of colored swatches and labels beside or below
 * the circle. setDrawingRect must run before drawing: it picks a landscape or portrait layout from
 * the visible rect, sizes the circle and the whole required area, and places the oval and legend
 * rects. drawSeries and drawLabels then paint inside those rects. Both take per-item colors from
 * getColors, so each swatch matches its slice. move shifts both rects whenever the shared
 * moveHelper reports a scroll.
 */
package com.garmerex.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garmerex.chart.model.Item;
import com.garmerex.chart.model.ItemSeries;
import com.garmerex.chart.renderer.DefaultRenderer;
import com.garmerex.chart.renderer.ItemRenderer;

import java.util.Locale;

/**
 * 饼图
 */
public class PieChart extends AbstractChart {

	/** 占位color, 数据为0时显示 */
	private static final int EMPTY_PIE_COLOR = 0xFFCCCCCC;
	/** 数值位 %number.0f */
	private static final String AMOUNT_FORMAT = "%.0f%%";
	/** 适用于圆形图的画布占比 */
	private static final float OVAL_RATIO = 2.0f / 3;

	protected ItemSeries dataSet;
	protected ItemRenderer renderer;

	/**
	 * Set by initRequiredSize to two thirds of the visible rect's long side, capped at its short
	 * side.
	 */
	private float diameter; // 圆直径

	/**
	 * Both rects are null until setDrawingRect runs; initOvalRect builds them and move repositions
	 * them.
	 */
	private RectF ovalRectF; // 圆形区域
	private RectF labelRectF; // 标签显示区域

	/**
	 * True when the visible rect is at least as wide as it is tall; the legend then sits right of
	 * the circle, otherwise below it.
	 */
	boolean isLandscape;

	/**
	 * Widest label text in pixels, or -1 while not yet measured.
	 */
	private float labelMaxSize;

	/** 保存各数值的颜色值 */
	private int[] colors;

	/** 最大字符串的像素 */
	private float valueStringMaxSize;

	/** 标签栏间隔 */
	private int labelBarSpacingPX; // 标签栏间隔

	public PieChart(ItemSeries dataSet, ItemRenderer renderer) {
		super(renderer);
		// The value -1 marks both widths as unmeasured, so their getters compute them on first
		// use.
		labelMaxSize = -1.0f;
		valueStringMaxSize = -1.0f;

		this.dataSet = dataSet;
		this.renderer = renderer;
		labelBarSpacingPX = DefaultRenderer.dip2px(renderer.getContext(), 4);
	}

	@Override
	public void draw(Canvas canvas, float x, float y, float width,
			float height, Paint paint) {
		paint.setAntiAlias(true);
		// A null or empty series draws only the no-data view, so drawSeries and getColors never
		// see an empty series from here.
		if ((dataSet == null) || (dataSet.size() == 0)) {
			drawNoData(canvas, x, y, width, height, paint);
		} else {
			drawBackground(canvas, x, y, width, height, paint);
			drawGrid(canvas, x, y, width, height, paint);
			drawSeries(canvas, x, y, width, height, paint);
		}
	}

	@Override
	protected void drawGrid(Canvas canvas, float x, float y, float width,
			float height, Paint paint) {
		// do nothing
	}

	@Override
	protected void drawSeries(Canvas canvas, float x, float y, float width,
			float height, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		// A sum below MIN_AMOUNT fills the whole circle grey instead of dividing by a near-zero
		// total.
		double total = dataSet.getSumValue();

		// 画饼状图
		if (total < MIN_AMOUNT) {
			paint.setColor(EMPTY_PIE_COLOR);
			canvas.drawArc(ovalRectF, 0, 360, true, paint);
		} else {
			int j = 0;
			// Slices start at -90 degrees (12 o'clock) and run clockwise; values 1 and 3 give
			// sweeps of 90 and 270, ending back at the top.
			float start = -90;
			float sweep = 0;

			for (Item item : dataSet.items()) {
				// Colors match items by position in the list.
				paint.setColor(getColors()[j]);

				sweep = (float) (item.getValue() / total * 360);
				canvas.drawArc(ovalRectF, start, sweep, true, paint);

				start += sweep;
				j++;
			}
		}

		// Label
		drawLabels(canvas, paint);
	}

	/**
	 * When moveHelper accepts the scroll, both rects are moved to the negated visible origin, and
	 * the circle keeps the centering padding that initOvalRect gives it.
	 */
	@Override
	public boolean move(float dx, float dy) {
		boolean moved = false;

		if (moveHelper.move(dx, dy)) {

			RectF requiredRect = moveHelper.getRequiredRect();
			float requireSize = Math.min(requiredRect.width(),
					requiredRect.height());
			float padding = 0;

			if (diameter < requireSize) {
				padding = (requireSize - diameter) / 2;
			}

			float x = -moveHelper.getVisibleRect().left;
			float y = -moveHelper.getVisibleRect().top;

			if (isLandscape) {
				ovalRectF.offsetTo(x, y + padding);
				labelRectF.offsetTo(ovalRectF.width() + x, y);
			} else {
				ovalRectF.offsetTo(x + padding, y);
				labelRectF.offsetTo(x, ovalRectF.height() + y);
			}

			moved = true;
		}
		return moved;
	}

	/**
	 * Initial required width or height, according to the available space (横向空间or纵向空间)
	 * 
	 * @param rect
	 *            可见区域
	 */
	private void initRequiredSize(RectF rect) {

		// Example: a 900 by 600 rect is landscape, and the diameter is 900 × 2/3 = 600, which
		// equals the short side, so it stays 600.
		isLandscape = (rect.width() >= rect.height());

		float w = rect.width();
		float h = rect.height();
		float shortSide = Math.min(w, h);
		float longSide = Math.max(w, h);
		diameter = (longSide * OVAL_RATIO);

		// 确定直径
		if (diameter > shortSide) {
			diameter = shortSide;
		}

		// LabelBar的校准size
		Paint paint = new Paint();
		// labelBarSize is the step between legend rows; labelBarCell is the width of one entry:
		// swatch, gap, widest label and a swatch-wide margin.
		float labelBarSize = renderer.getItemSizePX()
				+ renderer.getItemSpacingPX(); // 标签条尺寸
		float labelBarCell = renderer.getItemSizePX() + labelBarSpacingPX
				+ getLabelMaxSize(paint) + renderer.getItemSizePX();

		float width = rect.width();
		float height = rect.height();

		if (isLandscape) {
			// 横向布局 横向放置方式
			// 垂直显示标签
			int eachColumnWillInsert = (int) (rect.height() / labelBarSize);

			// 分成的列
			int totalColum = (int) Math.ceil((double) dataSet.size()
					/ (double) eachColumnWillInsert);

			width = diameter + totalColum * labelBarCell;
		} else {
			// 纵向布局 横向放置方式
			// 水平显示标签
			// At least one label per row: with a cell wider than the view, drawLabels gives each
			// label a row of its own.
			int eachRowWillInsert = Math.max(1, (int) (rect.width() / labelBarCell));

			// 分成的行
			int totalRow = (int) Math.ceil((double) dataSet.size()
					/ (double) eachRowWillInsert);
			// Example: width 600 and a 150 px cell fit 4 labels per row, so 10 items need 3 rows
			// below the circle and a one-swatch margin.
			height = diameter + renderer.getItemSizePX() + totalRow
					* labelBarSize;
		}

		moveHelper.setRequiredRect(new RectF(0, 0, width, height));
	}

	@Override
	public void setDrawingRect(RectF drawingRect) {
		// Order matters: initRequiredSize sets diameter and isLandscape, which initOvalRect reads
		// together with the required rect.
		super.setDrawingRect(drawingRect);
		moveHelper.setVisibleRect(new RectF(drawingRect));
		initRequiredSize(moveHelper.getVisibleRect());
		initOvalRect(moveHelper.getRequiredRect());
	}

	/**
	 * 画标签
	 */
	private void drawLabels(Canvas canvas, Paint paint) {

		// The legend starts one swatch size away from the edge it shares with the circle.
		float offsetX = 0;
		float offsetY = 0;

		if (isLandscape) {
			offsetX = renderer.getItemSizePX();
		} else {
			offsetY = renderer.getItemSizePX();
		}

		float startX = labelRectF.left + offsetX;
		float startY = labelRectF.top + offsetY;

		float labelBarSize = renderer.getItemSizePX()
				+ renderer.getItemSpacingPX(); // 标签条尺寸
		float labelBarCell = renderer.getItemSizePX() + labelBarSpacingPX
				+ getLabelMaxSize(paint) + renderer.getItemSizePX();

		int i = 0;

		for (Item item : dataSet.items()) {

			// 绘制色块
			paint.setColor(getColors()[i]);
			canvas.drawRect(startX, startY, startX + renderer.getItemSizePX(),
					startY + renderer.getItemSizePX(), paint);
			paint.setColor(renderer.getTextColor());
			paint.setTextSize(renderer.getLabelTextSizePX());
			// Text follows the swatch and the gap, with its baseline on the swatch's bottom edge.
			float textX = renderer.getItemSizePX() + startX + labelBarSpacingPX;
			float textY = renderer.getItemSizePX() + startY;
			canvas.drawText(item.getLabel(), textX, textY, paint);

			if (isLandscape) {
				// 横向布局 横向放置方式
				// 垂直显示标签
				startY += labelBarSize;
				// Starts a new column when the next bar would pass the legend's bottom edge.
				if (startY + labelBarSize > labelRectF.bottom) {
					startY = labelRectF.top + offsetY;
					startX += labelBarCell;
				}

			} else {
				// 纵向布局 横向放置方式
				// 水平显示标签
				startX += labelBarCell;
				// Starts a new row when the next cell would pass the legend's right edge.
				if (startX + labelBarCell > labelRectF.right) {
					startX = labelRectF.left + offsetX;
					startY += labelBarSize;
				}

			}

			i++;
		}

	}

	/**
	 * 画数值
	 */
	private void drawValue(Canvas canvas, Item item, float x, float y,
			Paint paint) {

		// Writes the value rounded to a whole number with a percent sign, so 42.6 becomes "43%".
		paint.setColor(renderer.getTextColor());
		paint.setTextSize(renderer.getValueStringTextSizePX());
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(String.format(Locale.US, AMOUNT_FORMAT, item.getValue()), x, y, paint);
	}

	/**
	 * 计时算最大标签大小
	 */
	private float getLabelMaxSize(Paint paint) {
		// Cached after the first call, so labels added later are not measured again.
		if (labelMaxSize < 0) {
			labelMaxSize = initLabelSize(paint);
		}
		return labelMaxSize;
	}

	/**
	 * 计时算最大标签大小
	 */
	private float initLabelSize(Paint paint) {
		paint.setTextSize(renderer.getLabelTextSizePX());

		float labelSize = 0;

		for (Item item : dataSet.items()) {
			float width = paint.measureText(item.getLabel());
			labelSize = Math.max(labelSize, width);
		}

		return labelSize;
	}

	/**
	 * 计时算最大数值大小
	 */
	private float getValueStringMaxSize(Paint paint) {
		if (valueStringMaxSize < 0) {
			valueStringMaxSize = initValueString(paint);
		}
		return valueStringMaxSize;
	}

	/**
	 * 计时算最大数值大小
	 */
	private float initValueString(Paint paint) {
		paint.setTextSize(renderer.getValueStringTextSizePX());
		// Each width is measured on the item's value divided by the series maximum, formatted with
		// AMOUNT_FORMAT.
		double maxValue = dataSet.getMaxValue();
		float maxValueStringW = 0;

		for (Item item : dataSet.items()) {
			String percent = String.format(Locale.US, AMOUNT_FORMAT,
					item.getValue() / maxValue);
			float valueWidth = paint.measureText(percent);
			maxValueStringW = Math.max(maxValueStringW, valueWidth);
		}

		return maxValueStringW;
	}

	private void initOvalRect(RectF rect) {
		// When the circle is smaller than the required rect's short side, padding centers it; the
		// legend rect takes the rest.
		float requireSize = Math.min(rect.width(), rect.height());
		float padding = 0;

		if (diameter < requireSize) {
			padding = (requireSize - diameter) / 2;
		}

		if (isLandscape) {
			ovalRectF = new RectF(0, padding, diameter, padding + diameter);
			labelRectF = new RectF(diameter, 0, rect.width(), rect.height());
		} else {
			ovalRectF = new RectF(padding, 0, padding + diameter, diameter);
			labelRectF = new RectF(0, diameter, rect.width(), rect.height());
		}
	}

	/**
	 * 获取各数值的颜色值
	 */
	private int[] getColors() {
		// Returns null for an empty series, and the renderer's own array when its length equals
		// the item count; otherwise it builds and caches a cycled array.
		if (colors == null) {

			if ((dataSet == null) || (dataSet.size() == 0)) {
				return null;
			} else if ((null != renderer.getItemColor())
					&& ((dataSet.size() == renderer.getItemColor().length))) {
				// 直接用传进来的颜色
				return renderer.getItemColor();
			}

			int[] useColors;
			if (null != renderer.getItemColor()) {
				useColors = renderer.getItemColor();
			} else {
				useColors = new int[] { Color.BLUE, Color.GREEN, Color.MAGENTA,
						Color.YELLOW, Color.CYAN };
			}
			colors = new int[dataSet.size()];
			// j wraps round the palette, so 7 items with the default colors get blue, green,
			// magenta, yellow, cyan, blue, green.
			for (int i = 0, j = 0; i < dataSet.size(); i++, j++) {

				if (j >= useColors.length) {
					j = 0;
				}

				colors[i] = useColors[j];
			}
		}
		return colors;
	}

}
