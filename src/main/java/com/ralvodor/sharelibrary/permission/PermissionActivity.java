/*
 * Gives the shared PermissionManager the first look at every runtime permission result.
 * FragmentActivity's own handling runs only when the manager returns false.
 */
package com.ralvodor.sharelibrary.permission;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.ralvodor.permission.PermissionManager;

/** Base of the app's screens: hands permission answers to {@link PermissionManager}. */
public abstract class PermissionActivity extends FragmentActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (!PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
