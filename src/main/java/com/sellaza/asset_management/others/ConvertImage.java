package com.sellaza.asset_management.others;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ConvertImage {
    /**
     * Longest side, in pixels, that the decoded photo keeps at most.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * Decodes the image file at path, halving its size until its longest side is MAX_SIDE or
     * less. Returns null when the file is no image.
     */
    public Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        while (Math.max(options.outWidth, options.outHeight) / scale > MAX_SIDE) {
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }
}
