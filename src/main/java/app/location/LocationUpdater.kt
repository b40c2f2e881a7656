/*
 * Waits for one location fix on behalf of a `LocationHelper`. The first update is stored in
 * `owner.lastLocation` and logged, and then this listener removes itself from the owner's
 * `LocationManager`, so a later fix needs a new request. The status and provider callbacks do
 * nothing.
 */
package app.location

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.obrilix.doka.library.util.LogUtil

class LocationUpdater(private val owner: LocationHelper):LocationListener {
    override fun onLocationChanged(location: Location) {
        owner.lastLocation = location // 保存最新位置
        LogUtil.MLogger.d("Location updated: Lat=${location.latitude}, Lng=${location.longitude}")
        // 获取到位置后移除更新
        (owner.locationManager.value as LocationManager).removeUpdates(this)
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
