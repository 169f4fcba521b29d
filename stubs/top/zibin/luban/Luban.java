// Stand-in for Luban 1.0.x (top.zibin.luban), which the Maven registry does not serve: scales an
// image file down (longer side at most 1280 px, or 1920 px in the first gear) and writes it as a
// smaller JPEG in the app's cache, off the main thread, then reports the new file to the listener.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downscales an image file off the main thread and reports the result through the listener.
 * `launch` calls `onStart` on the calling thread, needs `load` and `setCompressListener` first,
 * then posts `onSuccess` or `onError` to the main looper. `compress` doubles a power-of-two sample
 * size until the longer side fits 1280 px (1920 for gear 1). It then writes a quality-60 JPEG to
 * the cache, doubling again while the output isn't smaller than the input.
 */
public class Luban {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File file;
    private int gear = 3;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File out = compress();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(out);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            throw new IOException("not an image: " + file);
        }
        int maxSide = gear == 1 ? 1920 : 1280;
        int sampleSize = 1;
        while (longer / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        File out = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        // an image that is small already still comes out smaller than it went in
        do {
            write(out, sampleSize);
            sampleSize *= 2;
        } while (out.length() >= file.length() && longer / sampleSize > 0);
        return out;
    }

    private void write(File out, int sampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        OutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        } finally {
            stream.close();
            bitmap.recycle();
        }
    }
}
