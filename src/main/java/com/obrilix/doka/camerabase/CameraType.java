/*
 * Seven plain constants, with no fields or methods, naming camera kinds.
 */
package com.obrilix.doka.camerabase;

public enum CameraType{
    CAMERAX,
    CAMERA2,
    HUAWEI,
    XIAOMI,
    HONOR,
    OPPO,
    VIVO;
}
