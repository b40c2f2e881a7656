package com.obrilix.doka.camerabase;

import enums.EnumEntryList;

import common.MathUtils;

public enum CameraType{
    CAMERAX,
    CAMERA2,
    HUAWEI,
    XIAOMI,
    HONOR,
    OPPO,
    VIVO;

    /**
     * Built once from values(); getEntries always returns this same shared list.
     */
    private static final EnumEntryList $ENTRIES = MathUtils.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
