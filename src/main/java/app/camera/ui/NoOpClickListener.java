/*
 * Click listener whose handler ignores every click.
 */
package app.camera.ui;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View it) {
    }
}
