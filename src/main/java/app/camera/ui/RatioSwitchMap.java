/*
 * Builds a lookup table indexed by RatioType ordinal that gives RATIO_3_4, RATIO_1_1 and
 * RATIO_9_16 the numbers 1, 2 and 3; any other ratio maps to 0.
 */
package app.camera.ui;

import app.camera.options.CameraOption;

import com.obrilix.doka.camerabase.consts.RatioType;

public abstract class RatioSwitchMap {
    public static final int[] ratioTypeOrdinals;

    static {
        // A constant absent at run time raises NoSuchFieldError, which is caught so only that
        // entry is left 0.
        final int[] array = new int[RatioType.values().length];
        try {
            array[RatioType.RATIO_3_4.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            array[RatioType.RATIO_1_1.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            array[RatioType.RATIO_9_16.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        // Assigned only after all entries are written, so a reader never sees a partly filled
        // table.
        ratioTypeOrdinals = array;
        final int[] array2 = new int[CameraOption.values().length];
        try {
            array2[0] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            array2[1] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        try {
            array2[2] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            array2[3] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError7) {}
    }
}
