package com.ralvodor.util;

import android.content.Context;

/**
 * The address lists that the address pickers show.
 */
public class AddressUtil {

    /** Drops the cached province and city lists; the next read loads them again. */
    public static void clearCache(Context context) {
        LocationUtil.clearCache();
    }
}
