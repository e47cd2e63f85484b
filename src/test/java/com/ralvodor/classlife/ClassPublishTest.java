/*
 * Drives the class tab's publish flow under Robolectric against the in-process ApiServer. Each
 * test opens the class tab, waits for its first page of ten posts, picks an option from the
 * publish menu and follows the screen that option starts. Text posts are sent from
 * PublishInClassActivity itself. Picture and video posts go through MediaSelectActivity and then a
 * PublishService that the test builds and starts by hand from the started-service queue. Results
 * are checked first in the server's tables and then at the top of the tab's reloaded timeline;
 * setUp must sign in and grant storage access before any screen opens.
 */
package com.ralvodor.classlife;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.activity.PublishInClassActivity;
import com.ralvodor.bean.Image;
import com.ralvodor.media.MediaTestKit;
import com.ralvodor.mediathum.MediaPickerUtil;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.publish.PublishService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import server.ApiServer;

import static com.ralvodor.classlife.ClassKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Publishing into the class: the publish menu, the publish screen's text rules, pictures, drafts. */
@RunWith(RobolectricTestRunner.class)
public class ClassPublishTest {
    /**
     * The server that signedIn hands back; tests read and edit its tables (class_checkins,
     * class_timelines, uploads) to steer and check what the app sends.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // signedIn comes from the static ClassKit import; its server is kept so tests can look up
        // and change records.
        server = signedIn();
        // Storage read and write are granted up front so the picker and the upload can read local
        // picture and video files without a permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // As an @After method this runs after every test, whether it passed or failed.
        closeAll();
    }

    /** The class tab's publish button, then the menu's option; the screen it opened. */
    private static Intent publishMenu(ClassGuideFragmentAty main, int option) {
        // The publish button sits in the list's header, so the list is brought back to its top and
        // laid out again before the button is looked up and clicked.
        list(main).getRecyclerView().scrollToPosition(0);
        layout(main);
        main.findViewById(R.id.classchat_header_publish).performClick();
        // option is the string resource of the menu entry to pick, e.g. R.string.draft_create_text
        // for text or R.string.draft_create_photo for pictures.
        clickInDialog(option);
        // Callers get the next activity the class tab started, to assert on its class and to open
        // it.
        return started(main);
    }

    @Test
    public void aTextPostShowsInTheClass() throws Exception {
        ClassGuideFragmentAty main = classTab();
        // Ten posts mean the first page has loaded before the menu is used.
        waitFor(() -> posts(main).size() == 10);
        Intent publishing = publishMenu(main, R.string.draft_create_text);
        assertEquals(PublishInClassActivity.class.getName(), publishing.getComponent().getClassName());
        PublishInClassActivity publish = open(PublishInClassActivity.class, publishing);
        ((EditText) publish.findViewById(R.id.edit_content)).setText("周末亲子活动报名开始啦");
        // a post the class turns away keeps the screen open to send again
        JsonObject checkin = server.find("class_checkins", "checkinid", "11");
        // The real owner is kept so it can be put back after the turned-away attempt.
        JsonElement owner = checkin.get("memberid");
        // Giving checkin 11 another member makes the server refuse the post as coming from outside
        // the class.
        checkin.addProperty("memberid", "1002");
        later();
        publish.findViewById(R.id.btn_commit).performClick();
        // The refusal is recognised by its toast text; the screen must then stay open with the
        // text kept for another try.
        waitFor(() -> "你不在该班级".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());
        // With the owner back, the second press of the same button goes through.
        checkin.add("memberid", owner);
        later();
        publish.findViewById(R.id.btn_commit).performClick();
        // The screen finishes only once the server has taken the post.
        waitFor(publish::isFinishing);
        JsonObject post = server.find("class_timelines", "content", "周末亲子活动报名开始啦");
        // Checkin 11 is the class in view, and "1" is the style a text post is stored with.
        assertEquals("11", post.get("checkinid").getAsString());
        assertEquals("1", post.get("style").getAsString());
        // the class tab loads its timeline again, the new post first
        waitFor(() -> !posts(main).isEmpty() && post.get("timelineid").getAsString().equals(posts(main).get(0)));
    }

