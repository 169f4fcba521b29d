/*
 * Decodes an image file into a smaller bitmap, using a first pass that reads only its size to pick
 * a whole-number sample size from the longer side; also holds a download folder path on external
 * storage.
 */
package com.calvivio.cainiaodaikuan.ui.activity.webactivity.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class BitmapDecoder {

    public static String imageDownloadDir = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "exampleapp" + File.separator + "imgdownload" + File.separator;

    /**
     * One Options object serves both passes, so RGB_565 set here also applies to the real decode.
     * For example, a 1000x500 image with reqWidth 300 gives (int)(1000/300) = 3, plus 2, so
     * inSampleSize is 5. A square image matches neither branch and keeps a sample size of 1.
     */
    public static Bitmap decodeSampledBitmap(String filePath, float reqWidth, float reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(filePath, options);

        options.inJustDecodeBounds = false;
        int sampleSize = 1;

        int pWidth = options.outWidth;
        int pHeight = options.outHeight;

        // Scale down by the longer side when it exceeds the requested size
        if (pWidth > pHeight)
            if (pWidth > reqWidth)
                sampleSize = (int) (pWidth / reqWidth) + 2;
            else
                sampleSize = 1;
        else
        if (pHeight > pWidth)
            if (pHeight > reqHeight)
                sampleSize = (int) (pHeight / reqHeight) + 2;
            else
                sampleSize = 1;

        options.inSampleSize = (sampleSize > 0) ? sampleSize : 1;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
