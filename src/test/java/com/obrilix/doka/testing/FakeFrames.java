/*
 * Builds preview frames for analysis code under Robolectric. scene draws a seeded test picture,
 * and frame turns an upright picture back to sensor orientation. frame then converts the turned
 * picture into a YuvImage, an in-memory Image with three YUV_420_888 planes. It wraps that image
 * in a CameraFrame that reports the rotation which makes it upright again. Closing the frame
 * closes the image, which holds only Java arrays.
 */
package com.obrilix.doka.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;

import com.obrilix.doka.camerabase.ICameraService;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * The host camera's preview frames under Robolectric (its ImageReader gets no sensor data): a
 * picture as the camera's YUV_420_888 analysis stream would deliver it, in sensor orientation, so
 * that turning it by rotationDegrees gives the picture back upright.
 */
public final class FakeFrames {
    private FakeFrames() {
    }

    /**
     * A scene to point the camera at: random shapes (texture for feature matching) in mid tones,
     * brighter in the top-right quarter, where a subject stands out.
     */
    public static Bitmap scene(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(70, 80, 90));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The fixed seed makes every call draw the same scene, so results that depend on it repeat
        // from run to run.
        Random random = new Random(7);
        for (int i = 0; i < 1500; i++) {
            float x = random.nextFloat() * width;
            float y = random.nextFloat() * height;
            // Shapes placed in the top-right quarter use base 150 and a tone of 0..99, which gives
            // red from 150 to 249. Elsewhere the base is 10 and the tone 0..149. For example, tone
            // 100 outside that quarter gives red 110, green 100..109 and blue 90.
            boolean bright = x > width / 2f && y < height / 2f;
            int base = bright ? 150 : 10;
            int tone = random.nextInt(bright ? 100 : 150);
            paint.setColor(Color.rgb(base + tone, base + tone * 9 / 10 + random.nextInt(10), base + tone * 4 / 5));
            // Sizes run from 4 px up to 4 + width/20. For example, on a 640 px wide scene the
            // largest is 36 px.
            float size = 4 + random.nextFloat() * width / 20f;
            if (random.nextBoolean()) {
                canvas.drawRect(x, y, x + size, y + size * (0.5f + random.nextFloat()), paint);
            } else {
                canvas.drawCircle(x, y, size / 2, paint);
            }
        }
        return bitmap;
    }

    /** A frame that shows {@code upright} once turned by {@code rotationDegrees} (0, 90, 180 or 270). */
    public static ICameraService.CameraFrame frame(Bitmap upright, int rotationDegrees) {
        return frame(upright, rotationDegrees, 0);
    }

    /** The same, each luma row followed by {@code rowPadding} bytes, as a camera aligning its rows gives it. */
    public static ICameraService.CameraFrame frame(Bitmap upright, int rotationDegrees, int rowPadding) {
        Matrix back = new Matrix();
        // Turning by minus rotationDegrees undoes the turn the consumer will apply. For example,
        // an upright 480x640 picture with rotation 90 becomes a 640x480 sensor frame.
        back.postRotate(-rotationDegrees);
        Bitmap sensor = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), back, false);
        YuvImage image = new YuvImage(sensor, rowPadding);
        return new ICameraService.CameraFrame() {
            @Override public Image getImage() { return image; }
            @Override public int getWidth() { return image.getWidth(); }
            @Override public int getHeight() { return image.getHeight(); }
            @Override public int getRotationDegrees() { return rotationDegrees; }
            @Override public void close() { image.close(); }
        };
    }

    /** Planar YUV 4:2:0 (BT.601 full range), one sample per byte in every plane. */
    private static final class YuvImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        YuvImage(Bitmap picture, int rowPadding) {
            // Width and height are rounded down to even numbers, because each chroma sample covers
            // a 2x2 block. A 641x481 picture becomes 640x480, and its last column and last row are
            // dropped.
            width = picture.getWidth() & ~1;
            height = picture.getHeight() & ~1;
            int[] argb = new int[width * height];
            // The stride passed is the even width, so the pixels come out packed at width values
            // per row.
            picture.getPixels(argb, 0, width, 0, 0, width, height);
            // Luma rows lie width + rowPadding bytes apart, and the padding bytes stay zero. Each
            // chroma plane holds a quarter as many samples as the luma plane, for example 76800
            // bytes for 640x480.
            byte[] y = new byte[(width + rowPadding) * height];
            byte[] u = new byte[width * height / 4];
            byte[] v = new byte[width * height / 4];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int p = argb[row * width + col];
                    int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                    // These are the BT.601 weights. Chroma is offset by 128, so grey (r = g = b)
                    // gives U = V = 128.
                    y[row * (width + rowPadding) + col] = clamp(0.299 * r + 0.587 * g + 0.114 * b);
                    // Chroma takes the top-left pixel of each 2x2 block, not an average of the
                    // block. c indexes the half-size grid, so row 4, col 6 lands at 2*(width/2)+3.
                    if (row % 2 == 0 && col % 2 == 0) {
                        int c = (row / 2) * (width / 2) + col / 2;
                        u[c] = clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                        v[c] = clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
                    }
                }
            }
            // The planes follow the Y, U, V order. With pixel stride 1 the chroma is planar rather
            // than interleaved, and each chroma plane's row stride is half the width.
            planes = new Plane[] {plane(y, width + rowPadding), plane(u, width / 2), plane(v, width / 2)};
        }

        private static byte clamp(double value) {
            // The value is rounded and clamped to 0..255 before the cast. Values above 127 become
            // negative Java bytes, but their unsigned bits are correct.
            return (byte) Math.max(0, Math.min(255, Math.round(value)));
        }

        private static Plane plane(byte[] data, int rowStride) {
            // Every call returns the same buffer, so all readers of the plane share its position.
            ByteBuffer buffer = ByteBuffer.wrap(data);
            return new Plane() {
                @Override public int getRowStride() { return rowStride; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            };
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        /**
         * Timestamp, transform and scaling mode all report 0, and close has nothing to release.
         */
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() { }
    }
}
