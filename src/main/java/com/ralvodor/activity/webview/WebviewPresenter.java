/*
 * Carries out the calls a web page makes through its script bridge. Some calls answer directly
 * with a JSON string; others answer later by calling a named script function through sendCallback,
 * which loads a "javascript:" URL on the UI thread. Bridge calls do not run on the UI thread, so
 * dialogs, toasts and page loads are posted with runOnUiThread. Picking pictures sets
 * uploadPrivate and uploadCallback; handleActivityResult then uploads the picked pictures one at a
 * time and reports their addresses. User data goes only to pages marked by isInternalUrl.
 */
package com.ralvodor.activity.webview;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvodor.R;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ReloadEvent;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.KefuHelper;
import com.ralvodor.http.ImageUploader;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.mediathum.MediaPickerUtil;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.AppInitializer;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.videoplayer.BabyVideoPlayActivity;
import com.ralvodor.view.SwipeBackLayout;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import base.app.util.SharedPrefs;

/**
 * The native side of the page's script bridge (the @JavascriptInterface methods of WebviewAct hand
 * on to this): device and user info, toasts and dialogs, picking and uploading pictures, opening
 * pictures, videos and new pages, and calling the page's callbacks back.
 */
public class WebviewPresenter {

    /** Set by the screen: the page is one of the app's own hosts. */
    public boolean isInternalUrl;

    private final WebviewAct activity;
    private final WebView webView;
    /** The callback to call with the uploaded pictures' addresses. */
    private String uploadCallback = "uploadImgCallback";
    /**
     * uploadPrivate and uploadCallback hold the mode of the most recent pick and are read only
     * when that pick's uploads finish.
     */
    private boolean uploadPrivate;

