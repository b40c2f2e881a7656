/*
 * Gives the app one shared way to read the device location. getInstance builds a single helper
 * bound to the application context. getLocation first checks for location permission, then picks
 * the best enabled provider for the criteria and falls back to the network provider. It stores
 * that provider's last known fix in lastLocation and starts updates on the same provider. The
 * LocationManager is fetched from the system only on first use, and failures are logged and yield
 * null.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.obrilix.doka.library.util.LogUtil;

public final class LocationHelper {
    public static final Object lock = new Object();
    /**
     * Volatile so that the double-checked read in getInstance sees a fully built helper once
     * another thread has published it.
     */
    public static volatile LocationHelper instance;
    public final Context context;
    /**
     * Holds the LocationManager, which is fetched from the system service on the first getValue
     * call and reused afterwards.
     */
    public final Lazy locationManager;
    /**
     * Written by getLocation on each call; it can be null when the provider has no cached fix.
     */
    public Location lastLocation;

    public LocationHelper(Context context) {
        this.context = context;
        this.locationManager = LazyKt.lazy(() -> context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * The one helper of the app, made on first use from the application context.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public final Location getLocation() {
        try {
            // Null is returned only when both fine and coarse permissions are denied; either one
            // alone lets the lookup go on.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.MLogger.INSTANCE.d("Location permission not granted");
                return null;
            }
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            // Passing true limits the choice to enabled providers, so null means none is enabled
            // that fits the criteria.
            String bestProvider = ((LocationManager) locationManager.getValue()).getBestProvider(criteria, true);
            if (bestProvider == null) {
                bestProvider = LocationManager.NETWORK_PROVIDER;
            }
            LogUtil.MLogger logger = LogUtil.MLogger.INSTANCE;
            logger.d("Using location provider: " + bestProvider);
            lastLocation = ((LocationManager) locationManager.getValue()).getLastKnownLocation(bestProvider);
            logger.d("Last known location is null, requesting updates...");
            requestSingleLocationUpdate(bestProvider);
            return lastLocation;
        } catch (SecurityException e) {
            LogUtil.MLogger.INSTANCE.e("SecurityException: Location permission not granted Exception: " +  e.getMessage());
        } catch (Exception e) {
            LogUtil.MLogger.INSTANCE.e("Error getting location Exception: " + e.getMessage());
        }
        return null;
    }

    public final void requestSingleLocationUpdate(String provider) {
        try {

            // The listener is built with this helper so it can reach it when an update arrives.
            LocationUpdater updateListener = new LocationUpdater(this);
            ((LocationManager) locationManager.getValue()).requestLocationUpdates(provider, 0L, 0.0F, updateListener);

        } catch (SecurityException e) {
            LogUtil.MLogger.INSTANCE.e("SecurityException in requestSingleLocationUpdate Exception: " + e.getMessage());
        } catch (Exception e) {
            LogUtil.MLogger.INSTANCE.e("Error in requestSingleLocationUpdate Exception: " + e.getMessage());
        }
    }

}