    @Test
    public void picturesPickedArePublishedInTheBackground() throws Exception {
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 10);
        // The photo option opens the picker first, not the publish screen.
        Intent picking = publishMenu(main, R.string.draft_create_photo);
        assertEquals(MediaSelectActivity.class.getName(), picking.getComponent().getClassName());
        // the picture the user ticks in the device's pictures
        publishPicked(picking, new Image(MediaTestKit.localPicture(8, 8)), "运动会的照片");
        // The upload happens in the service after the screen has closed, so the test waits on the
        // server's table instead of on any screen.
        waitFor(() -> server.find("class_timelines", "content", "运动会的照片") != null);
        JsonObject post = server.find("class_timelines", "content", "运动会的照片");
        // One picked picture gives one vpics entry, and its address lies under /files/uploads/, so
        // the file was uploaded before the post.
        assertEquals(1, post.getAsJsonArray("vpics").size());
        assertTrue(post.getAsJsonArray("vpics").get(0).getAsString().contains("/files/uploads/"));
        waitFor(() -> !posts(main).isEmpty() && post.get("timelineid").getAsString().equals(posts(main).get(0)));
    }

    /**
     * Ticks the file in the picker the menu opened, publishes it with the text, and runs the
     * publish service that starts (as Android does).
     */
    private static void publishPicked(Intent picking, Image picked, String text) {
        // The selection is set through MediaPickerUtil before the picker opens, so the picker
        // starts with this one item already chosen.
        MediaPickerUtil.setSelectedImages(Collections.singletonList(picked));
        MediaSelectActivity select = open(MediaSelectActivity.class, picking);
        // Committing in the picker starts the publish screen, which is then opened with that
        // intent.
        select.findViewById(R.id.btn_commit).performClick();
        PublishInClassActivity publish = open(PublishInClassActivity.class, started(select));
        ((EditText) publish.findViewById(R.id.edit_content)).setText(text);
        later();
        publish.findViewById(R.id.btn_commit).performClick();
        // With media the publish screen closes at once; sending is left to the service.
        assertTrue(publish.isFinishing());
        // Services started on the app are read back one by one; the loop stops at the first
        // PublishService start or at null when none are left.
        Intent background;
        do { // (the push service was started at the app's start)
            background = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (background != null && !PublishService.class.getName().equals(background.getComponent().getClassName()));
        assertTrue("publish service not started", background != null);
        // Robolectric does not run a started service by itself, so the service is built from the
        // same intent and onStartCommand is called by hand with flags 0 and start id 1.
        Service service = Robolectric.buildService(PublishService.class, background).create().get();
        service.onStartCommand(background, 0, 1);
    }

    @Test
    public void aPickedVideoIsUploadedAsAVideo() throws Exception {
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 10);
        Intent picking = publishMenu(main, R.string.draft_create_video);
        // The picked video is a temporary copy of the stub MP4, so the publish path reads a real
        // file.
        File video = File.createTempFile("picked", ".mp4");
        Files.copy(Paths.get("stubs/server/files/video1.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The Image carries the file's path and the "video" type, which the publish path must send
        // as a video upload.
        publishPicked(picking, new Image(null, false, video.getPath(), "video", true), "运动会的视频");
        waitFor(() -> server.find("class_timelines", "content", "运动会的视频") != null);
        // The post's video_url is looked up in the uploads table to check that the server filed it
        // with type "video".
        String url = server.find("class_timelines", "content", "运动会的视频").get("video_url").getAsString();
        assertEquals("video", server.find("uploads", "imageurl", url).get("type").getAsString());
    }

    @Test
    public void anUnsentPostIsKeptAndOfferedAgain() throws Exception {
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 10);
        PublishInClassActivity publish = open(PublishInClassActivity.class, publishMenu(main, R.string.draft_create_text));
        ((EditText) publish.findViewById(R.id.edit_content)).setText("明天记得带水杯");
        // Going back with text typed brings up the draft dialog, where the save option is taken.
        publish.onBackPressed();
        clickInDialog(R.string.draft_save);
        assertTrue(publish.isFinishing());
        close(publish);

        // the next time, the draft is offered; going on edits it
        later();
        // On the next use of the text option a dialog offers the kept draft; draft_edit reopens
        // the publish screen with it.
        main.findViewById(R.id.classchat_header_publish).performClick();
        clickInDialog(R.string.draft_create_text);
        clickInDialog(R.string.draft_edit);
        PublishInClassActivity again = open(PublishInClassActivity.class, started(main));
        // The field comes back holding the saved text.
        assertEquals("明天记得带水杯", ((EditText) again.findViewById(R.id.edit_content)).getText().toString());
    }
}
