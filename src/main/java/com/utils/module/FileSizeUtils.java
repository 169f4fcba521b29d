/*
 * Divides the byte length by 1024 once for each step above unit 1, at most three times: 3,145,728
 * bytes in unit 3 gives 3.0, and unit 0 gives bytes.
 */
package com.utils.module;

import java.io.File;

public class FileSizeUtils {

    /**
     * The size of the file at path in the given unit: 1 bytes, 2 KB, 3 MB, 4 GB. A missing file
     * has size 0.
     */
    public static double getFileSize(String path, int unit) {
        double size = new File(path).length();
        for (int i = 1; i < unit && i < 4; i++) {
            size /= 1024;
        }
        return size;
    }
}
