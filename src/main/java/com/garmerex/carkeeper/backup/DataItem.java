/*
 * Wraps one backup file for the list, deriving its date from the file name, a label of date-time
 * plus weekday, and a size in kilobytes. compareTo orders by date in reverse, so sorting puts the
 * newest backup first.
 */
package com.garmerex.carkeeper.backup;

import android.content.res.Resources;

import com.garmerex.carkeeper.utils.DateUtils;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class DataItem implements Comparable<DataItem> {

    private Date date;

    private String name;

    private String size;

    private File file;

    public DataItem(File file, Resources res) {
        this.file = file;

        date = DateUtils.parseTimeString(file.getName());
        name = DateUtils.dateTimeToString(date) + ", "
                + DateUtils.getWeekString(date, res);
        double kilobytes = ((double) file.length()) / 1024;
        // Locale.US keeps a dot as the decimal mark; 2,560 bytes gives 2.5 KB.
        size = String.format(Locale.US, "%.1f KB", kilobytes);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public File getFile() {
        return file;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int compareTo(DataItem another) {
        // The result is inverted, so an older item compares greater and sorts after a newer one.
        int res = this.date.compareTo(another.getDate());
        if (res < 0) {
            return 1;
        } else if (res > 0) {
            return -1;
        } else {
            return 0;
        }
    }

}
