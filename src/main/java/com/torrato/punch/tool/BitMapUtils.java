/*
 * Decodes an image file at a power-of-two reduced size that fits within the given width and
 * height.
 */
package com.torrato.punch.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

public class BitMapUtils {

    public static Bitmap decodeScaleBitmapFromFilePathWhen_over_screen_size(Context context, String path, int width, int height)
            throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until both reduced sides fit. For a 4000x3000 image with bounds
        // 1080x1920 it tries 1 and 2, then stops at 4, decoding about 1000x750.
        while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
