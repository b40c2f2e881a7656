package com.obrilix.doka.camerasdk.xiaomi;

public final class R {
    private R() {
    }
}
