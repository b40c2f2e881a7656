package com.obrilix.doka.camerasdk.oppo;

public final class R {
    private R() {
    }
}
