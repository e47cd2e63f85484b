/*
 * These tests cover the upload path, VideoCompressor's choice to keep or shrink a video, ad-report
 * events, and PinyinUtils. Before each test, setUp signs in, empties the compressor's static file
 * list, drops its shared instance, and records the start time. Test videos are sparse files of a
 * chosen size. Their dimensions and tracks are registered with Robolectric's shadow retriever and
 * shadow extractor so that the compressor can read them. The compress helper and askedSize turn
 * the callback and the Transcoder log into values the assertions can compare. lastAdEvent filters
 * the recorded analytics events down to this test's ad reports.
 */
package com.ralvodor.media;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.WelcomeActivity;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.ad.AdAnalysisManager;
import com.ralvodor.bean.HotTopicAd;
import com.ralvodor.http.ImageUploader;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.general.UploadBean;
import com.ralvodor.upload.general.UploadManager;
import com.ralvodor.util.PinyinUtils;
import com.ralvodor.util.StorageUtil;
import com.ralvodor.video.VideoCompressor;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.media.MediaTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Uploads (the compressor's rules), the ad reports through the event tracker, pinyin. */
@RunWith(RobolectricTestRunner.class)
public class UploadAdRulesTest {
    /**
     * Holds what the compressor callback last gave: index 0 is the output path and index 1 is the
     * status as a string.
     */
    private final String[] result = new String[2];
    /** When this test began: the recorder keeps the events of earlier tests too. */
    private long start;

    @Before
    public void setUp() throws Exception {
        signedIn();
        VideoCompressor.compressedFiles.clear();
        VideoCompressor.instance = null;
        start = System.currentTimeMillis();
    }

    /** A video of mb MiB and w x h pixels with the given codecs, outside the app's folder. */
    private static String video(String name, long mb, int w, int h, String videoMime) throws Exception {
        // The file sits in a fresh directory named after a temp file plus -dir. This lets the test
        // choose the exact file name, such as faceu_1.mp4, without name clashes.
        File file = new File(File.createTempFile("videos", "").getPath() + "-dir", name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing any data. For example, mb 31 gives
            // 32505856 bytes.
            out.setLength(mb * 1024 * 1024);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
        // One video track with the requested codec and one stereo 44100 Hz AAC track are
        // registered for the path, so the codec check sees both.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), MediaFormat.createVideoFormat(videoMime, w, h), new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[0]);
        return file.getPath();
    }

    private String compress(String path) {
        // Reset first so that if the callback has not run by the time compress returns, the method
        // returns null instead of the previous result.
        result[0] = null;
        VideoCompressor.getInstance().compress(path, RuntimeEnvironment.getApplication(), (file, status) -> {
            result[0] = file;
            result[1] = String.valueOf(status);
        });
        // The value is only set if the callback ran inside compress, so the assertions depend on
        // that.
        return result[0];
    }

    private static String askedSize() {
        // Reads the newest Transcoder log line only, so it reflects the most recent compress call.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Transcoder");
        String msg = logs.get(logs.size() - 1).msg;
        // Takes the text after "asked " (6 characters) and drops the message's final character.
        // The test expects sizes such as 640x368 here.
        return msg.substring(msg.indexOf("asked ") + 6, msg.length() - 1);
    }

    @Test
    public void videoUploadGoesThroughTheCompressor() throws Exception {
        String small = video("clip.mp4", 2, 1280, 720, MediaFormat.MIMETYPE_VIDEO_AVC);
        // A 2 MiB AVC clip is below the size at which compressorRules sees any output written to
        // tempCompress.
        UploadBean bean = new UploadBean(small, true);
        UploadImageParseBean[] answer = new UploadImageParseBean[1];
        UploadManager.getInstance().upload(bean, null, new ImageUploader.UploadListener() {
            @Override
            public void onSuccess(UploadImageParseBean data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> answer[0] != null);
        assertTrue(bean.url, bean.url.endsWith("-clip.mp4"));
        // The stored upload is still exactly 2097152 bytes, so the clip was sent as it was. The
        // stored file name is the part of the url after the last slash.
        assertEquals(2 * 1024 * 1024, new File("target/uploads", bean.url.substring(bean.url.lastIndexOf('/') + 1)).length());
        ImageUploader.getInstance().upload(localPicture(100, 80), new ImageUploader.UploadListener() {
            @Override
            public void onSuccess(UploadImageParseBean data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(Exception e) {
                throw new AssertionError(e);
            }
        }, null);
        // answer[0] still holds the video's reply, so the poll waits for the picture's reply,
        // whose imageurl ends in .jpg.
        waitFor(() -> answer[0].imageurl.endsWith(".jpg"));
    }

    @Test
    public void compressorRules() throws Exception {
        String small = video("small.mp4", 30, 1280, 720, MediaFormat.MIMETYPE_VIDEO_AVC);
        // At 30 MiB the path comes back unchanged with status 0. The 31 MiB files below are the
        // ones that get written to tempCompress.
        assertEquals(small, compress(small));
        assertEquals("0", result[1]);
        String faceu = video("faceu_1.mp4", 31, 1280, 720, MediaFormat.MIMETYPE_VIDEO_AVC);
        // A 31 MiB file named faceu_1.mp4 still comes back unchanged.
        assertEquals(faceu, compress(faceu));

        String hd = video("hd.mp4", 31, 1280, 720, MediaFormat.MIMETYPE_VIDEO_AVC);
        assertEquals(StorageUtil.getRootDir() + "/tempCompress/hd.mp4", compress(hd));
        assertEquals("1", result[1]);
        // For 1280x720 the requested size is 640x368. Half the width is 640 and half the height
        // would be 360, but the requested height is 368.
        assertEquals("640x368", askedSize());
        // A second call on the same file returns the same output path with status 0 instead of 1.
        assertEquals(StorageUtil.getRootDir() + "/tempCompress/hd.mp4", compress(hd));
        assertEquals("0", result[1]);

        compress(video("sd.mp4", 31, 800, 600, MediaFormat.MIMETYPE_VIDEO_AVC));
        // 800x600 is requested at exactly half size, 400x300. A 400x300 source is requested at its
        // own size.
        assertEquals("400x300", askedSize());
        compress(video("low.mp4", 31, 400, 300, MediaFormat.MIMETYPE_VIDEO_AVC));
        assertEquals("400x300", askedSize());
        String odd = video("odd.mp4", 31, 1000, 700, MediaFormat.MIMETYPE_VIDEO_AVC);
        // A 1000x700 file of the same size comes back as the original path.
        assertEquals(odd, compress(odd));
        String hevc = video("hevc.mp4", 31, 1280, 720, MediaFormat.MIMETYPE_VIDEO_HEVC);
        assertEquals(hevc, compress(hevc));
        // An HEVC video is returned unchanged with status 200.
        assertEquals("200", result[1]);

        SharedPrefs.putBoolean("VIDEO_COMPRESS", false);
        String off = video("off.mp4", 31, 1280, 720, MediaFormat.MIMETYPE_VIDEO_AVC);
        assertEquals(off, compress(off));
        // With the VIDEO_COMPRESS preference set to false, a file that would otherwise be
        // compressed comes back unchanged with status 0.
        assertEquals("0", result[1]);
    }

    private Map<String, String> lastAdEvent() {
        List<MobclickAgent.Event> events = MobclickAgent.getRecordedEvents();
        // Scans from the newest event backwards and returns the attributes of the first
        // ad_data_analysis event recorded at or after start, or null if there is none.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).id.equals("ad_data_analysis") && events.get(i).time >= start) {
                return events.get(i).attributes;
            }
        }
        return null;
    }

    @Test
    public void splashAndItsClickAreReported() throws Exception {
        // The first boot-image row is changed before WelcomeActivity is built, so the splash ad
        // links to this url.
        JsonObject boot = ApiServer.start().table("bootimgs").get(0).getAsJsonObject();
        boot.addProperty("url", "http://127.0.0.1/ad-page");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> lastAdEvent() != null);
        // Showing the splash is reported with position 2, action 0 and size 480*640.
        assertEquals("2", lastAdEvent().get("ad_position"));
        assertEquals("0", lastAdEvent().get("ad_action"));
        assertEquals("480*640", lastAdEvent().get("ad_size"));

        ((ImageView) welcome.findViewById(R.id.remote_ad)).performClick();
        Intent ad = nextIntent(welcome);
        assertEquals("http://127.0.0.1/ad-page", ad.getStringExtra("weburl"));
        // The click report is checked only after the ad page has been set up and destroyed.
        Robolectric.buildActivity(WebviewAct.class, ad).setup().destroy();
        assertEquals("1", lastAdEvent().get("ad_action"));
        assertEquals("1", lastAdEvent().get("ad_id"));
    }

    @Test
    public void feedAndTopicAdsAreReportedByKind() {
        // A feed ad reported with id 12 is recorded with ad_type 2.
        AdAnalysisManager.postClassExposuredFeedAd(RuntimeEnvironment.getApplication(), 12, "http://127.0.0.1/feed");
        assertEquals("2", lastAdEvent().get("ad_type"));
        assertEquals("12", lastAdEvent().get("ad_id"));
        HotTopicAd topic = new HotTopicAd();
        topic.id = 5;
        AdAnalysisManager.postExposureTopicAd(RuntimeEnvironment.getApplication(), topic, 6, 2);
        assertEquals("5", lastAdEvent().get("ad_type"));
        // With the arguments 6 and 2, the topic ad is recorded with ad_type 5 and size 100*74.
        assertEquals("100*74", lastAdEvent().get("ad_size"));
        Map<String, String> before = lastAdEvent();
        AdAnalysisManager.postExposureTopicAd(RuntimeEnvironment.getApplication(), topic, 2, 1);
        // With the arguments 2 and 1, nothing new is recorded, so lastAdEvent returns the very
        // same map object.
        assertSame(before, lastAdEvent());
    }

    @Test
    public void pinyinUpperCasesEveryReading() {
        // Each Chinese character becomes its upper-case reading followed by the character itself.
        // A Latin letter stays as it is, and null gives the empty string.
        assertEquals("ZENG曾LE乐", PinyinUtils.toPinyin("曾乐"));
        assertEquals("SHAN单A", PinyinUtils.toPinyin("单A"));
        assertEquals("AN安AN安", PinyinUtils.toPinyin("安安"));
        assertEquals("", PinyinUtils.toPinyin(null));
    }
}
