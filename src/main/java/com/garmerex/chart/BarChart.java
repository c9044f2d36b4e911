/*
 * Draws a horizontal bar chart of an ItemSeries, one row per item: a right-aligned label, a bar
 * scaled against the series maximum, and optionally the formatted value to the right of the bar.
 * setDrawingRect must be called before draw, because it gives the MoveHelper its visible rect and
 * a required height of rows times (item size plus spacing), which move then scrolls through.
 * drawSeries reads the visible rect on every frame and shifts the rows up by its top. The label
 * and value column widths are measured once with the passed paint and then reused.
 */
package com.garmerex.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garmerex.chart.model.Item;
import com.garmerex.chart.model.ItemSeries;
import com.garmerex.chart.renderer.DefaultRenderer;
import com.garmerex.chart.renderer.ItemRenderer;

import java.util.Locale;

/**
 * 该类所提供的柱状图只能正确显示数值大于0的值<br/>
 * 这是因为在程序的实际应用场合中，小于等于0的情况不应该存在<br/>
 * 这类条目以最小宽度绘制
 */
public class BarChart extends AbstractChart {

	/** 标注和柱之间的默认距离（dip） */
	private static final int LABEL_BAR_SPACING_DP = 5;
	/** 柱和数值之间的默认距离（dip） */
	private static final int BAR_VALUE_SPACING_DP = 2;
	/** 保留两位小数的格式化数值形式 */
	private static final String AMOUNT_FORMAT = "%.2f";

	/** 数据列表 */
	protected ItemSeries dataSet;
	/** 可视化渲染器 */
	protected ItemRenderer renderer;

	/** 当前数据集内部标注中最长的宽度，之所以是宽度，是因为在图像中不支持竖版匹配 */
	private float labelMaxSize = -1;// 默认情况下，应当将其设置为一个小于0的值，表示未初始化
	/** 当前数据集内部数值中最长的宽度 */
	private float valueStringMaxSize = -1;

	/** 标注和柱之间的间隔 */
	private int labelBarSpacingPX;
	/** 柱和数值之间的间隔 */
	private int barValueSpacingPX;

	/**
	 * @param dataSet
	 *            数据集对象
	 * @param renderer
	 *            渲染器对象
	 * @throws NullPointerException
	 *             如果renderer为null
	 */
	public BarChart(ItemSeries dataSet, ItemRenderer renderer) {
		super(renderer);
		this.dataSet = dataSet;
		this.renderer = renderer;
		// The spacings are converted from dp to pixels once, using the renderer's context.
		labelBarSpacingPX = DefaultRenderer.dip2px(renderer.getContext(),
				LABEL_BAR_SPACING_DP);
		barValueSpacingPX = DefaultRenderer.dip2px(renderer.getContext(),
				BAR_VALUE_SPACING_DP);
	}

	@Override
	public void draw(Canvas canvas, float x, float y, float width,
			float height, Paint paint) {
		paint.setAntiAlias(true);
		// A null or empty series shows only the no-data message and skips the background.
		if (dataSet == null || dataSet.size() == 0) {
			drawNoData(canvas, x, y, width, height, paint);
		} else {
			drawBackground(canvas, x, y, width, height, paint);
			drawGrid(canvas, x, y, width, height, paint);
			drawSeries(canvas, x, y, width, height, paint);
		}
	}

	/**
	 * 绘制表格，目前不需要表格，因此按照空的来处理<br/>
	 * 该方法对父类的方法进行了覆写，传入的参数无任何意义
	 * */
	@Override
	protected void drawGrid(Canvas canvas, float x, float y, float width,
			float height, Paint paint) {
	}

	/**
	 * 绘制实际的内容，在其中完成对条目标注、内容条的绘制<br/>
	 * 该方法对父类的方法进行了覆写，除canvas和paint外传入的参数无任何意义
	 * */
	@Override
	protected void drawSeries(Canvas canvas, float x, float y, float width,
			float height, Paint paint) {
		RectF rect = moveHelper.getVisibleRect();

		float labelMaxSize = getLabelMaxSize(paint);
		// The cached widths reserve a fixed label column and value column, so every bar starts at
		// the same x; with a visible width of 300, labels 60, values 40 and spacings 5 and 2, bars
		// get 300 - 60 - 5 - 40 - 2 = 193 px.
		float valueStringMaxSize = getValueStringMaxSize(paint);

		// Rows start at minus the visible top, so scrolling by 30 px moves every row up 30 px;
		// every row is drawn whether or not it is visible.
		float offsetY = -rect.top;
		// 沿着Y轴放入绘制条目标注和内容条目
		for (Item item : dataSet.items()) {
			// The label's right edge sits at labelMaxSize and its baseline at the row bottom, so
			// the longest label starts at x = 0.
			drawLabel(canvas, item, labelMaxSize,
					offsetY + renderer.getItemSizePX(), paint);
			// 如果需要绘制数值，则预留该数值绘制空间，否则占用全部空间
			if (renderer.isDisplayItemValue())
				drawBar(canvas, item, labelMaxSize + labelBarSpacingPX, offsetY,
						rect.width() - labelMaxSize - labelBarSpacingPX
								- valueStringMaxSize - barValueSpacingPX,
						renderer.getItemSizePX(), paint);
			else
				drawBar(canvas, item, labelMaxSize + labelBarSpacingPX, offsetY,
						rect.width() - labelMaxSize - labelBarSpacingPX,
						renderer.getItemSizePX(), paint);
			// The row pitch matches the one initRequiredSize uses for the required height.
			offsetY += renderer.getItemSizePX() + renderer.getItemSpacingPX();
		}
	}

