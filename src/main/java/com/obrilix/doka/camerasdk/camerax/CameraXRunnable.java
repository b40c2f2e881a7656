package com.obrilix.doka.camerasdk.camerax;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * kind 0 continues once the extensions manager is ready. Any other value continues once the camera
 * provider is ready, and both cases pass future on.
 */
public final class CameraXRunnable implements Runnable {
    @Override
    public final void run() {
        switch(this.kind) {
            case 0 :
                CameraXService.onExtensionsManagerReady(this.service, this.future);
                break;
            default :
                CameraXService.onCameraProviderReady(this.service, this.future);
        }
    }

    public final int kind;
    public final ListenableFuture<?> future;
    public final CameraXService service;

    public CameraXRunnable(final CameraXService service, final ListenableFuture<?> future, final int kind) {
        this.kind = kind;
        this.service = service;
        this.future = future;
    }

}
