/*
 * Requests Android runtime permissions and routes each answer to its callback through one shared
 * instance. requestPermissions drops permissions already granted and answers at once when nothing
 * is missing or runtime permissions do not exist. Otherwise it records the callback and the asked
 * list under a new request code and shows the system dialog. onRequestPermissionsResult looks that
 * code up later, removes both entries and reports either the first refusal or success. Both
 * methods are synchronized on the instance, which guards the two arrays and the counter.
 */
package com.ralvodor.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for Android's runtime permissions. The screen's onRequestPermissionsResult must hand the
 * answer to {@link #onRequestPermissionsResult} (PermissionActivity does).
 */
public class PermissionManager {
    /**
     * Request codes run from this base upward; with the 0xff mask below they cover 256 values
     * before repeating.
     */
    private static final int REQUEST_CODE_BASE = 0x4a00;
    private static final PermissionManager INSTANCE = new PermissionManager();

    /**
     * Callbacks and asked permissions are stored under the same request code and removed together,
     * so a callback found in pending always has its asked array.
     */
    private final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private final SparseArray<String[]> requested = new SparseArray<>();
    private int nextRequest;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the permission is granted; asks for it when it is not. */
    public boolean checkPermission(Activity activity, String permission) {
        if (hasPermission(activity, permission)) {
            return true;
        }
        // Passes no callback, so nothing is recorded and onRequestPermissionsResult does not claim
        // the later answer; the caller only gets false now.
        requestPermissions(activity, new String[] { permission }, null);
        return false;
    }

    /** Asks for every dangerous permission the app declares that is not granted yet. */
    public void request(Activity activity, PermissionCallback callback) {
        requestPermissions(activity, declaredDangerousPermissions(activity), callback);
    }

    /** Asks for the permissions not granted yet; the callback (may be null) gets the answer. */
    public synchronized void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String p : permissions) {
                if (p != null && !hasPermission(activity, p)) {
                    missing.add(p);
                }
            }
        }
        // Below Android 6.0 there is no runtime dialog, so a permission still missing is reported
        // as denied at once, naming the first missing one.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                if (missing.isEmpty()) {
                    callback.onGranted();
                } else {
                    callback.onDenied(missing.get(0));
                }
            }
            return;
        }
        // Example: the 257th request has nextRequest 256, and 256 & 0xff is 0, so it gets the base
        // code again, the same as the first.
        int requestCode = REQUEST_CODE_BASE + (nextRequest++ & 0xff);
        String[] asked = missing.toArray(new String[0]);
        if (callback != null) {
            pending.put(requestCode, callback);
            requested.put(requestCode, asked);
        }
        ActivityCompat.requestPermissions(activity, asked, requestCode);
    }

    /** Hands an answer to the request's callback. Returns false when the request was not ours. */
    public synchronized boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return false;
        }
        pending.remove(requestCode);
        String[] asked = requested.get(requestCode);
        requested.remove(requestCode);
        // An empty answer arrives when the request is interrupted; it counts as a refusal of the
        // first permission that was asked.
        if (permissions.length == 0) {
            callback.onDenied(asked[0]);
            return true;
        }
        for (int i = 0; i < permissions.length; i++) {
            // A missing result for a permission is treated like a refusal, and only the first
            // refused permission is reported.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(permissions[i]);
                return true;
            }
        }
        callback.onGranted();
        return true;
    }

    @SuppressWarnings("deprecation")
    private static String[] declaredDangerousPermissions(Context context) {
        List<String> result = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    try {
                        PermissionInfo pi = pm.getPermissionInfo(p, 0);
                        // Masks off the flag bits so only the base level is compared; a dangerous
                        // permission with extra flags still matches.
                        if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            result.add(p);
                        }
                    } catch (PackageManager.NameNotFoundException ignored) {
                        // A permission of another app that is not installed.
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result.toArray(new String[0]);
    }
}
