package com.garmerex.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garmerex.chart.renderer.DefaultRenderer;

/**
 * Subclasses set the drawing rect through setDrawingRect before drawing. drawNoData and
 * drawBackground read that rect from moveHelper, not from their x/y/width/height arguments.
 */
public abstract class AbstractChart {

	/** 定义了系统中能够识别的最小值 */
	static final double MIN_AMOUNT = 0.001;
	/** 移动辅助对象，可供在绘图过程中辅助使用 */
	protected MoveHelper moveHelper;
	/** 定义该视图的绘制方式 */
	protected DefaultRenderer renderer;

	/**
	 * 创建一个AbstractChart对象<br/>
	 * 需要一个DefaultRenderer对象作为渲染器，实现子类应当根据实际情况拓展该对象
	 * 
	 * @param renderer
	 *            默认渲染器
	 * @exception NullPointerException
	 *                传入的渲染器为null
	 */
	public AbstractChart(DefaultRenderer renderer) {
		moveHelper = new MoveHelper();
		if (renderer == null)
			throw new NullPointerException();
		this.renderer = renderer;
	}

	/**
	 * 返回默认渲染器
	 * 
	 * @return DefaultRenderer 该对象内部参数决定了绘图时的行为
	 */
	public DefaultRenderer getRenderer() {
		return renderer;
	}

	/**
	 * 返回移动辅助对象<br/>
	 * 可供在绘图过程中辅助使用
	 * @return MoveHelper
	 */
	public MoveHelper getMoveHelper() {
		return moveHelper;
	}

	/**
	 * 设置绘制矩形<br/>
	 * 该方法需要显示指定绘制矩形，系统在计算各项参数时将以该矩形为基准<br/>
	 * 子类可以覆写这个方法，在其中完成整体请求空间的计算
	 * 
	 * @param rect
	 *            绘制该图表控件的矩形空间，不会检查给定矩形的合法性
	 */
	public void setDrawingRect(RectF rect) {
		moveHelper.setDrawingRect(rect);
	}

	/**
	 * 该方法应当完成整个图形的绘制过程<br/>
	 * 为了提高绘制效率，剪切处理最好在方法外实现
	 * 
	 * @param canvas
	 *            绘制画布，不为null
	 * @param x
	 *            起始绘制的x坐标
	 * @param y
	 *            起始绘制的y坐标
	 * @param width
	 *            允许绘制的最大宽度
	 * @param height
	 *            允许绘制的最大高度
	 * @param paint
	 *            画笔，不为null
	 */
	public abstract void draw(Canvas canvas, float x, float y, float width,
			float height, Paint paint);

	/**
	 * 绘制空数据图，在绘制矩形中央显示渲染器内的无数据提示信息
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param paint
	 * @throws NullPointerException
	 *             如果画笔为null
	 */
	protected void drawNoData(Canvas canvas, float x, float y, float width,
			float height, Paint paint) {
		// This changes the shared paint's colour, size and alignment. Later drawing must set its
		// own before use.
		paint.setColor(renderer.getTextColor());
		paint.setTextSize(renderer.getLabelTextSizePX());
		paint.setTextAlign(Paint.Align.LEFT);
		String noDataMessage = renderer.getNoDataMessage();
		RectF rect = moveHelper.getDrawingRect();
		// The passed x and y are overwritten, and the text is centred in the drawing rect measured
		// from 0,0. Example: rect 400x300, text 100 wide, size 20 gives x=150 and baseline y=160.
		x = (rect.width() - paint.measureText(noDataMessage)) / 2;
		y = (rect.height() + renderer.getLabelTextSizePX()) / 2;
		canvas.drawText(noDataMessage, x, y, paint);
	}

	/**
	 * 绘制背景，默认采用渲染器中的背景颜色，填充绘制矩形
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param paint
	 * @throws NullPointerException
	 *             如果paint为null
	 */
	protected void drawBackground(Canvas canvas, float x, float y, float width,
			float height, Paint paint) {
		paint.setColor(renderer.getBackgroundColor());
		paint.setStyle(Paint.Style.FILL);
		RectF rect = moveHelper.getDrawingRect();
		// This fills the whole drawing rect, not just the clip area that was passed in.
		canvas.drawRect(rect, paint);
	}

	/**
	 * 该方法可以实现在移动时，实现该图表能够沿着X或Y进行移动<br/>
	 * 默认不支持移动
	 * 
	 * @param deltaX
	 * @param deltaY
	 * @return 移动操作是否成功执行
	 */
	public boolean move(float deltaX, float deltaY) {
		// Returning false lets ChartView fall back to the default View touch handling.
		return false;
	}

	/**
	 * 覆写该方法以便在视口移动中提供正确的内容绘制
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param paint
	 */
	protected abstract void drawSeries(Canvas canvas, float x, float y,
			float width, float height, Paint paint);

	/**
	 * 覆写该方法以便在视口移动中提供正确的标注支持
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param paint
	 */
	protected abstract void drawGrid(Canvas canvas, float x, float y,
			float width, float height, Paint paint);

}
