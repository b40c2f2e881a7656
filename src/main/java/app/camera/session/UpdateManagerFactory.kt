/*
 * Supplies the constructor that AppUpdater's lazy singleton uses.
 */
package app.camera.session

internal object UpdateManagerFactory {
    val factory: () -> AppUpdater = { AppUpdater() }
}
