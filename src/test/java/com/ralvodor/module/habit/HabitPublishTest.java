/*
 * Robolectric tests post a habit check-in from HabitPublishActivity, opened with the extras the
 * habit card sends: checkin id, baby name, task name, community name, plate id and an optional
 * picture path. A post without pictures reaches the server's class_timelines with no service
 * started by the test. With pictures, the screen hands a ChatdetailPublish to PublishService,
 * which the tests start by hand; it uploads the pictures before posting. setUp zeroes
 * FastClickUtil's last click time, and tap advances the clock, so each tap counts as a new one.
 */
package com.ralvodor.module.habit;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.media.MediaTestKit;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.habit.activity.HabitPublishActivity;
import com.ralvodor.publish.PublishService;
import com.ralvodor.util.FastClickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

import static com.ralvodor.module.habit.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Posting a habit check-in (HabitPublishActivity), opened as the habit card's "post to class" opens it. */
@RunWith(RobolectricTestRunner.class)
public class HabitPublishTest {
    /**
     * Kept from signedIn; tests look up posted timelines and uploads in its tables.
     */
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestScreens.signedIn();
        app = RuntimeEnvironment.getApplication();
        // FastClickUtil keeps the last click time in a static field that outlives a test;
        // reflection zeroes it so the first tap of a test is never taken as a quick repeat.
        // setLong with a null target works only because the field is static.
        Field last = FastClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @After
    public void tearDown() {
        TestScreens.closeAll();
    }

    /**
     * Passing null as image opens the screen with no picture; a path puts that picture in the
     * media grid.
     */
    private static HabitPublishActivity open(String image) {
        return TestScreens.open(HabitPublishActivity.class, new Intent()
                .putExtra("checkinid", "11").putExtra("BABY_NAME", "乐乐").putExtra("HABIT_TASK_NAME", "早睡早起")
                .putExtra("COMMUNITY", "早睡早起").putExtra("plate_id", "31").putExtra("image", image));
    }

