package com.obrilix.doka.camerasdk.camerax;

public final class R {
    private R() {
    }
}
