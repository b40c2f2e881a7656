package com.obrilix.doka.camerasdk.vivo;

public final class R {
    private R() {
    }
}
