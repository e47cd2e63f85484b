/*
 * Publishes a post as a started service, outside any screen. Each start that carries a post
 * creates a Job, which uploads the files one at a time from the upload callbacks, sends the post
 * request when all are done, and then either notifies observers or saves the post to the outbox.
 * The running counter goes up for each job and down in finish, and it decides when the service may
 * stop.
 */
package com.ralvodor.publish;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ralvodor.R;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.common.AppConstants;
import com.ralvodor.event.ClearPublishEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ReloadEvent;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.ImageUploader;
import com.ralvodor.http.RequestParams;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.general.UploadBean;
import com.ralvodor.upload.general.UploadManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import base.app.util.SharedPrefs;

/**
 * Publishes a post with pictures or a video in the background: uploads the files one after the
 * other, then sends the post (a class timeline post, or a community post for style "5") with the
 * uploaded addresses in "images" (comma separated) and "video".
 * <p>
 * Extras: "chatdetailPublish" (the post), "publishIdFromOutBox" (its 0-based outbox slot, -1 when
 * it is not from the outbox). A post that fails is kept in the outbox; one sent from the outbox
 * is cleared from its slot.
 */
public class PublishService extends Service {
    private static final String TAG = "PublishService";
    /** The community post style. */
    private static final String STYLE_COMMUNITY = "5";

