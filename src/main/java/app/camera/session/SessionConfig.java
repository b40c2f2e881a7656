package app.camera.session;

import android.content.Context;

public final class SessionConfig {
    public final boolean enabled;
    public final Context context;
    public final AppUpdater config;

    /**
     * Fields are final; argument order is config, context, enabled.
     */
    public SessionConfig(final AppUpdater config, final Context context, final boolean enabled) {
        this.config = config;
        this.context = context;
        this.enabled = enabled;
    }
}
