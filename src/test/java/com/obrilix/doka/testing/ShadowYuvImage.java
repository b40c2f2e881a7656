/*
 * Replaces YuvImage's native JPEG encoder under Robolectric. Each NV21 pixel is turned into opaque
 * ARGB with the full-range JPEG equations, and the bitmap is compressed as JPEG at the requested
 * quality.
 */
package com.obrilix.doka.testing;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

/**
 * The host's YUV-to-JPEG encoder, which Robolectric lacks (YuvImage's native encoder answers
 * false): NV21 (full-range YCbCr, as JPEG stores it) is turned into RGB and written by
 * Bitmap.compress. Named in src/test/resources/robolectric.properties.
 */
@Implements(android.graphics.YuvImage.class)
public class ShadowYuvImage {
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
                                                  int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        // Other layouts report failure, as a failed native encode would.
        if (format != ImageFormat.NV21) {
            return false;
        }
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = yuv[offsets[0] + row * strides[0] + col] & 0xff;
                // NV21 keeps one V,U byte pair, V first, for each 2x2 block, so pixel (row 3, col
                // 5) reads offsets[1] + strides[1] + 4.
                int chroma = offsets[1] + (row / 2) * strides[1] + (col / 2) * 2;
                // & 0xff reads the signed byte as 0..255; subtracting 128 then centres chroma on
                // zero.
                int v = (yuv[chroma] & 0xff) - 128;
                int u = (yuv[chroma + 1] & 0xff) - 128;
                int r = clamp(y + 1.402 * v);
                int g = clamp(y - 0.344 * u - 0.714 * v);
                int b = clamp(y + 1.772 * u);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        // Rounds, then caps to 0..255: Y 250 with V +20 gives 278, stored as 255.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
