package com.obrilix.doka.camerasdk.huawei;

public final class R {
    private R() {
    }
}
