package com.obrilix.doka.camerasdk.honor;

public final class R {
    private R() {
    }
}
