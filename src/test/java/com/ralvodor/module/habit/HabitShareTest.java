/*
 * Robolectric tests with native graphics draw a habit's share card from a loaded detail of
 * template 11 and send it on. setUp gives WeChat a key and registers an activity in its package
 * that accepts ACTION_SEND of images and text, so sharing to WeChat can resolve. openShareMenu
 * taps the detail's commit button, checks the card dialog, then asks to share and waits for the
 * ShareMenuDialog. takePhoto plays the camera and crop screens by writing PNG files and feeding
 * back their results. The tests check that the saved card is posted to the class or shared to
 * WeChat without being drawn again, and that a new photo redraws the shared picture.
 */
package com.ralvodor.module.habit;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.module.habit.activity.HabitInfoDetailActivity;
import com.ralvodor.module.habit.activity.HabitPublishActivity;
import com.ralvodor.module.habit.view.ShareMenuDialog;
import com.ralvodor.publish.PublishService;
import com.ralvodor.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import eu.janmuller.android.simplecropimage.CropImage;
import server.ApiServer;

import static com.ralvodor.module.habit.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sharing a habit's card (HabitSharePanel, HabitSharePresenter, ShareMenuDialog) from its detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures drawn and read as at the program's start
public class HabitShareTest {
    /**
     * The loaded detail every test starts from, opened in setUp after WeChat is registered.
     */
    private HabitInfoDetailActivity detail;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestScreens.signedIn();
        // WeChat is installed, and the app has its key (manifest meta-data WX_APP_ID)
        com.umeng.socialize.PlatformConfig.setWeixin("wx-local", "local");
        // Adding the component lets the package manager resolve activities in the WeChat package.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity"));
        // The filter lets ACTION_SEND intents for images or plain text resolve to that activity.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity"), shareFilter());
        detail = HabitDetailTest.openDetail("11");
    }

    private static IntentFilter shareFilter() throws Exception {
        // Implicit intents resolve only to activities that list CATEGORY_DEFAULT, so the filter
        // needs it alongside the action.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        filter.addDataType("text/plain");
        return filter;
    }

    @After
    public void tearDown() {
        TestScreens.closeAll();
    }

    private ShareMenuDialog openShareMenu() throws Exception {
        detail.findViewById(R.id.btn_commit).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        // The card shows the same day count as the detail, two recorded days, and the baby's name
        // with the habit.
        assertEquals("已坚持2天", ((TextView) card.findViewById(R.id.tv_habit)).getText().toString());
        assertEquals("乐乐正在坚持早睡早起", ((TextView) card.findViewById(R.id.tv_habit_content)).getText().toString());
        card.findViewById(R.id.tv_habit_share_now).performClick();
        // The menu appears only after the card has been drawn, so the test waits for it instead of
        // reading the latest dialog at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareMenuDialog);
        return (ShareMenuDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cardIsSavedThenPostedToTheClassOrSharedToWeChat() throws Exception {
        ShareMenuDialog menu = openShareMenu();
        GridView targets = menu.findViewById(R.id.grid_share);
        // Item 0 posts to the class: it saves the card to a file and opens the publish screen with
        // its path and the habit's name, plate and checkin id.
        targets.performItemClick(null, 0, 0);
        Intent publish = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(HabitPublishActivity.class.getName(), publish.getComponent().getClassName());
        File card = new File(publish.getStringExtra("image"));
        assertTrue(card.length() > 0);
        assertEquals("早睡早起", publish.getStringExtra("HABIT_TASK_NAME"));
        assertEquals("31", publish.getStringExtra("plate_id"));
        assertEquals("11", publish.getStringExtra("checkinid"));

        // the saved card is shared again without drawing it anew
        assertTrue(openShareMenu() == menu);
        // The grid from the first menu is reused, which works because openShareMenu returned the
        // same dialog; item 1 sends the saved card file to the WeChat package for a result.
        targets.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult wechat = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, wechat.intent.getAction());
        assertEquals("com.tencent.mm", wechat.intent.getPackage());
        assertEquals(Uri.fromFile(card), wechat.intent.getParcelableExtra(Intent.EXTRA_STREAM));

        // 发布: the card goes with the check-in to the class timeline
        HabitPublishActivity posting = TestScreens.open(HabitPublishActivity.class, publish);
        // Looper time runs the new screen's posted and delayed work before the commit tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        posting.findViewById(R.id.btn_commit).performClick();
        // The card is a picture, so the post goes through PublishService, started here by hand.
        Robolectric.buildService(PublishService.class, HabitPublishTest.startedPublishService(RuntimeEnvironment.getApplication())).create().startCommand(0, 1);
        waitFor(() -> server.find("class_timelines", "content", "乐乐今天完成了早睡早起，说点什么吧…") != null);
        JsonObject post = server.find("class_timelines", "content", "乐乐今天完成了早睡早起，说点什么吧…");
        assertEquals("31", post.get("plateid").getAsString());
        // The card was uploaded before posting, so the post's picture address lies under the
        // server's uploads folder.
        assertTrue(post.getAsJsonArray("vpics").get(0).getAsString().contains("/files/uploads/"));
    }

    /** The camera's picture, cropped, then handed back as the crop screen would. */
    private void takePhoto(int color) throws Exception {
        // The card dialog opened by the detail's commit button must be the latest dialog when this
        // runs.
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.tv_habit_share_photo).performClick();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names the file it expects to be written; the test writes the picture
        // there before reporting success.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), color);
        // A camera that writes to EXTRA_OUTPUT returns no data, so null is passed as the result.
        Shadows.shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // The color is part of the name, so two photos give two files; 0xFFFF0000 as an int is
        // -65536, giving cropped--65536.png.
        File cropped = new File(StorageUtil.getDir("CropImage"), "cropped-" + color + ".png");
        writePicture(cropped, color);
        // The crop screen answers with the cropped file's Uri as the result data.
        Shadows.shadowOf(detail).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
    }

    private static void writePicture(File file, int color) throws Exception {
        // A 40 by 40 picture filled with one color; PNG is lossless, so the quality of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The parent folders may not exist yet, so they are made before the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void photoCardIsSharedAndANewPhotoMakesANewPicture() throws Exception {
        detail.findViewById(R.id.btn_commit).performClick();
        takePhoto(0xFFFF0000);
        Dialog photo = ShadowDialog.getLatestDialog();
        ImageView image = photo.findViewById(R.id.image);
        assertNotNull(image.getDrawable());
        photo.findViewById(R.id.share_wx).performClick();
        // The shared file is written asynchronously, so the test waits until the share intent has
        // started.
        waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivityForResult() != null);
        Uri first = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_STREAM);
        File shared = new File(first.getPath());
        long written = shared.lastModified();
        assertTrue(shared.length() > 0);
        android.view.View photoCard = detail.findViewById(R.id.rel_share_qrcode_photo);
        // After this share, the photo card view holds TRUE under habit_close; the second photo
        // sets it to FALSE before that share.
        assertEquals(Boolean.TRUE, photoCard.getTag(R.id.habit_close));

        // a second photo: the card is drawn again before it is shared
        detail.findViewById(R.id.btn_commit).performClick();
        takePhoto(0xFF0000FF);
        assertEquals(Boolean.FALSE, photoCard.getTag(R.id.habit_close));
        // File modification times can have a resolution of one second, so waiting over a second
        // lets a rewrite of the same file show a later time.
        Thread.sleep(1100);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_circle).performClick();
        waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivityForResult() != null);
        // The second share rewrote the same file, so its modification time is later than after the
        // first share.
        assertTrue(shared.lastModified() > written);
    }
}
