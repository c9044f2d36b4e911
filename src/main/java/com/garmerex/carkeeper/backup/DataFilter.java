/*
 * Accepts only files whose names end in ".iche", ignoring letter case.
 */
package com.garmerex.carkeeper.backup;

import java.io.File;
import java.io.FilenameFilter;

class DataFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(
                ".iche");
    }
}
