/*
 * These Robolectric tests drive the picture viewer against the local ApiServer using the
 * MediaTestKit helpers. One path opens the viewer by clicking a row in the baby's album. The other
 * builds it directly from a one-picture post intent. Each test starts from a fresh sign-in, and
 * afterwards the static ClassLifePresenter.currentClass is cleared. Results from the server arrive
 * on real threads, so any assertion on them is polled through waitFor rather than checked once.
 */
package com.ralvodor.media;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.ralvodor.R;
import com.ralvodor.activity.BabyMemoryAty;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.activity.ClassChatDetailActivity;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.util.StorageUtil;
import com.ralvodor.v3.present.ClassLifePresenter;
import com.imageloader.ImageFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.media.MediaTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The picture viewer, opened from the baby's album the way the Me tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class BigImageActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that deletes and additions made by an earlier test are not
        // seen by a later one.
        signedIn();
    }

    @After
    public void tearDown() {
        // The field is static, so a class chosen in one test would otherwise remain set for the
        // next.
        ClassLifePresenter.currentClass = null;
    }

    /**
     * Kept in a field so a test can read the album's rows after the viewer has changed its data.
     */
    private BabyMemoryAty album;

    private BigImageActivity openAlbumMemory(int row) throws Exception {
        album = openAlbum();
        // Row index 1 is the album's second memory. The picture titles below show that it holds
        // three pictures.
        clickRow(album, row);
        // next waits until the album has started an activity, checks that the target is
        // BigImageActivity, and builds it through setup.
        return next(album, BigImageActivity.class);
    }

    @Test
    public void browseThenDeleteShowsThePictureThatMovedUp() throws Exception {
        BigImageActivity viewer = openAlbumMemory(1);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.hackyViewPager);
        // The title reads position/count, so 1/3 is the first of three pictures.
        assertEquals("1/3", text(viewer.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("草地上的野餐", text(viewer.getWindow().getDecorView(), R.id.text_content));
        viewer.findViewById(R.id.text_more_btn).performClick();
        clickInLatestDialog(viewer.getString(R.string.bigimage_todetail));
        ClassChatDetailActivity post = next(viewer, ClassChatDetailActivity.class);
        // The post detail fills its text after a server reply, so the check is polled.
        waitFor(() -> "周末去公园放风筝啦".equals(text(post.getWindow().getDecorView(), R.id.textContent)));
        pager.setCurrentItem(1);
        // The title changes only after the page change settles, so it is polled. The second
        // picture has no caption.
        waitFor(() -> "2/3".equals(text(viewer.getWindow().getDecorView(), R.id.txt_title)));
        assertEquals("", text(viewer.getWindow().getDecorView(), R.id.text_content));

        viewer.findViewById(R.id.text_more_btn).performClick();
        // Deletes the picture on page 1. The count drops from 3 to 2 and the former third picture
        // moves into index 1, so the title becomes 2/2 while getCurrentItem stays 1.
        clickInLatestDialog(viewer.getString(R.string.delete));
        waitFor(() -> "2/2".equals(text(viewer.getWindow().getDecorView(), R.id.txt_title)));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("放风筝", text(viewer.getWindow().getDecorView(), R.id.text_content));
        assertEquals(viewer.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // The album row's subtitle now counts 2 pictures, which shows that the delete also reached
        // the album list.
        waitFor(() -> rowText(album, 1, R.id.text2).equals("2024-04-28 · 2张"));
        // the picture that moved up keeps its own post
        viewer.findViewById(R.id.text_more_btn).performClick();
        clickInLatestDialog(viewer.getString(R.string.bigimage_todetail));
        // Only the component of the started intent is checked here; the detail screen is not
        // built.
        assertEquals(ClassChatDetailActivity.class.getName(), nextIntent(viewer).getComponent().getClassName());
    }

    @Test
    public void aDeleteAnsweredAfterTheViewerClosedStillUpdatesTheAlbum() throws Exception {
        album = openAlbum();
        clickRow(album, 1);
        // The viewer is built by hand instead of with next so that the test keeps its controller
        // and can destroy it.
        ActivityController<BigImageActivity> closed = Robolectric.buildActivity(BigImageActivity.class, nextIntent(album)).setup();
        ((ViewPager) closed.get().findViewById(R.id.hackyViewPager)).setCurrentItem(1);
        closed.get().findViewById(R.id.text_more_btn).performClick();
        clickInLatestDialog(closed.get().getString(R.string.delete));
        // The viewer is torn down right after the delete is requested. The album row must still
        // update once the reply comes.
        closed.pause().stop().destroy();
        waitFor(() -> rowText(album, 1, R.id.text2).equals("2024-04-28 · 2张"));
    }

    /** A picture of a class post, opened as ClassLifeImagesHolder opens it. */
    private BigImageActivity openPostPicture(String url) {
        // The pics list holds one url, so position 0 is the only page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class)
                .putExtra("babyId", "201").putExtra("pics", new ArrayList<>(Arrays.asList(url)))
                .putExtra("position", 0).putExtra("rid", "101").putExtra("isClassChatList", true);
        return Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
    }

    @Test
    public void addToAlbumThenOriginalWithProgressThenSaveToGallery() throws Exception {
        String url = "http://127.0.0.1:" + ApiServer.PORT + "/files/album2.png";
        BigImageActivity viewer = openPostPicture(url);
        // The click is repeated on each poll until the success toast is the latest one. Because of
        // the && and performClick returning true only when a click listener ran, the poll also
        // waits for a listener to be set.
        waitFor(() -> viewer.findViewById(R.id.text_add_btn).performClick()
                && viewer.getString(R.string.bigimage_addpic_success).equals(ShadowToast.getTextOfLatestToast()));

        TextView original = (TextView) viewer.findViewById(R.id.btn_see_original);
        waitFor(() -> original.getVisibility() == View.VISIBLE);
        original.performClick();
        // After the click, the button is hidden when loading ends and keeps its last progress
        // text, 100%.
        waitFor(() -> original.getVisibility() == View.GONE);
        assertEquals("100%", original.getText().toString());
        // The full-size file is now in ImageFetcher's cache under this url.
        assertTrue(ImageFetcher.getCacheFile(url).exists());
        // with the original on disk, a viewer opened later can add it too
        ShadowToast.reset();
        BigImageActivity later = openPostPicture(url);
        waitFor(() -> later.findViewById(R.id.text_add_btn).performClick()
                && later.getString(R.string.bigimage_addpic_success).equals(ShadowToast.getTextOfLatestToast()));

        viewer.findViewById(R.id.btn_top_more).performClick();
        clickInLatestDialog(viewer.getString(R.string.bigimage_download));
        // The download is saved in the camera folder as getImgKey(url) followed by .jpg.
        File saved = new File(StorageUtil.getCameraDir(), BigImageActivity.getImgKey(url) + ".jpg");
        waitFor(saved::exists);
        waitFor(() -> viewer.getString(R.string.bigimage_save_success, "/sdcard/DCIM/Camera/").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addingNeedsSignIn() throws Exception {
        SharedPrefs.putBoolean("hasLogin", false);
        BigImageActivity viewer = openPostPicture("http://127.0.0.1:" + ApiServer.PORT + "/files/album1.png");
        viewer.findViewById(R.id.text_add_btn).performClick();
        // With hasLogin set to false, the add button sends the user to sign-in instead of adding
        // the picture.
        assertEquals(LoginActivity.class.getName(), nextIntent(viewer).getComponent().getClassName());
    }
}
