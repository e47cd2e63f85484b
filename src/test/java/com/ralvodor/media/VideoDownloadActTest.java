/*
 * Drives the video screen under Robolectric and checks what it leaves on disk and which intents it
 * starts. The first test reaches the screen through an album row and the big-image viewer. The
 * second builds the screen straight from a post bean. setUp runs before each test, signs in and
 * grants storage permissions. The first test hands the video screen's result back to the viewer
 * itself. The second test prepares the server file and a leftover temp file, so both the failure
 * and the retry depend on steps taken inside the test.
 */
package com.ralvodor.media;

import android.Manifest;
import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.activity.BabyMemoryAty;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.activity.VideoDownloadAct;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.util.StorageUtil;
import com.ralvodor.videoplayer.BabyVideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.ApiServer;

import static com.ralvodor.media.MediaTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The video screen: download, play, retry, save, add, delete, share, another player. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadActTest {

    @Before
    public void setUp() throws Exception {
        // Signs in before the grant so each test starts with an account, and grants storage access
        // so the screen can read and write the video and cache directories checked below.
        signedIn();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void albumVideoDownloadsAndPlaysAndItsDeleteClosesTheViewer() throws Exception {
        BabyMemoryAty album = openAlbum();
        clickRow(album, 0);
        BigImageActivity viewer = next(album, BigImageActivity.class);
        // The test polls until the icon view exists, so the click on the next line never hits
        // null.
        waitFor(() -> viewer.findViewById(R.id.ly_video_icon) != null);
        viewer.findViewById(R.id.ly_video_icon).performClick();
        // The viewer started the video screen for a result. The recorded intent is used to build
        // that screen here, and is passed again to receiveResult at the end.
        ShadowActivity.IntentForResult forResult = Shadows.shadowOf(viewer).getNextStartedActivityForResult();
        // Robolectric only records the start request. setup() builds the activity and takes it
        // through create, start and resume.
        VideoDownloadAct video = Robolectric.buildActivity(VideoDownloadAct.class, forResult.intent).setup().get();

        // Once the file is in place, the screen starts the player and passes the file's path in
        // the pathVideo extra.
        Intent play = nextIntent(video);
        assertEquals(BabyVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        File file = new File(play.getStringExtra("pathVideo"));
        assertTrue(file.getPath(), file.getPath().startsWith(StorageUtil.getVideoDir()));
        // The file must be 4096 bytes long, so a partial download or a leftover temp file fails
        // here.
        assertEquals(4096, file.length());
        // A second tap on the viewer's icon must pass the same local path. The viewer therefore
        // uses the downloaded file rather than starting the download screen again.
        viewer.findViewById(R.id.ly_video_icon).performClick();
        assertEquals(file.getPath(), nextIntent(viewer).getStringExtra("pathVideo"));

        // Delete is picked from the dialog that the more button opens, and the screen then
        // finishes itself.
        video.findViewById(R.id.text_more_btn).performClick();
        clickInLatestDialog(video.getString(R.string.delete));
        waitFor(video::isFinishing);
        // Activities built separately do not pass results to each other, so the result code and
        // intent are delivered to the viewer here. The viewer must finish after receiving them.
        Shadows.shadowOf(viewer).receiveResult(forResult.intent, Shadows.shadowOf(video).getResultCode(),
                Shadows.shadowOf(video).getResultIntent());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void failedDownloadDropsItsTempFileAndRetrySavesAddsSharesAndPlaysElsewhere() throws Exception {
        shareAppsInstalled();
        ClassChatDetailBean post = new ClassChatDetailBean();
        post.timelineid = "101";
        post.unique_id = "/t101";
        post.video_status = "3";
        post.video_url = "http://127.0.0.1:" + ApiServer.PORT + "/files/uploads/retry-video-clip-01.mp4";
        // A 10-byte file at the temp name the screen uses for this URL. The failed download must
        // remove it.
        File temp = new File(StorageUtil.getVideoDir(), "ry-video-clip-01.mp4.temp");
        Files.write(temp.toPath(), new byte[10]);
        // The file served under /files/uploads is deleted so the first request fails. Copying it
        // back later makes the retry succeed.
        new File("target/uploads").mkdirs();
        new File("target/uploads/retry-video-clip-01.mp4").delete();
        Intent intent = new Intent().putExtra("bean", post).putExtra("from", 1).putExtra("babyId", "201");
        VideoDownloadAct video = Robolectric.buildActivity(VideoDownloadAct.class, intent).setup().get();

        // The failure toast is what the test waits for. By the time it shows, the temp file must
        // be gone.
        waitFor(() -> video.getString(R.string.VideoDownloadAct_loadvideo_failed1).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(temp.exists());
        Files.copy(Paths.get("stubs/server/files/video1.mp4"), Paths.get("target/uploads/retry-video-clip-01.mp4"));
        // text_refresh retries the download. The file now exists, so the player starts.
        video.findViewById(R.id.text_refresh).performClick();
        assertEquals(BabyVideoPlayActivity.class.getName(), nextIntent(video).getComponent().getClassName());

        video.findViewById(R.id.text_more_btn).performClick();
        clickInLatestDialog(video.getString(R.string.bigimage_download));
        waitFor(() -> video.getString(R.string.VideoDownloadAct_downloadvideo_success).equals(ShadowToast.getTextOfLatestToast()));
        // Saving puts a copy in StorageUtil's cache directory, under the temp file's name without
        // the .temp suffix.
        assertTrue(new File(StorageUtil.getCacheDir(), "ry-video-clip-01.mp4").exists());

        video.findViewById(R.id.text_add_btn).performClick();
        waitFor(() -> video.getString(R.string.bigimage_addvideo_success).equals(ShadowToast.getTextOfLatestToast()));

        video.findViewById(R.id.text_more_btn).performClick();
        clickInLatestDialog(video.getString(R.string.other_playvideo_native));
        Intent other = nextIntent(video);
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("video/*", other.getType());

        video.findViewById(R.id.text_share_btn).performClick();
        // The shared text must hold a link under share/timeline/class/ built from the post's
        // unique_id, here /t101.
        shareTo("QQ");
        Intent sent = nextIntent(video);
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("share/timeline/class/t101?"));
    }
}
