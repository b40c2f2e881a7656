package com.obrilix.doka.camerasdk.camera2;

public final class R {
    private R() {
    }
}