	@Override
	public boolean move(float deltaX, float deltaY) {
		// Scrolling is handled by MoveHelper; the next drawSeries picks up the shifted visible
		// rect.
		return moveHelper.move(deltaX, deltaY);
	}

	@Override
	public void setDrawingRect(RectF rect) {
		super.setDrawingRect(rect);
		// The whole drawing rect becomes the visible rect, while the required rect carries only a
		// height and has a width of 0.
		moveHelper.setVisibleRect(rect);
		initRequiredSize();
	}

	/**
	 * 绘制标注内容
	 * 
	 * @param canvas
	 * @param item
	 *            提供标注文字的条目
	 * @param x
	 * @param y
	 * @param paint
	 */
	private void drawLabel(Canvas canvas, Item item, float x, float y,
			Paint paint) {
		paint.setColor(renderer.getTextColor());
		paint.setTextSize(renderer.getLabelTextSizePX());
		// Right alignment makes x the label's right edge, so labels of different lengths line up
		// against the bars.
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(item.getLabel(), x, y, paint);
	}

	/**
	 * 绘制内容条目<br/>
	 * 根据最大值显示数值
	 * 
	 * @param canvas
	 * @param item
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param paint
	 */
	private void drawBar(Canvas canvas, Item item, float x, float y,
			float width, float height, Paint paint) {
		paint.setColor(renderer.getItemColor()[0]);
		paint.setStyle(Paint.Style.FILL);

		double maxValue = dataSet.getMaxValue();
		float barWidth = 1;
		if (maxValue > 0)
			barWidth = (float) (item.getValue() * width / maxValue);
		if (barWidth < 1)
			barWidth = 1;
		canvas.drawRect(x, y, x + barWidth, y + height, paint);
		// 如果需要绘制数值，则在柱的右侧绘制该数值
		if (renderer.isDisplayItemValue())
			drawValue(canvas, item, x + barWidth + barValueSpacingPX, y
					+ renderer.getItemSizePX(), paint);
	}

	/**
	 * 绘制数值内容
	 * 
	 * @param canvas
	 * @param item
	 * @param x
	 * @param y
	 * @param paint
	 */
	private void drawValue(Canvas canvas, Item item, float x, float y,
			Paint paint) {
		paint.setColor(renderer.getTextColor());
		paint.setTextSize(renderer.getValueStringTextSizePX());
		paint.setTextAlign(Paint.Align.LEFT);
		// Locale.US keeps a dot as the decimal separator, and initValueString measures the same
		// format, so the reserved column matches the drawn text.
		String value = String.format(Locale.US, AMOUNT_FORMAT, item.getValue());
		canvas.drawText(value, x, y, paint);
	}

	/**
	 * 该方法用于获取当前数据集内容中所具有标注的最大长度<br/>
	 * 首次调用时计算，之后返回缓存的结果
	 * 
	 * @param paint
	 *            画笔
	 * @return 最大长度
	 */
	private float getLabelMaxSize(Paint paint) {
		// -1 marks the width as not yet measured; once it is set, the width is reused on every
		// later frame.
		if (labelMaxSize < 0)
			labelMaxSize = initLabelSize(paint);
		return labelMaxSize;
	}

	/**
	 * 进行数据集条目标注最大长度的获取
	 * 
	 * @param paint
	 * @return
	 */
	private float initLabelSize(Paint paint) {
		// The text size is set first because measureText depends on it; the paint keeps this size
		// afterwards.
		paint.setTextSize(renderer.getLabelTextSizePX());
		float labelMaxSize = 0;
		for (Item item : dataSet.items())
			labelMaxSize = Math.max(labelMaxSize,
					paint.measureText(item.getLabel()));
		return labelMaxSize;
	}

	/**
	 * 该方法用于获取当前数据集内容中格式化数值的最大长度<br/>
	 * 首次调用时计算，之后返回缓存的结果
	 * 
	 * @param paint
	 *            画笔
	 * @return 最大长度
	 */
	private float getValueStringMaxSize(Paint paint) {
		if (valueStringMaxSize < 0)
			valueStringMaxSize = initValueString(paint);
		return valueStringMaxSize;
	}

	/**
	 * 进行数据集条目格式化数值最大长度的获取
	 * 
	 * @param paint
	 * @return
	 */
	private float initValueString(Paint paint) {
		paint.setTextSize(renderer.getValueStringTextSizePX());
		float valueStringMaxSize = 0;
		for (Item item : dataSet.items()) {
			String value = String.format(Locale.US, AMOUNT_FORMAT,
					item.getValue());
			valueStringMaxSize = Math.max(valueStringMaxSize,
					paint.measureText(value));
		}
		return valueStringMaxSize;
	}

	private void initRequiredSize() {
		float height = (renderer.getItemSizePX() + renderer.getItemSpacingPX())
				* (dataSet == null ? 0 : dataSet.size());
		RectF rect = new RectF(0, 0, 0, height);
		moveHelper.setRequiredRect(rect);
	}

}
