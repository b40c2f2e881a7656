/*
 * Builds a lookup table indexed by CameraExtensionMode ordinal that gives the six listed modes the
 * numbers 1 to 6, from NONE to FACE_RETOUCH.
 */
package app.camera.extension;

import com.obrilix.doka.camerabase.consts.CameraExtensionMode;

public abstract class ExtensionModeSwitchMap {
    public static final int[] extensionModeOrdinals;

    static {
        // Sized to every constant, so any ordinal is a valid index; a constant missing from the
        // table, or one whose field raises NoSuchFieldError, stays 0.
        final int[] array = new int[CameraExtensionMode.values().length];
        try {
            array[CameraExtensionMode.NONE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            array[CameraExtensionMode.AUTO.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            array[CameraExtensionMode.BOKEH.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            array[CameraExtensionMode.HDR.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            array[CameraExtensionMode.NIGHT.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        try {
            array[CameraExtensionMode.FACE_RETOUCH.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        extensionModeOrdinals = array;
    }
}
