package com.ralvodor.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The distribution channel of this build. A channel build carries an empty marker entry
 * "META-INF/channel_&lt;name&gt;" in its APK; without one the channel from the manifest is used.
 */
public class ChannelUtil {

    private static final String MARKER = "META-INF/channel_";
    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";
    private static String apkChannel;

    /** The channel marked in the APK, or defaultChannel when there is no mark. */
    public static String getChannel(Context context, String defaultChannel) {
        String channel = readApkChannel(context);
        return TextUtils.isEmpty(channel) ? defaultChannel : channel;
    }

    /** The channel marked in the APK, or the manifest's UMENG_CHANNEL. */
    public static String getChannel(Context context) {
        return getChannel(context, ConfigUtil.getMetaData(context, CHANNEL_META_KEY));
    }

    private static synchronized String readApkChannel(Context context) {
        if (apkChannel != null) {
            return apkChannel;
        }
        apkChannel = "";
        String apk = context.getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(apk)) {
            return apkChannel;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(apk);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(MARKER)) {
                    apkChannel = name.substring(MARKER.length());
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.debug("no channel mark in " + apk);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
        return apkChannel;
    }
}
