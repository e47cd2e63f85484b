package com.ralvodor.permission;

/** The answer to a permission request. */
public interface PermissionCallback {
    /** Every asked permission is granted. */
    void onGranted();

    /** The first permission that was refused. */
    void onDenied(String deniedPermission);
}
