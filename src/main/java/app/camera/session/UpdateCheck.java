/*
 * Holds the three inputs of one update check in public final fields that the constructor sets
 * once; it has no behaviour of its own.
 */
package app.camera.session;

import android.content.Context;

public final class UpdateCheck {
    public final boolean userStarted;
    public final Context context;
    public final AppUpdater updater;

    /**
     * Fields are final; argument order is updater, context, userStarted.
     */
    public UpdateCheck(final AppUpdater updater, final Context context, final boolean userStarted) {
        this.updater = updater;
        this.context = context;
        this.userStarted = userStarted;
    }
}
