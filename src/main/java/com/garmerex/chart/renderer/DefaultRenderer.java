/*
 * Holds the chart drawing settings shared by the other renderers: text and grid colors, label and
 * value-string text sizes, and a no-data message. Each text size is stored both in dp and in
 * pixels. Its setter converts the value through dip2px with the context's display density, so the
 * pixel value reflects the density at the time of that call.
 */
package com.garmerex.chart.renderer;

import android.content.Context;
import android.graphics.Color;

public class DefaultRenderer {
    /**
     * Protected so that subclasses can convert their own sizes with dip2px.
     */
    protected Context context;
    /**
     * The constructor never sets this, so it stays 0 (Color.TRANSPARENT) until setBackgroundColor
     * is called.
     */
    private int backgroundColor;
    private int textColor;
    private int gridLightColor;
    private int gridDarkColor;
    private float labelTextSize;
    private int labelTextSizePX;
    private float valueStringTextSize;
    private int valueStringTextSizePX;
    private String noDataMessage;

    public DefaultRenderer(Context context) {
        this.context = context;
        setTextColor(Color.BLACK);
        setGridLightColor(Color.LTGRAY);
        setGridDarkColor(Color.GRAY);
        setLabelTextSize(16);
        setValueStringTextSize(12);
    }

    public Context getContext() {
        return context;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getGridLightColor() {
        return gridLightColor;
    }

    public void setGridLightColor(int gridLightColor) {
        this.gridLightColor = gridLightColor;
    }

    public int getGridDarkColor() {
        return gridDarkColor;
    }

    public void setGridDarkColor(int gridDarkColor) {
        this.gridDarkColor = gridDarkColor;
    }

    public float getLabelTextSize() {
        return labelTextSize;
    }

    public void setLabelTextSize(float labelTextSize) {
        this.labelTextSize = labelTextSize;
        labelTextSizePX = dip2px(context, labelTextSize);
    }

    public int getLabelTextSizePX() {
        return labelTextSizePX;
    }

    public float getValueStringTextSize() {
        return valueStringTextSize;
    }

    public void setValueStringTextSize(float textSize) {
        this.valueStringTextSize = textSize;
        valueStringTextSizePX = dip2px(context, valueStringTextSize);
    }

    public int getValueStringTextSizePX() {
        return valueStringTextSizePX;
    }

    public String getNoDataMessage() {
        // A null or empty message falls back to the default text.
        if (noDataMessage == null || noDataMessage.length() == 0) {
            return "no data";
        }
        return noDataMessage;
    }

    public void setNoDataMessage(String noData) {
        noDataMessage = noData;
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 5 dp at
        // density 1.5 is 7.5, giving 8 rather than 7.
        return (int) ((dipValue * scale) + 0.5f);
    }

}
