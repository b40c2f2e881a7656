// Stand-in for the filter base class of GPUImage (jp.co.cyberagent.android:gpuimage), whose filters
// are OpenGL ES shaders that do not run on the JVM: here a filter maps pixels on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * This class is abstract here. The library's GPUImageFilter can be created as it is and passes
 * pixels through unchanged.
 */
public abstract class GPUImageFilter {
    /** Maps one row of ARGB pixels in place. */
    protected abstract void filterRow(int[] row);

    /** Returns a new ARGB_8888 bitmap of the source with this filter applied, row by row. */
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            source.getPixels(row, 0, width, 0, y, width, 1);
            filterRow(row);
            out.setPixels(row, 0, width, 0, y, width, 1);
        }
        return out;
    }
}