    /** A tap, the next one counting as a new tap. */
    private static void tap(HabitPublishActivity publish, int id) {
        publish.findViewById(id).performClick();
        // Idling 600 ms of looper time runs any delayed work the tap posted and moves the clock on
        // before the next tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void emptyTextPostsTheHintToTheClassAndTheCommunity() throws Exception {
        HabitPublishActivity publish = open(null);
        EditText edit = publish.findViewById(R.id.edit_content);
        // The hint is built from the baby's name and the task name.
        assertEquals("乐乐今天完成了早睡早起，说点什么吧…", edit.getHint().toString());
        // With the text left empty, the hint itself is posted as the content.
        tap(publish, R.id.btn_commit);
        waitFor(publish::isFinishing);
        assertEquals(app.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
        JsonObject post = server.find("class_timelines", "content", "乐乐今天完成了早睡早起，说点什么吧…");
        assertEquals("乐乐今天完成了早睡早起，说点什么吧…", post.get("content").getAsString());
        assertEquals("11", post.get("checkinid").getAsString());
        // The plate id comes from plate_id and the tag from the COMMUNITY extra, so with the
        // community left on, both go with the post.
        assertEquals("31", post.get("plateid").getAsString());
        assertEquals("早睡早起", post.get("tag").getAsString());
    }

    @Test
    public void communityOffLeavesThePlateOutAndPicturesGoToThePublishService() throws Exception {
        // An 8 by 8 picture written locally stands for the habit card passed in as image.
        String card = MediaTestKit.localPicture(8, 8);
        HabitPublishActivity publish = open(card);
        GridView media = publish.findViewById(R.id.gv_media);
        // The grid shows one cell per picture plus one more; the picking test shows two picks
        // giving three cells.
        assertEquals(2, media.getAdapter().getCount());
        // Tapping this icon turns the community off, so neither plate id nor tag is sent.
        tap(publish, R.id.img_icon);
        ((EditText) publish.findViewById(R.id.edit_content)).setText("今晚八点半就睡着了");
        tap(publish, R.id.btn_commit);
        // A post with pictures goes to PublishService instead of straight to the server.
        Intent service = startedPublishService(app);
        ChatdetailPublish post = service.getParcelableExtra("chatdetailPublish");
        assertEquals("今晚八点半就睡着了", post.pContent);
        assertEquals(card, post.images.get(0).path);
        assertNull(post.plate_id);
        assertNull(post.community_tag);
        // The screen finishes as soon as it has handed the post to the service.
        assertEquals(true, publish.isFinishing());
    }

    /** The intent of the publish service the screen started. */
    static Intent startedPublishService(Application app) {
        // getNextStartedService removes each intent it returns, so the loop steps past other
        // services in start order; if PublishService was never started, the result runs out to
        // null and getComponent throws, failing the test.
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        while (!PublishService.class.getName().equals(service.getComponent().getClassName())) {
            service = Shadows.shadowOf(app).getNextStartedService(); // the push service starts with each screen
        }
        return service;
    }

    @Test
    public void pickedPicturesAreUploadedAndPostedWithTheirAddresses() throws Exception {
        HabitPublishActivity publish = open(null);
        // The storage permission must be granted before the add cell is tapped, or no picker opens
        // (see the permission test).
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(publish, R.id.rel_item);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(MediaTestKit.localPicture(8, 8)));
        picked.add(new Image(MediaTestKit.localPicture(8, 8)));
        // The picker's result code RESULT_SELECTED and its selectImages list are what the screen
        // reads as the chosen pictures.
        Shadows.shadowOf(publish).receiveResult(pick.intent, MediaSelectActivity.RESULT_SELECTED,
                new Intent().putParcelableArrayListExtra("selectImages", picked));
        ((EditText) publish.findViewById(R.id.edit_content)).setText("自己刷牙了");
        tap(publish, R.id.btn_commit);
        assertTrue(publish.isFinishing());
        // Robolectric starts no service by itself: it is run as Android runs the intent
        Robolectric.buildService(PublishService.class, startedPublishService(app)).create().startCommand(0, 1);
        waitFor(() -> server.find("class_timelines", "content", "自己刷牙了") != null);
        JsonObject post = server.find("class_timelines", "content", "自己刷牙了");
        assertEquals("11", post.get("checkinid").getAsString());
        assertEquals("31", post.get("plateid").getAsString());
        // Both picked pictures were uploaded before posting, so vpics holds two addresses.
        assertEquals(2, post.getAsJsonArray("vpics").size());
        for (int i = 0; i < 2; i++) { // the addresses the uploads answered, sent as pictures
            // Each posted address must match an uploads row of type image.
            assertEquals("image", server.find("uploads", "imageurl", post.getAsJsonArray("vpics").get(i).getAsString()).get("type").getAsString());
        }
    }

    @Test
    public void picturesArePickedOnlyWithTheStoragePermission() throws Exception {
        HabitPublishActivity publish = open(null);
        GridView media = publish.findViewById(R.id.gv_media);
        // When the permission is denied, the tap shows a toast and starts no picker.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(publish, R.id.rel_item);
        assertEquals("您没有允许该应用使用读取存储卡的权限", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(publish).peekNextStartedActivityForResult());

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(publish, R.id.rel_item);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MediaSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is asked to allow at most 50 pictures.
        assertEquals(50, pick.intent.getIntExtra("select_image_max", 0));
        ArrayList<Image> picked = new ArrayList<>();
        // The paths are never written; the grid count does not depend on the files existing.
        picked.add(new Image(new File(app.getCacheDir(), "a.png").getPath()));
        picked.add(new Image(new File(app.getCacheDir(), "b.png").getPath()));
        Shadows.shadowOf(publish).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("selectImages", picked));
        // Two picks plus the extra cell make three; picking does not close the screen.
        assertEquals(3, media.getAdapter().getCount());
        assertFalse(publish.isFinishing());
    }
}
