/*
 * Builds a lookup table indexed by CameraType ordinal that gives the six listed camera types the
 * numbers 1 to 6, in the order HUAWEI to CAMERA2.
 */
package app.camera.typemap;

import com.obrilix.doka.camerabase.CameraType;

public abstract class CameraTypeSwitchMap {
    public static final int[] cameraTypeOrdinals;

    static {
        // Types not listed keep 0; a constant whose field is missing raises NoSuchFieldError,
        // which is caught so only that entry stays 0.
        final int[] array = new int[CameraType.values().length];
        try {
            array[CameraType.HUAWEI.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            array[CameraType.XIAOMI.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            array[CameraType.OPPO.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            array[CameraType.VIVO.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            array[CameraType.HONOR.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        try {
            array[CameraType.CAMERA2.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        cameraTypeOrdinals = array;
    }
}
