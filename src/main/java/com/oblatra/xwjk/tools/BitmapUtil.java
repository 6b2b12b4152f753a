/*
 * Decodes a local image file at a reduced size that fits an ImageView. A bounds-only pass reads
 * the image size, then a power-of-two sample factor is chosen, then a second pass decodes the
 * pixels.
 */
package com.oblatra.xwjk.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 本地图片按 ImageView 大小缩小后显示，避免原图太大
 */
public class BitmapUtil {

    private static final int DEFAULT_SIZE = 300;

    public static void getImageViewBitmap(ImageView imageView, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // A view that is not yet laid out reports 0 width and height, so 300 px is used instead.
        int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth() : DEFAULT_SIZE;
        int reqHeight = imageView.getHeight() > 0 ? imageView.getHeight() : DEFAULT_SIZE;
        int inSampleSize = 1;
        // Doubles the factor while both halved sizes still cover the target. Example: a 4000x3000
        // file and a 300x300 target pass at 2, 4 and 8 (500x375), fail at 16, so the factor is 8.
        // If the bounds can't be read, the sizes stay 0 or below and the factor is 1.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Returns null if the file can't be decoded, and the view is then left unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