    /**
     * Count of jobs started but not yet finished; the service stops itself only when this is zero
     * or below.
     */
    private int running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ChatdetailPublish publish = intent != null ? (ChatdetailPublish) intent.getParcelableExtra("chatdetailPublish") : null;
        if (publish == null) {
            // A start without a post still stops the service when no job is pending, so such a
            // start leaves no idle service behind.
            stopIfIdle();
            return START_NOT_STICKY;
        }
        int outboxIndex = intent.getIntExtra("publishIdFromOutBox", -1);
        running++;
        new Job(publish, outboxIndex).next();
        // With START_NOT_STICKY, the system does not recreate the service if its process is
        // killed.
        return START_NOT_STICKY;
    }

    private void stopIfIdle() {
        if (running <= 0) {
            stopSelf();
        }
    }

    /** One post: its files are uploaded in order, then it is sent. Runs on the main thread. */
    private final class Job {
        final ChatdetailPublish publish;
        final int outboxIndex;
        /**
         * Local paths in upload order: pictures first and the video last, which next() relies on
         * to tell them apart.
         */
        final List<String> files = new ArrayList<>();
        /**
         * Addresses of uploaded pictures, in the same order as files; together with videoUrl they
         * give the number of uploads done.
         */
        final List<String> urls = new ArrayList<>();
        String videoUrl;

        Job(ChatdetailPublish publish, int outboxIndex) {
            this.publish = publish;
            this.outboxIndex = outboxIndex;
            if (publish.images != null) {
                for (Image image : publish.images) {
                    // Skips null entries, empty paths and entries flagged as video; the video
                    // comes from sendVideoPath instead.
                    if (image != null && !TextUtils.isEmpty(image.path) && !image.isVideo) {
                        files.add(image.path);
                    }
                }
            }
            if (publish.isHasSendVideo && !TextUtils.isEmpty(publish.sendVideoPath)) {
                files.add(publish.sendVideoPath);
            }
        }

        void next() {
            // Progress is derived from the results rather than kept as an index. Example: two
            // pictures and a video give three files. After both pictures, urls has 2, so the file
            // at index 2 (the video) uploads next. Once videoUrl is set, done is 3 and send()
            // runs.
            int done = urls.size() + (videoUrl != null ? 1 : 0);
            if (done >= files.size()) {
                send();
                return;
            }
            final String path = files.get(done);
            // A path counts as the video only if it matches sendVideoPath and is the last file, so
            // a picture with the same path is still uploaded as a picture.
            final boolean isVideo = publish.isHasSendVideo && path.equals(publish.sendVideoPath)
                    && done == files.size() - 1;
            UploadManager.getInstance().upload(new UploadBean(path, isVideo), null, new ImageUploader.UploadListener() {
                @Override
                public void onSuccess(UploadImageParseBean data) {
                    // An empty address is handled as a failure, so the post is never sent with a
                    // missing file.
                    if (data == null || TextUtils.isEmpty(data.imageurl)) {
                        failed("upload of " + path + " gave no address");
                        return;
                    }
                    if (isVideo) {
                        videoUrl = data.imageurl;
                    } else {
                        urls.add(data.imageurl);
                    }
                    next();
                }

                @Override
                public void onFailure(Exception e) {
                    failed("upload of " + path + " failed: " + e);
                }
            });
        }

        void send() {
            RequestParams params = new RequestParams();
            params.setShowLoading(false);
            // pContent takes precedence over content; a missing text is sent as an empty string.
            String content = !TextUtils.isEmpty(publish.pContent) ? publish.pContent : publish.content;
            params.put("content", content == null ? "" : content);
            params.put("images", TextUtils.join(",", urls));
            if (videoUrl != null) {
                params.put("video", videoUrl);
            }
            int requestId;
            if (STYLE_COMMUNITY.equals(publish.pStyle)) {
                requestId = R.string.api_parent_post_add;
                params.put("title", publish.pTitle == null ? "" : publish.pTitle);
                params.put("plate_id", publish.plate_id);
                if (!TextUtils.isEmpty(publish.community_tag)) {
                    params.put("community_tag", publish.community_tag);
                }
            } else {
                requestId = R.string.parent_timeline_add;
                String checkinId = !TextUtils.isEmpty(publish.checkinid) ? publish.checkinid : publish.pCheckinid;
                params.put("timecamp", String.valueOf(System.currentTimeMillis()));
                // Style defaults to 1 when unset; type is always 1 for timeline posts from this
                // service.
                params.put("style", publish.pStyle == null ? "1" : publish.pStyle);
                params.put("type", "1");
                params.put("checkinid", checkinId);
                if (!TextUtils.isEmpty(publish.plate_id)) { // a habit check-in goes to its community plate too
                    params.put("plateid", publish.plate_id);
                    params.put("tag", publish.community_tag);
                }
            }
            HttpManager.getInstance().request(requestId, params, new HttpCallback2() {
                @Override
                public void onSuccess(int id, String response) {
                    // Stays -1 when the response is not JSON or lacks a numeric errcode, so such
                    // answers count as failures.
                    int errcode = -1;
                    try {
                        errcode = new JSONObject(response).optInt("errcode", -1);
                    } catch (Exception ignored) {
                    }
                    if (errcode == 0) {
                        succeeded();
                    } else {
                        failed("server answered " + response);
                    }
                }

                @Override
                public void onFailure(int id, Throwable error) {
                    failed("send failed: " + error);
                }
            });
        }

        void succeeded() {
            // Outbox keys are 1-based, so index 0 is cleared under the key ending in 1.
            if (outboxIndex >= 0) {
                // The slot stays, so the numbering of the other outbox entries does not change.
                SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + (outboxIndex + 1), "");
            }
            // Observers receive the post on the main thread; then ReloadEvent and
            // ClearPublishEvent go to the bus.
            PublishObserver.notifyPublished(Collections.singletonList(publish));
            EventBus.post(new ReloadEvent());
            EventBus.post(new ClearPublishEvent());
            finish();
        }

        void failed(String why) {
            Log.w(TAG, "publish " + publish.pTempTimeid + ": " + why);
            // Only a post not already in the outbox is added: the count goes up by one and the
            // post is saved as JSON under that number. For example, count 3 becomes 4 and the key
            // ends in 4. A failed outbox post keeps its existing entry.
            if (outboxIndex < 0) {
                int count = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0) + 1;
                SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + count, new Gson().toJson(publish));
                SharedPrefs.putInt(AppConstants.OUTBOX_COUNT_KEY, count);
            }
            EventBus.post(new ClearPublishEvent());
            finish();
        }

        void finish() {
            // Every job ends through exactly one of succeeded or failed, and each calls this once,
            // so the counter stays balanced.
            running--;
            stopIfIdle();
        }
    }
}
