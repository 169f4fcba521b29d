// Stand-in for the ID-card recogniser (com.qwy.magic.magicimage), a remote service that cannot
// be had here: the picture as the recogniser takes it, a Base64 JPEG.
package com.qwy.magic.magicimage.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapEncoder {
    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