    public WebviewPresenter(WebviewAct activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Whether the screen can still act on the page's calls. */
    public boolean isActive() {
        // Checked on entry to most calls, so a call that arrives after the screen has begun
        // finishing is dropped.
        return activity != null && !activity.isFinishing() && webView != null;
    }

    // ------------------------------------------------------------------ info

    public String getMobileInfo(String version) {
        // Device facts for the page; a null version is sent as "".
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("os", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("version", version == null ? "" : version);
            json.put("deviceid", SharedPrefs.getString("deviceid", ""));
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    /** The signed-in user, for the app's own pages only. */
    public String getUserInfo(String version) {
        // Outside pages, or no signed-in user, get "" instead of the account fields.
        if (!isInternalUrl || !LoginHelper.isLoggedIn()) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("openid", SharedPrefs.getString("openid", ""));
            json.put("accesstoken", SharedPrefs.getString("accesstoken", ""));
            json.put("mobile", SharedPrefs.getString("mobile", ""));
            json.put("name", SharedPrefs.getString("name", ""));
            json.put("photo", SharedPrefs.getString("photo", ""));
            json.put("version", version == null ? "" : version);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    public String getLoginInfo() {
        JSONObject json = new JSONObject();
        try {
            boolean login = LoginHelper.isLoggedIn();
            json.put("isLogin", login ? 1 : 0);
            // Any page learns whether someone is signed in, but the openid is added only for the
            // app's own pages.
            if (login && isInternalUrl) {
                json.put("openid", SharedPrefs.getString("openid", ""));
            }
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    /**
     * A signature for uploading pathName to the private store: HMAC-SHA1 of the path keyed with the
     * user's access token, base64.
     */
    public String getUploadSign(String pathName) {
        String token = SharedPrefs.getString("accesstoken", "");
        // Returns "" for outside pages, with no token, or for a null path, and also below if the
        // MAC cannot be built.
        if (!isInternalUrl || TextUtils.isEmpty(token) || pathName == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The access token is the key and the path is the message; both are encoded as UTF-8
            // bytes.
            mac.init(new SecretKeySpec(token.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(pathName.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    // ------------------------------------------------------------------ ui

    public void showToast(int flag, final String message) {
        if (!isActive() || TextUtils.isEmpty(message)) {
            return;
        }
        // Posted to the UI thread because a toast cannot be shown from the bridge's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(activity, message);
            }
        });
    }

    /**
     * {"title","content","okText","cancelText","okCallback","cancelCallback"}: the chosen button's
     * callback is called.
     */
    public void showConfirmDialog(String json) {
        // parse gives null for empty or invalid JSON, and such calls are dropped.
        final JSONObject data = parse(json);
        if (data == null || !isActive()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(data.optString("title"))
                        .setMessage(data.optString("content"))
                        .setPositiveButton(text(data, "okText", activity.getString(R.string.btn_sure)),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // optString uses its fallback only when the key is absent,
                                        // so okCallback wins even when it is empty; the page gets
                                        // the string "1" (and "0" for cancel).
                                        sendCallback(false, "1", data.optString("okCallback", data.optString("callback")));
                                    }
                                });
                String cancel = data.optString("cancelText");
                // Without cancelText the dialog has only the OK button.
                if (!TextUtils.isEmpty(cancel)) {
                    builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCallback(false, "0", data.optString("cancelCallback", data.optString("callback")));
                        }
                    });
                }
                builder.show();
            }
        });
    }

    /** {"items":[...],"callback"}: the callback gets the index of the chosen item. */
    public void showBottomMenu(String json) {
        final JSONObject data = parse(json);
        if (data == null || !isActive()) {
            return;
        }
        // The items may also come under "menu".
        JSONArray array = data.optJSONArray("items");
        if (array == null) {
            array = data.optJSONArray("menu");
        }
        if (array == null || array.length() == 0) {
            return;
        }
        final String[] items = new String[array.length()];
        for (int i = 0; i < items.length; i++) {
            Object item = array.opt(i);
            // An object entry shows its title; any other entry shows as text.
            items[i] = item instanceof JSONObject ? ((JSONObject) item).optString("title") : String.valueOf(item);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The page gets the chosen index as a quoted string: the third item calls
                        // callback("2").
                        sendCallback(false, String.valueOf(which), data.optString("callback"));
                    }
                }).show();
            }
        });
    }

    public void setSliderMode(SwipeBackLayout layout, int value) {
        if (layout != null) {
            // Only the value 1 allows swiping to close; any other value turns it off.
            layout.setCanSwipeFinish(value == 1);
        }
    }

    public void copyToClipboard(String msg) {
        if (!isActive() || msg == null) {
            return;
        }
        final String text = msg;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (manager != null) {
                    manager.setPrimaryClip(ClipData.newPlainText("text", text));
                    ToastUtil.show(activity, R.string.chatdetail_copyed);
                }
            }
        });
    }

    // ------------------------------------------------------------------ pages and media

    /** Tells the app's lists to load again (the page changed what they show). */
    public void refreshList(int flag, int number) {
        // Any list that listens for ReloadEvent on the bus loads again.
        EventBus.post(new ReloadEvent());
    }

    /** A url, urls split by commas, a JSON array, or {"urls":[...],"index":n}. */
    public void openImageViewer(String picUrl) {
        if (!isActive() || TextUtils.isEmpty(picUrl)) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        int index = 0;
        String text = picUrl.trim();
        try {
            JSONArray array = null;
            // An object gives urls (or pics) and index (or position); text starting with "[" is
            // read as a bare array.
            if (text.startsWith("{")) {
                JSONObject json = new JSONObject(text);
                array = json.optJSONArray("urls");
                if (array == null) {
                    array = json.optJSONArray("pics");
                }
                index = json.optInt("index", json.optInt("position", 0));
            } else if (text.startsWith("[")) {
                array = new JSONArray(text);
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    urls.add(array.optString(i));
                }
            }
        } catch (JSONException e) {
            // Text that looks like JSON but does not parse is treated as a comma-separated list
            // instead.
            urls.clear();
        }
        if (urls.isEmpty()) {
            // For example, "a.jpg, b.jpg" gives two URLs starting at index 0; empty pieces are
            // dropped.
            for (String url : text.split(",")) {
                if (!TextUtils.isEmpty(url.trim())) {
                    urls.add(url.trim());
                }
            }
        }
        Intent intent = new Intent(activity, BigImageActivity.class);
        intent.putExtra("pics", urls);
        // The index is clamped into the list: index 5 with two URLs gives 1, and an empty list
        // gives 0.
        intent.putExtra("position", Math.max(0, Math.min(index, urls.size() - 1)));
        intent.putExtra("H5_IMG_VIEWER", true);
        activity.startActivity(intent);
    }

    public void openNewWebview(String url, String backWord) {
        if (!isActive() || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebviewAct.class);
        intent.putExtra("weburl", url);
        // The URL is handed on as given, marked as not encoded.
        intent.putExtra("encoded", false);
        intent.putExtra("backString", backWord);
        activity.startActivity(intent);
    }

    /** A screen of its own opens the page's new page: counted with the screen's name. */
    public void onOpenNewWebview() {
        countPV("webview_new_page", activity.getClass().getSimpleName());
    }

    public void playVideoOnline(String videoUrl) {
        if (!isActive() || TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Intent intent = new Intent(activity, BabyVideoPlayActivity.class);
        intent.putExtra("pathVideo", videoUrl);
        intent.putExtra("isOnLine", true);
        intent.putExtra("autostart", true);
        activity.startActivity(intent);
    }

    /** Lets the user pick up to flag pictures; they are uploaded and the page gets their addresses. */
    public void uploadImg(int flag) {
        pickImages(flag, false);
    }

    /** Like uploadImg, into the private store. */
    public void uploadPrivateImg(int flag) {
        pickImages(flag, true);
    }

    private void pickImages(int max, boolean privateStore) {
        if (!isActive()) {
            return;
        }
        uploadPrivate = privateStore;
        // Each store answers through its own callback name in the page.
        uploadCallback = privateStore ? "uploadImgPrivateCallback" : "uploadImgCallback";
        MediaPickerUtil.clearSelection();
        Intent intent = new Intent(activity, MediaSelectActivity.class);
        intent.putExtra("select_mode", 0);
        // A max of 0 or below still allows one picture.
        intent.putExtra("select_image_max", max > 0 ? max : 1);
        // The picker's answer comes back with request code 888; handleActivityResult reads the
        // pictures from it under "selectImages".
        activity.startActivityForResult(intent, 888);
    }

    /** The pictures picked for uploadImg: uploaded one by one, then the page gets their addresses. */
    public void handleActivityResult(Intent intent) {
        ArrayList<Image> images = MediaPickerUtil.readImages(intent, "selectImages");
        if (images == null || images.isEmpty()) {
            return;
        }
        // The uploads start at the first picture with an empty array of addresses.
        uploadNext(images, 0, new JSONArray());
    }

    private void uploadNext(final List<Image> images, final int index, final JSONArray urls) {
        // Every picture has been tried, so the page gets the array as a script value, for example
        // uploadImgCallback(["a","c"]).
        if (index >= images.size()) {
            sendCallback(true, urls.toString(), uploadCallback);
            return;
        }
        com.ralvodor.http.RequestParams extra = null;
        // Private uploads carry private=1 in the upload's extra params.
        if (uploadPrivate) {
            extra = new com.ralvodor.http.RequestParams();
            extra.put("private", 1);
        }
        ImageUploader.getInstance().upload(images.get(index).path, new ImageUploader.UploadListener() {
            @Override
            public void onSuccess(UploadImageParseBean data) {
                // Only non-empty addresses are kept, and they keep the order of the pictures.
                if (data != null && !TextUtils.isEmpty(data.imageurl)) {
                    urls.put(data.imageurl);
                }
                uploadNext(images, index + 1, urls);
            }

            @Override
            public void onFailure(Exception e) {
                // A failed upload is skipped rather than stopping the rest: with three pictures
                // and the second failing, the page gets two addresses.
                uploadNext(images, index + 1, urls);
            }
        }, extra);
    }

    // ------------------------------------------------------------------ account, pay, contact

    public void logout(String logoutUrl) {
        if (!isActive()) {
            return;
        }
        // Signs out first. A page-supplied logout URL is then loaded in this page; without one,
        // the login screen opens and this screen closes.
        AppInitializer.logout(activity);
        if (!TextUtils.isEmpty(logoutUrl)) {
            loadUrl(logoutUrl);
        } else {
            LoginHelper.startLogin(activity);
            activity.finish();
        }
    }

    /** The page's payment ended: flag 1 paid. The opener gets the phone with RESULT_OK. */
    public void payResult(int flag, String phone) {
        if (!isActive()) {
            return;
        }
        // Only flag 1 sets RESULT_OK with the phone; any other flag closes the screen leaving the
        // result unchanged.
        if (flag == 1) {
            Intent data = new Intent();
            data.putExtra("phone", phone);
            activity.setResult(android.app.Activity.RESULT_OK, data);
        }
        activity.finish();
    }

    /** Opens the payment page: in this screen (urlType 0) or in a new one. */
    public void pay(String webUrl, int urlType) {
        if (!isActive() || TextUtils.isEmpty(webUrl)) {
            return;
        }
        // urlType 0 loads the payment page in this screen; any other value opens it in a new
        // screen.
        if (urlType == 0) {
            loadUrl(webUrl);
        } else {
            openNewWebview(webUrl, "");
        }
    }

    /** Pays an order on the payment page of the app's site. */
    public void pay2(String orderId) {
        if (!isActive() || TextUtils.isEmpty(orderId)) {
            return;
        }
        String base = activity.getString(R.string.pay_order_path);
        // The order id is URL-encoded so that spaces or "&" cannot break the query: "A 1" becomes
        // "A%201".
        UrlRouter.open(activity, base + "?orderId=" + Uri.encode(orderId));
    }

    /** {"url"}: the wallet page. */
    public void rechargeBLWallet(String params) {
        JSONObject data = parse(params);
        // Text that is not JSON is taken as the URL itself; JSON without a url key gives "", and
        // nothing opens.
        String url = data != null ? data.optString("url") : params;
        if (isActive() && !TextUtils.isEmpty(url)) {
            UrlRouter.open(activity, url);
        }
    }

    public void contactUs(String json) {
        if (isActive()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because the customer-service helper may build views.
                    KefuHelper.getInstance().openKefu(activity, false);
                }
            });
        }
    }

    /** {"phone"}: opens the dialer with the number. */
    public void callUs(String json) {
        JSONObject data = parse(json);
        // The number comes from phone, else tel, or is the raw text when it is not JSON.
        // ACTION_DIAL only fills in the dialer and does not place the call.
        String phone = data != null ? data.optString("phone", data.optString("tel")) : json;
        if (isActive() && !TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            activity.startActivity(intent);
        }
    }

    /** Back to the main screen, closing the pages above it. */
    public void backToRoot() {
        if (!isActive()) {
            return;
        }
        Intent intent = new Intent();
        // prepareMainIntent fills in the intent for the main screen; this screen then closes.
        IntentHelper.prepareMainIntent(activity, intent);
        activity.startActivity(intent);
        activity.finish();
    }

    // ------------------------------------------------------------------ stats

    public void countPV(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            // Events with an empty key are not sent.
            MobclickAgent.onEvent(activity, key, value);
        }
    }

    /** {"event", "params":{...}}. */
    public void stat(String json) {
        JSONObject data = parse(json);
        if (data == null || TextUtils.isEmpty(data.optString("event"))) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        JSONObject params = data.optJSONObject("params");
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every parameter value is sent as its text form, since the event map takes only
                // strings.
                map.put(key, params.optString(key));
            }
        }
        MobclickAgent.onEvent(activity, data.optString("event"), map);
    }

    // ------------------------------------------------------------------ callbacks

    /**
     * Calls the page's function callback with param: as a script value (JSON) when isValue, else
     * as a quoted string. Nothing is called without a callback name.
     */
    public void sendCallback(boolean isValue, String param, String callback) {
        // Nothing is sent without a callback name or once the screen is finishing.
        if (TextUtils.isEmpty(callback) || !isActive()) {
            return;
        }
        String arg;
        // An empty param becomes cb() as a script value and cb('') as a string.
        if (TextUtils.isEmpty(param)) {
            arg = isValue ? "" : "''";
        } else if (isValue) {
            arg = param;
        } else {
            // quote escapes the string for the script: sendCallback(false, "1", "ok") loads
            // javascript:ok("1").
            arg = JSONObject.quote(param);
        }
        loadUrl("javascript:" + callback + "(" + arg + ")");
    }

    private void loadUrl(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, since the screen may have finished between
                // posting and running.
                if (isActive()) {
                    webView.loadUrl(url);
                }
            }
        });
    }

    private static JSONObject parse(String json) {
        // Empty and invalid JSON both give null, so callers need only one check.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String text(JSONObject data, String key, String fallback) {
        // optString gives "" for a missing key, and that falls back to the default text.
        String value = data.optString(key);
        return TextUtils.isEmpty(value) ? fallback : value;
    }
}
