/*
 * Holds drawing settings for a chart laid out along a date axis: days on the x axis, a minimum
 * value range, axis, line and item colors, axis label size, and padding for the date and value
 * axes. While a padding field stays -1, that padding is derived from the rect given to
 * setVisualRect. Its pixel form is cached on first use, so set the rect before the first call to
 * getValuePaddingPX or getDayPaddingPX.
 */
package com.garmerex.chart.renderer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

public class DateItemRenderer extends DefaultRenderer {
    /**
     * Lower bounds for the derived paddings, also returned when no visual rect is known.
     */
    private static final int DATE_PADDING_MIN_VALUE = 22; //dp
    private static final int VALUE_PADDING_MIN_VALUE = 32; //dp

    private static final float DATE_PADDING_RATIO = 0.05f; //20份
    private static final float VALUE_PADDING_RATIO = 0.1f; //10份

    private RectF visualRect;
    private int daysInXAxis;
    //value轴最小范围
    private double minValueLength;
    private float axisLabelTextSize;
    private int axisLabelTextSizePX;
    private int axisColor;
    private int lineColor;
    private int itemColor;
    /**
     * Negative means automatic: the getters derive the padding from visualRect instead of
     * returning this value.
     */
    private int valuePadding = -1; //dp
    private int dayPadding = -1; //dp
    /**
     * Pixel caches, where -1 means not yet computed.
     */
    private int valuePaddingPX = -1;
    private int dayPaddingPX = -1;

    /**
     * Runs after the base constructor, so context is already set for the dip2px calls; a label
     * text size of 12 here replaces the base default of 16.
     */
    public DateItemRenderer(Context context) {
        super(context);
        setDaysInXAxis(180);
        setMinValueLength(3);
        setAxisColor(Color.BLACK);
        setLineColor(Color.BLUE);
        setItemColor(Color.BLUE);
        setAxisLabelTextSize(14);
        setLabelTextSize(12);
    }

    public void setVisualRect(RectF rect) {
        visualRect = rect;
    }

    public int getDaysInXAxis() {
        return daysInXAxis;
    }

    public void setDaysInXAxis(int daysInXAxis) {
        this.daysInXAxis = daysInXAxis;
    }

    public double getMinValueLength() {
        return minValueLength;
    }

    public void setMinValueLength(double minValueLength) {
        this.minValueLength = minValueLength;
    }

    public int getAxisColor() {
        return axisColor;
    }

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getItemColor() {
        return itemColor;
    }

    public void setItemColor(int itemColor) {
        this.itemColor = itemColor;
    }

    public float getAxisLabelTextSize() {
        return axisLabelTextSize;
    }

    public void setAxisLabelTextSize(float axisLabelTextSize) {
        this.axisLabelTextSize = axisLabelTextSize;
        this.axisLabelTextSizePX = dip2px(context, axisLabelTextSize);
    }

    public int getAxisLabelTextSizePX() {
        return axisLabelTextSizePX;
    }

    public int getValuePadding() {
        // Example: a rect 500 high gives 50, while one 200 high gives 20, which is raised to the
        // floor of 32.
        if (valuePadding < 0) {
            if (visualRect == null || visualRect.isEmpty()) {
                return VALUE_PADDING_MIN_VALUE;
            }
            int padding = (int) (visualRect.height() * VALUE_PADDING_RATIO);
            return Math.max(padding, VALUE_PADDING_MIN_VALUE);
        }
        return valuePadding;
    }

    public void setValuePadding(int valuePadding) {
        this.valuePadding = valuePadding;
        // Refreshes the pixel cache at once; a negative argument caches the padding derived from
        // the current rect.
        this.valuePaddingPX = dip2px(context, getValuePadding());
    }

    public int getDayPadding() {
        if (dayPadding < 0) {
            if (visualRect == null || visualRect.isEmpty()) {
                return DATE_PADDING_MIN_VALUE;
            }
            // Example: a rect 600 wide gives 30, while one 300 wide gives 15, which is raised to
            // 22.
            int padding = (int) (visualRect.width() * DATE_PADDING_RATIO);
            return Math.max(padding, DATE_PADDING_MIN_VALUE);
        }
        return dayPadding;
    }

    public void setDayPadding(int dayPadding) {
        this.dayPadding = dayPadding;
        this.dayPaddingPX = dip2px(context, getDayPadding());
    }

    public int getValuePaddingPX() {
        // Computed once and then kept, so a later setVisualRect does not change it; only the
        // setters overwrite it.
        if (valuePaddingPX < 0) {
            valuePaddingPX = dip2px(context, getValuePadding());
        }
        return valuePaddingPX;
    }

    public int getDayPaddingPX() {
        if (dayPaddingPX < 0) {
            dayPaddingPX = dip2px(context, getDayPadding());
        }
        return dayPaddingPX;
    }

}
