package com.ralvodor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.util.JsonUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's web view: JavaScript on, and this view offered to the page as the
 * {@link #JS_INTERFACE} object, whose {@link #stat(String)} records the page's statistics and
 * {@link #setShareData(String)} takes the page's share content. It knows whether it is active (in
 * a window, not paused, not destroyed) and the plate (forum section) its page belongs to.
 */
public class MyWebView extends WebView {

    public static final String JS_INTERFACE = "AppBridge";

    private boolean attached;
    private boolean paused;
    private boolean destroyed;
    private String plateId;
    private volatile JsCommunityParseBean dataFromJs;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(this, JS_INTERFACE);
        setZoom(false);
    }

    /**
     * Turns pinch zoom on or off; the zoom buttons are never shown.
     */
    public void setZoom(boolean enable) {
        WebSettings settings = getSettings();
        settings.setSupportZoom(enable);
        settings.setBuiltInZoomControls(enable);
        settings.setDisplayZoomControls(false);
    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public String getPlateId() {
        return plateId;
    }

    /**
     * Whether the page is on screen and running: attached to a window, not paused and not
     * destroyed.
     */
    public boolean getIsActive() {
        return attached && !paused && !destroyed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }

    /**
     * The page hands over what a share of it should show (title, text, link, pictures, video), as
     * JSON.
     */
    @JavascriptInterface
    public void setShareData(String json) {
        JsCommunityParseBean data = JsonUtil.fromJson(json, JsCommunityParseBean.class);
        if (data != null) {
            dataFromJs = data;
        }
    }

    /**
     * The share content the page handed over last, or null when it sent none.
     */
    public JsCommunityParseBean getDataFromJs() {
        return dataFromJs;
    }

    /**
     * Records a statistics event sent by the page as JSON: {"event_id": ..., "attributes": {...}}.
     * The plate id, when known, is added to the attributes.
     */
    @JavascriptInterface
    public void stat(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(json);
            String eventId = jo.optString("event_id");
            if (TextUtils.isEmpty(eventId)) {
                return;
            }
            Map<String, String> attributes = new HashMap<>();
            JSONObject attrs = jo.optJSONObject("attributes");
            if (attrs != null) {
                Iterator<String> keys = attrs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    attributes.put(key, attrs.optString(key));
                }
            }
            if (!TextUtils.isEmpty(plateId)) {
                attributes.put("plate_id", plateId);
            }
            MobclickAgent.onEvent(getContext(), eventId, attributes);
        } catch (Exception e) {
            // A malformed statistics message from the page is ignored.
        }
    }
}
