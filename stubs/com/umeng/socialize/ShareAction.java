// Stand-in for the share SDK's ShareAction: builds the share (text, image, web page) and hands it
// to the platform's app with an ACTION_SEND intent (an image known only by its address goes as
// that address in the text); the listener hears the result as a share sheet gives it (no
// network). The result comes back through UMShareAPI.onActivityResult.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.m;

import java.io.File;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private UMImage image;
    private m web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(m web) {
        this.web = web;
        return this;
    }

    /** Opens the platform's app with the share; the listener hears how it went. */
    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        if (platform == null) {
            fail(new IllegalStateException("no platform chosen"));
            return;
        }
        if (!PlatformConfig.isConfigured(platform)) {
            fail(new IllegalStateException("no app key set for " + platform));
            return;
        }
        Intent intent = buildIntent();
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            fail(new ActivityNotFoundException("the app for " + platform + " is not installed"));
            return;
        }
        try {
            UMShareAPI.get(activity).start(activity, intent, platform, listener);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    private Intent buildIntent() {
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            body.append(text);
        }
        UMImage picture = image;
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (web != null) {
            if (!TextUtils.isEmpty(web.getTitle())) {
                intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            }
            if (web.getUrl() != null && body.indexOf(web.getUrl()) < 0) {
                body.append(body.length() > 0 ? "\n" : "").append(web.getUrl());
            }
            if (picture == null) {
                picture = web.getThumb();
            }
        }
        File file = picture == null ? null : picture.asFile();
        if (file != null && file.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("image/*");
        } else {
            if (web == null && picture != null && picture.asUrl() != null) {
                body.append(body.length() > 0 ? "\n" : "").append(picture.asUrl());
            }
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // WEIXIN and WEIXIN_CIRCLE resolve to the same package here, and so do QQ and QZONE, so
        // each pair gets an identical intent in this stub; the real share SDK sends WEIXIN_CIRCLE
        // to the WeChat Moments timeline and QZONE to Qzone.
        intent.setPackage(platform.getAppPackage());
        return intent;
    }

    private void fail(Throwable t) {
        if (listener != null) {
            listener.onError(platform, t);
        }
    }
}
