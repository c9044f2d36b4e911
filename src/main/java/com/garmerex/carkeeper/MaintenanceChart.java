/*
 * Draws a maintenance grid: a header row with one column per maintenance record showing its
 * mileage and date, and one row for each of a fixed set of service items. A filled circle marks
 * each item that the record serviced. A name column on the left can be turned on, and so can the
 * data columns. setCar loads the records that onMeasure uses for the width and onDraw paints.
 * Cells are drawn one pixel short of their slot on the white canvas, so the white shows through as
 * grid lines.
 */
package com.garmerex.carkeeper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.Maintenance;
import com.garmerex.carkeeper.data.MaintenanceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MaintenanceChart extends View {

    /**
     * Sizes are in dp and converted to pixels in init.
     */
    private static final float FIRST_ROW_HEIGHT_DP = 34;
    private static final float FIRST_COLUMN_WIDTH_DP = 100;
    private static final float ITEM_WIDTH_DP = 90;
    private static final float TEXT_SIZE_DP = 14;

    private float width;
    private float height;
    private float firstColumnWidth;
    private float firstRowHeight;
    private String[] itemNames;
    private List<Maintenance> items;
    private float itemHeight;
    private float textHeightSpacing;
    private float textSizePx;
    private float itemWidth;
    private boolean displayItemName;
    private boolean displayItemData;

    public MaintenanceChart(Context context, boolean displayItemName, boolean displayItemData) {
        super(context);
        this.displayItemName = displayItemName;
        this.displayItemData = displayItemData;
        init();
    }

    public boolean isDisplayItemName() {
        return this.displayItemName;
    }

    public void setDisplayItemName(boolean displayItemName) {
        this.displayItemName = displayItemName;
        init();
    }

    public boolean isDisplayItemData() {
        return this.displayItemData;
    }

    public void setDisplayItemData(boolean displayItemData) {
        this.displayItemData = displayItemData;
    }

    public MaintenanceChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.maintenance_chart);
        this.displayItemName = array.getBoolean(R.styleable.maintenance_chart_display_item_name, false);
        this.displayItemData = array.getBoolean(R.styleable.maintenance_chart_display_item_data, false);
        array.recycle();
        init();
    }

    private String dateToString(Date date) {
        String formatString = getResources().getString(R.string.format_date);
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        return format.format(date);
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        textSizePx = TEXT_SIZE_DP * density;
        // The extra pixel on each width and height is the white gap left between neighbouring
        // cells; at density 2 a column slot is 181px and its cell spans 180px.
        itemWidth = ITEM_WIDTH_DP * density + 1;
        firstRowHeight = FIRST_ROW_HEIGHT_DP * density + 1;
        if (!displayItemName) {
            // With names hidden the name column has zero width, so data columns start at x = 0.
            firstColumnWidth = 0;
        } else {
            firstColumnWidth = FIRST_COLUMN_WIDTH_DP * density + 1;
        }
        // Row keys in display order; drawNames turns each into a label through MaintenanceUtils,
        // and drawItems compares each, ignoring case, with the item names in a record.
        itemNames = new String[] { "engine_oil", "oil_filter", "air_filter", "fuel_filter", "spark_plugs", "fuel_line",
                "coolant", "ac_system", "transmission_fluid", "break_fluid", "break_front", "break_rear", "belt",
                "power_steering_fluid" };
    }

    /**
     * Replaces the records that onMeasure and drawItems read; their list order is the
     * left-to-right column order.
     */
    public void setCar(Car car) {
        MaintenanceHelper maintenanceHelper = new MaintenanceHelper(car);
        items = maintenanceHelper.getAllMaintenances();
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // items is read here, so setCar must run before the first measure. With data shown the
        // width is one column per maintenance plus the name column if shown, and the height is
        // whatever the parent offers.
        float width;
        if (this.displayItemData) {
            width = this.itemWidth * this.items.size() + firstColumnWidth;
        } else {
            // Names without data give only the name column; with neither shown, the width falls
            // back to the data-column formula with a zero-width name column.
            if (this.displayItemName) {
                width = firstColumnWidth;
            } else {
                width = this.itemWidth * this.items.size() + firstColumnWidth;
            }
        }
        // The height is the size in the spec whatever its mode, so the rows stretch to fill it.
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension((int) width, parentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is read on each draw, so rows follow a resize.
        width = getWidth();
        height = getHeight();

        // Rows share the height left below the header, with a 1px gap between rows
        itemHeight = (int) (height - itemNames.length - firstRowHeight) / itemNames.length;
        // Example at density 2 and height 1000: header 69px, itemHeight = (1000 - 14 - 69) / 14 =
        // 917 / 14 = 65, and text spacing = (65 - 28) / 2 - 1 = 17, which centres 28px text in
        // each row.
        textHeightSpacing = (int) (itemHeight - textSizePx) / 2 - 1;

        // Painted first so the one-pixel gaps between cells show as white lines.
        canvas.drawColor(Color.WHITE);
        if (this.displayItemData) {
            drawItems(canvas);
        }
        if (this.displayItemName) {
            drawNames(canvas);
        }
    }

    /**
     * Paints the name column: a bold header cell and then one shaded cell per row key, each with
     * its label centred horizontally.
     */
    private void drawNames(Canvas canvas) {

        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.maintenance_chart_background_1));
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(1.0f);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.maintenance_chart_text));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1.0f);
        textPaint.setTextSize(textSizePx);

        Paint colPaint = new Paint();
        colPaint.setAntiAlias(true);
        colPaint.setColor(getResources().getColor(R.color.maintenance_chart_text));
        colPaint.setStyle(Paint.Style.FILL);
        colPaint.setStrokeWidth(1.0f);
        colPaint.setFakeBoldText(true);
        colPaint.setTextSize(textSizePx);

        String firstColumnName = getResources().getString(R.string.maintenance_table_first_column_name);
        RectF colRectf = new RectF();
        colRectf.set(0, 0, firstColumnWidth - 1, firstRowHeight - 1);
        canvas.drawRect(colRectf, backgroundPaint);
        float firstColumnNameWidth = colPaint.measureText(firstColumnName);

        // A baseline at (textSize + cellHeight) / 2 puts the text roughly in the vertical middle
        // of the header cell.
        canvas.drawText(firstColumnName, (colRectf.width() - firstColumnNameWidth) / 2, (textSizePx + colRectf.height()) / 2, colPaint);

        // Row i starts at i * itemHeight + i below the header; the extra i pixels are the gaps
        // left by earlier rows.
        for (int i = 0; i < itemNames.length; i++) {
            RectF rectf = new RectF();
            rectf.set(0, i * itemHeight + i + firstRowHeight, firstColumnWidth - 1, (i + 1) * itemHeight + i
                    + firstRowHeight);
            canvas.drawRect(rectf, backgroundPaint);

            String name = getResources().getString(MaintenanceUtils.getMaintenanceItemName(itemNames[i]));
            float textWidth = textPaint.measureText(name);
            // The baseline is the row top plus the text size plus the spacing from onDraw.
            canvas.drawText(name, (rectf.width() - textWidth) / 2, i * itemHeight + i + textSizePx + textHeightSpacing
                    + firstRowHeight, textPaint);
        }
    }

    /**
     * Paints one column per record: a two-line header with mileage and date, then a cell for every
     * row key, marked where that record serviced the item.
     */
    private void drawItems(Canvas canvas) {

        String unit = getResources().getString(R.string.maintenance_mileage_unit);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.maintenance_chart_background_2));
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(1.0f);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.maintenance_chart_text));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1.0f);
        textPaint.setTextSize(textSizePx);
        String currentService = "\u25CF";

        // -1 is a not-yet-computed sentinel; every header cell has the same height, so the offset
        // is computed once from the first column.
        float columnTopSpace = -1;
        for (int i = 0; i < this.items.size(); i++) {
            Maintenance item = this.items.get(i);
            RectF colRectf = new RectF();
            colRectf.set(firstColumnWidth + itemWidth * i, 0, firstColumnWidth + itemWidth * i + itemWidth - 1,
                    firstRowHeight - 1);
            canvas.drawRect(colRectf, backgroundPaint);

            String mileage = String.valueOf(item.getMileage()) + unit + " /";
            // The date format comes from a string resource and is built again for each column.
            String occur = dateToString(item.getOccur());

            float columnNameWidth1 = textPaint.measureText(mileage);
            float columnNameWidth2 = textPaint.measureText(occur);

            if (columnTopSpace < 0) {
                // The offset centres the two stacked lines: a 68px header with 28px text gives 6,
                // so the baselines fall at 34 and 62.
                columnTopSpace = colRectf.height() / 2 - textSizePx;
            }

            float x = firstColumnWidth + itemWidth * i;
            canvas.drawText(mileage, (itemWidth - columnNameWidth1) / 2 + x, textSizePx + columnTopSpace, textPaint);
            canvas.drawText(occur, (itemWidth - columnNameWidth2) / 2 + x, textSizePx * 2 + columnTopSpace, textPaint);

            // The item names serviced in this maintenance.
            List<String> servicedNames = item.getItems();

            // Every row gets its cell drawn even when the record did not service that item, so the
            // grid stays complete.
            for (int j = 0; j < itemNames.length; j++) {

                String itemName = itemNames[j];

                RectF rectf = new RectF();
                rectf.set(x, j * itemHeight + firstRowHeight + j, itemWidth + x - 1, j * itemHeight + firstRowHeight
                        + itemHeight + j);
                canvas.drawRect(rectf, backgroundPaint);

                for (int k = 0; k < servicedNames.size(); k++) {
                    String name = servicedNames.get(k);
                    if (name.equalsIgnoreCase(itemName)) {
                        float currentServiceLength = textPaint.measureText(currentService);
                        canvas.drawText(currentService, (itemWidth - currentServiceLength) / 2 + x, j * itemHeight
                                + firstRowHeight + j + (itemHeight - textSizePx) / 2 + textSizePx, textPaint);
                        // Stopping at the first match keeps a repeated item name from being drawn
                        // twice in one cell.
                        break;
                    }
                }
            }
        }
    }

}
