// Stand-in for BlurView (com.github.Dimezis:BlurView), which is not served by Maven Central and
// blurs through RenderEffect/RenderScript: a FrameLayout that draws the part of its BlurTarget
// lying behind it, downscaled and box-blurred on the CPU, with an overlay colour on top.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    /** The blurred picture is this many times smaller than the view on each side. */
    private static final int DOWNSCALE = 8;
    /** Set while a target is drawn into a blur bitmap, so BlurViews inside it do not recurse. */
    private static boolean capturing;

    private BlurTarget target;
    private Drawable frameClearDrawable;
    private int overlayColor;
    private float blurRadius = 16f;
    private boolean blurEnabled = true;
    private Bitmap blurred;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] ownLocation = new int[2];
    private final int[] targetLocation = new int[2];
    private final ViewTreeObserver.OnPreDrawListener preDraw = () -> {
        updateBlur();
        return true;
    };

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Starts blurring target's content (redrawn before every frame); returns this view to chain settings. */
    public BlurView setupWith(BlurTarget target) {
        if (this.target != null) {
            this.target.getViewTreeObserver().removeOnPreDrawListener(preDraw);
        }
        this.target = target;
        target.getViewTreeObserver().addOnPreDrawListener(preDraw);
        invalidate();
        return this;
    }

    /** Drawn under the target's content, where the target itself draws nothing. */
    public BlurView setFrameClearDrawable(Drawable drawable) {
        frameClearDrawable = drawable;
        invalidate();
        return this;
    }

    public BlurView setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
        return this;
    }

    /** Blur radius in pixels of the view. */
    public BlurView setBlurRadius(float radius) {
        blurRadius = radius;
        invalidate();
        return this;
    }

    public BlurView setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
        invalidate();
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (target != null) {
            target.getViewTreeObserver().removeOnPreDrawListener(preDraw);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        if (capturing) {
            return;
        }
        if (blurEnabled && target != null) {
            if (blurred == null) {
                updateBlur();
            }
            if (blurred != null) {
                canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
            }
            canvas.drawColor(overlayColor);
        }
        super.draw(canvas);
    }

    /** Draws the target behind this view into a downscaled bitmap and blurs it. */
    private void updateBlur() {
        if (!blurEnabled || target == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int w = Math.max(1, getWidth() / DOWNSCALE);
        int h = Math.max(1, getHeight() / DOWNSCALE);
        if (blurred == null || blurred.getWidth() != w || blurred.getHeight() != h) {
            blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(blurred);
        blurred.eraseColor(0);
        canvas.scale((float) w / getWidth(), (float) h / getHeight());
        if (frameClearDrawable != null) {
            frameClearDrawable.setBounds(0, 0, getWidth(), getHeight());
            frameClearDrawable.draw(canvas);
        }
        getLocationOnScreen(ownLocation);
        target.getLocationOnScreen(targetLocation);
        canvas.translate(targetLocation[0] - ownLocation[0], targetLocation[1] - ownLocation[1]);
        capturing = true;
        try {
            target.draw(canvas);
        } finally {
            capturing = false;
        }
        // Two box-blur passes only come close to the Gaussian blur that RenderEffect gives the
        // library. The radius is divided by DOWNSCALE and rounded, so the default of 16 blurs by 2
        // pixels of the small bitmap. Any radius under 4 rounds to 0, and then the bitmap is only
        // downscaled, not blurred.
        boxBlur(blurred, Math.round(blurRadius / DOWNSCALE));
        invalidate();
    }

    /** Two passes of a horizontal and a vertical running-sum box blur of the given radius. */
    private static void boxBlur(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] scratch = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            blurLine(pixels, scratch, w, h, 1, w, radius);
            blurLine(scratch, pixels, h, w, w, 1, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Blurs count lines of length len from src to dst; step moves along a line, lineStep to the
     * next line. Edges repeat the outermost pixel.
     */
    private static void blurLine(int[] src, int[] dst, int len, int count, int step, int lineStep, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + Math.max(0, Math.min(len - 1, i)) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                int out = src[start + Math.max(0, i - radius) * step];
                int in = src[start + Math.min(len - 1, i + radius + 1) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
