package com.obrilix.doka.camerasdk.camera2;

import callback.DurationCallback;

/**
 * kind selects the call: 0 notifies capture failed, 1 notifies capture cancelled, and any other
 * value runs the take-picture callback for target.
 */
public final class CameraRunnable implements Runnable {
    @Override
    public final void run() {
        switch(this.kind) {
            case 0 :
                Camera2Service.notifyCaptureFailed(this.target);
                break;
            case 1 :
                Camera2Service.notifyCaptureCancelled(this.target);
                break;
            default :
                Camera2Service.invokeTakePictureCallback(this.target);
        }
    }

    public final int kind;
    public final DurationCallback target;

    public CameraRunnable(final int kind, final DurationCallback target) {
        this.kind = kind;
        this.target = target;
    }

}
