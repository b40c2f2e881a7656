// Stand-in for OpenCV's Android bitmap helper (org.opencv.android.Utils): the copy shipped in
// org.bytedeco:opencv calls a JNI function that its Linux library lacks, so this one (found first
// on the class path, ahead of the jar's) copies the pixels in Java.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Only the two-argument bitmapToMat is here, and it takes a bitmap of any config. The library's
 * class also has matToBitmap and an overload that can undo premultiplication, and it rejects
 * configs other than ARGB_8888 and RGB_565.
 */
public class Utils {
    /**
     * Fills mat as a CV_8UC4 RGBA image of the bitmap's size. As with the native copy of an
     * ARGB_8888 bitmap, colour channels are premultiplied by alpha.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        mat.create(height, width, CvType.CV_8UC4);
        int[] row = new int[width];
        byte[] bytes = new byte[width * 4];
        for (int y = 0; y < height; y++) {
            bmp.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int p = row[x];
                int a = p >>> 24;
                bytes[4 * x] = (byte) premultiply((p >> 16) & 0xff, a);
                bytes[4 * x + 1] = (byte) premultiply((p >> 8) & 0xff, a);
                bytes[4 * x + 2] = (byte) premultiply(p & 0xff, a);
                bytes[4 * x + 3] = (byte) a;
            }
            mat.put(y, 0, bytes);
        }
    }

    private static int premultiply(int c, int a) {
        return (c * a + 127) / 255;
    }
}
