/*
 * Holds drawing settings for single chart items: their size, the spacing between items, the gap to
 * a value label, per-item colors and whether values are shown. Each size setter stores the dp
 * value and its pixel form through dip2px, with defaults of 16, 10 and 5 dp.
 */
package com.garmerex.chart.renderer;

import android.content.Context;

public class ItemRenderer extends DefaultRenderer {
    private float itemSize;
    private int itemSizePX;
    private float itemSpacing;
    private int itemSpacingPX;
    private float itemValueSpacing;
    private int itemValueSpacingPX;
    /**
     * Null until setItemColor is called; the setter keeps the caller's array reference rather than
     * a copy.
     */
    private int[] itemColor;
    //是否展示Value
    private boolean displayItemValue;

    public ItemRenderer(Context context) {
        super(context);
        setItemSize(16);
        setItemSpacing(10);
        setItemValueSpacing(5);
    }

    public int[] getItemColor() {
        return itemColor;
    }

    public void setItemColor(int[] itemColor) {
        this.itemColor = itemColor;
    }

    public boolean isDisplayItemValue() {
        return displayItemValue;
    }

    /**
     * Defaults to false, because the constructor never sets it.
     */
    public void setDisplayItemValue(boolean displayItemValue) {
        this.displayItemValue = displayItemValue;
    }

    public float getItemValueSpacing() {
        return itemValueSpacing;
    }

    public void setItemValueSpacing(float itemValueSpacing) {
        this.itemValueSpacing = itemValueSpacing;
        itemValueSpacingPX = dip2px(context, itemValueSpacing);
    }

    /**
     * Package-private, unlike the other pixel getters, so only code in this package can read it.
     */
    int getItemValueSpacingPX() {
        return itemValueSpacingPX;
    }

    public float getItemSize() {
        return itemSize;
    }

    public void setItemSize(float itemSize) {
        this.itemSize = itemSize;
        itemSizePX = dip2px(context, itemSize);
    }

    public int getItemSizePX() {
        return itemSizePX;
    }

    public float getItemSpacing() {
        return itemSpacing;
    }

    public void setItemSpacing(float itemSpacing) {
        this.itemSpacing = itemSpacing;
        itemSpacingPX = dip2px(context, itemSpacing);
    }

    public int getItemSpacingPX() {
        return itemSpacingPX;
    }
}
