// Stand-in for XXPermissions (com.github.getActivity:XXPermissions), which is not served by Maven
// Central: the pre-v26 String API over the framework's runtime-permission request, made through
// the host activity's ActivityResultRegistry.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final AtomicInteger nextKey = new AtomicInteger();

    private final Fragment fragment;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Already granted: onGranted at once. Otherwise the system asks the user and the answer goes to
     * onGranted (the granted part, all = nothing denied) and/or onDenied (the denied part).
     */
    public void request(OnPermissionCallback callback) {
        FragmentActivity activity = fragment.requireActivity();
        final List<String> requested = new ArrayList<>(permissions);
        if (isGranted(activity, requested.toArray(new String[0]))) {
            callback.onGranted(requested, true);
            return;
        }
        @SuppressWarnings("unchecked")
        final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        // Every permission, special ones included, goes through the runtime-permission request
        // here; the real library sends those such as overlay or all-files access to their settings
        // pages.
        holder[0] = activity.getActivityResultRegistry().register(
                "XXPermissions#" + nextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    holder[0].unregister();
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    for (String permission : requested) {
                        if (Boolean.TRUE.equals(result.get(permission))) {
                            granted.add(permission);
                        } else {
                            denied.add(permission);
                        }
                    }
                    if (!granted.isEmpty()) {
                        callback.onGranted(granted, denied.isEmpty());
                    }
                    if (!denied.isEmpty()) {
                        boolean never = false;
                        for (String permission : denied) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                never = true;
                            }
                        }
                        callback.onDenied(denied, never);
                    }
                });
        holder[0].launch(requested.toArray(new String[0]));
    }
}
