// Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), which renders through OpenGL ES/EGL
// and a native YUV decoder that do not run on the JVM: same calls, the filter runs on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter;

    /** The context served the GL surface; the CPU path needs none. */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap: the current image with the current filter applied (an unfiltered copy if none is set). */
    public Bitmap getBitmapWithFilterApplied() {
        if (filter == null) {
            return image.copy(Bitmap.Config.ARGB_8888, true);
        }
        return filter.apply(image);
    }
}
