/*
 * Converts camera frames between YUV layouts: yuv_420_888toNv21 copies an Image's three planes
 * into one packed NV21 array, rotateNV21 turns such an array by a multiple of 90 degrees, and
 * nv21ToJpeg compresses one through YuvImage. Each NV21 array holds width*height luma bytes
 * followed by width*height/2 bytes of interleaved V,U pairs, one pair per 2x2 block. The class
 * keeps no state, and callers allocate the output buffers.
 */
package com.obrilix.doka.camerabase.util;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ImageAnalysisUtil {

    public static byte[] nv21ToJpeg(@NonNull byte[] nv21, int width, int height, @IntRange(from = 1, to = 100) int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height, null);

        // compressToJpeg reports failure by returning false, and the method then returns null
        // instead of a partial stream.
        if (!yuv.compressToJpeg(new Rect(0, 0, width, height), quality, baos)) {
            return null;
        }

        return baos.toByteArray();
    }


    public static boolean rotateNV21(byte[] input, byte[] output, int width, int height, int rotation) {
        // True for 90 and 270 tells the caller that the output's width and height are swapped; any
        // value other than 90, 180 or 270 falls through to a plain copy.
        boolean swap = (rotation == 90 || rotation == 270);
        if (rotation == 180) {
            ImageAnalysisUtil.rotateNV21_180(input, output, width, height);
        } else if (rotation == 270) {
            ImageAnalysisUtil.rotateNV21_270(input, output, width, height);
        } else if (rotation == 90) {
            ImageAnalysisUtil.rotateNV21_90(input, output, width, height);
        } else {
            ImageAnalysisUtil.rotateNV21_0(input, output, width, height);
        }
        return swap;
    }

    public static void rotateNV21_0(byte[] input, byte[] output, int width, int height) {
        // Copies input.length bytes, so output must be at least that long; width and height are
        // unused here.
        System.arraycopy(input, 0, output, 0, input.length);
    }

    public static void rotateNV21_90(byte[] input, byte[] output, int width, int height) {
        int k = 0;
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // Output is filled column by column, bottom row first: with width 4 and height 2
                // it starts input[4], input[0], input[5], input[1], a clockwise quarter turn.
                output[k++] = input[((height - y - 1) * (width)) + (0 + x)];
            }
        }
        for (int x = 0; x < width; x = x + 2) {
            for (int y = 0; y < height; y = y + 2) {
                // The chroma plane starts at byte height*width, and (height-(y+1)-1)/2 picks
                // chroma rows from the bottom up, e.g. height 4 gives row 1 for y 0 and row 0 for
                // y 2; i and i+1 keep each V,U pair together.
                int i = (((height - (y + 1) - 1) / 2) + (height)) * (width) + (0 + x);
                output[k++] = input[i];
                output[k++] = input[i + 1];
            }
        }
    }

    public static void rotateNV21_180(byte[] input, byte[] output, int width, int height) {
        int k = 0;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Luma is read from the last byte backwards, so y 0, x 0 takes index
                // height*width-1.
                output[k++] = input[((height - y - 1) * (width)) + (width - x - 1)];
            }
        }
        for (int y = 0; y < height; y = y + 2) {
            for (int x = 0; x < width; x = x + 2) {
                // width-(x+1)-1 points at the V byte of the mirrored pair, e.g. width 4, x 0 gives
                // column 2, so pairs reverse order while each pair keeps its own byte order.
                int i = (((height - (y + 1) - 1) / 2) + (height)) * (width) + (width - (x + 1) - 1);
                output[k++] = input[i];
                output[k++] = input[i + 1];
            }
        }
    }

    public static void rotateNV21_270(byte[] input, byte[] output, int width, int height) {
        int k = 0;
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // Each output row is an input column read from the right edge downward, a
                // counter-clockwise quarter turn.
                output[k++] = input[(y * width) + (width - x - 1)];
            }
        }
        for (int x = 0; x < width; x = x + 2) {
            for (int y = 0; y < height; y = y + 2) {
                // Unlike the 90 case, chroma rows are read top down, y/2 rows into the chroma
                // plane.
                int i = ((y / 2 + height) * width) + (width - (x + 1) - 1);
                output[k++] = input[i];
                output[k++] = input[i + 1];
            }
        }
    }

    @NonNull
    public static byte[] yuv_420_888toNv21(@NonNull Image image) {
        // Takes plane 0 as Y, 1 as U and 2 as V, the YUV_420_888 plane order.
        Image.Plane yPlane = image.getPlanes()[0];
        Image.Plane uPlane = image.getPlanes()[1];
        Image.Plane vPlane = image.getPlanes()[2];

        ByteBuffer yBuffer = yPlane.getBuffer();
        ByteBuffer uBuffer = uPlane.getBuffer();
        ByteBuffer vBuffer = vPlane.getBuffer();

        // Rewinding makes reads start at byte 0 even if a buffer was read before.
        yBuffer.rewind();
        uBuffer.rewind();
        vBuffer.rewind();

        int ySize = yBuffer.remaining();

        int position = 0;
        // Sized for NV21: luma plus half as much chroma, e.g. 640x480 gives 460800 bytes.
        byte[] nv21 = new byte[image.getWidth() * image.getHeight() * 3 / 2];

        // Add the full y buffer to the array. If rowStride > width, the row padding is skipped.
        for (int row = 0; row < image.getHeight(); row++) {
            yBuffer.get(nv21, position, image.getWidth());
            position += image.getWidth();
            // Moving back by width and forward by rowStride lands on the next row; clamping to
            // ySize stops the last row, which may lack padding, from moving past the buffer's end.
            yBuffer.position(
                    Math.min(ySize, yBuffer.position() - image.getWidth() + yPlane.getRowStride()));
        }

        int width = image.getWidth();
        int height = image.getHeight();

        int vRowStride = vPlane.getRowStride();
        int uRowStride = uPlane.getRowStride();
        int vPixelStride = vPlane.getPixelStride();
        int uPixelStride = uPlane.getPixelStride();

        byte[] vRow = new byte[vRowStride];
        byte[] uRow = new byte[uRowStride];

        // Interleave V and U samples (NV21 order) after the Y plane.
        for (int row = 0; row < height / 2; row++) {

            // Reads at most one row stride, and fewer on the last row, where the buffer may end
            // before a full stride.
            vBuffer.get(vRow, 0, Math.min(vRowStride, vBuffer.remaining()));
            uBuffer.get(uRow, 0, Math.min(uRowStride, uBuffer.remaining()));

            int vPos = 0;
            int uPos = 0;
            for (int col = 0; col < width / 2; col++) {
                nv21[position++] = vRow[vPos];
                nv21[position++] = uRow[uPos];
                // The pixel stride steps over bytes between samples, e.g. a stride of 2 skips
                // every other byte.
                vPos += vPixelStride;
                uPos += uPixelStride;
            }
        }

        return nv21;
    }

}
