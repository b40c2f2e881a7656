// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader of the org.opencv AAR, whose
// .so files are Android-only): loads the Linux build of the same Java API from org.bytedeco:opencv.
package org.opencv.android;

import android.util.Log;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {
    private static final String TAG = "OpenCVLoader";

    /** Loads the native library behind org.opencv.*; false if it cannot be loaded on this host. */
    public static boolean initDebug() {
        try {
            Loader.load(opencv_java.class);
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "OpenCV native library not loaded", t);
            return false;
        }
    }
}
