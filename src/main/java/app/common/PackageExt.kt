/*
 * Checks whether an app is installed by asking PackageManager for its info and treating a
 * not-found error as false.
 */
package app.common

import android.content.Context
import android.content.pm.PackageManager

/**
 * Whether an app with the package name [pkg] is installed on this device.
 */
fun Context.isInstalled(pkg: String): Boolean = try {
    packageManager.getPackageInfo(pkg, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}
