package com.ralvodor.tracker.time;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Times for the statistics, and the signature that goes with a statistics report. */
public class TimeTracker {

    /** Now, in ms since 1970, as the statistics use it. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Signs data for a statistics report: HMAC-SHA256 with the key, as lowercase hex. Without a
     * key it is the SHA-256 of the data.
     */
    public static String sign(byte[] data, String key) {
        if (data == null) {
            data = new byte[0];
        }
        try {
            byte[] digest;
            if (TextUtils.isEmpty(key)) {
                digest = MessageDigest.getInstance("SHA-256").digest(data);
            } else {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
                digest = mac.doFinal(data);
            }
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign", e);
        }
    }
}
