/*
 * Drives the quick-letter screens against the ApiServer data, opened through TestScreens as if the
 * picker had returned. Text is written in KuaixinEditContentActivity, and its result is passed
 * back to the editor by hand. The editor then sends the letter, and the test reads the stored
 * letter from the kuaixins table. Other tests cover the picture uploads, a chosen video, the
 * empty-send toast, and the 5000-character text limit with its confirm-on-back dialog.
 */
package com.ralvodor.module.kuaixin;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.VideoSelectEvent;
import com.ralvodor.media.MediaTestKit;
import com.ralvodor.module.habit.TestScreens;
import com.ralvodor.view.dialog.ConfirmDialog2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import server.ApiServer;

import static com.ralvodor.module.habit.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A quick letter to a class group (KuaixinEditActivity, its presenter and the text editor). */
@RunWith(RobolectricTestRunner.class)
public class KuaixinTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // TestScreens.signedIn signs in and returns the server whose tables the tests read.
        // closeAll in tearDown ends the screens each test opened.
        server = TestScreens.signedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestScreens.closeAll();
    }

    /** Opened as the picker opened from the publish menu opens it when done, with what was picked. */
    private static KuaixinEditActivity openEditor(ArrayList<Image> picked) {
        // This publish bean is where the stored letter's classid "901" and checkinid "11" come
        // from. Its groupid "g77" comes from the field set next.
        KuaixinPublishBean group = KuaixinPublishBean.build("801", "11", "901", "阳光幼儿园", "小一班");
        group.groupId = "g77";
        // A null picked list opens the editor with no media.
        return TestScreens.open(KuaixinEditActivity.class, new Intent()
                .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, group).putParcelableArrayListExtra("selectImages", picked));
    }

    @Test
    public void writtenTextIsSentToTheGroup() throws Exception {
        KuaixinEditActivity editor = openEditor(null);
        assertEquals("小一班", ((TextView) editor.findViewById(R.id.title_bar_center_text)).getText().toString());
        // Tapping the text area starts the text editor for a result. That result is later fed back
        // with the child's own result code and intent.
        editor.findViewById(R.id.text_content).performClick();
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        KuaixinEditContentActivity text = TestScreens.open(KuaixinEditContentActivity.class, edit.intent);
        ((EditText) text.findViewById(R.id.edit)).setText("明天上午亲子运动会，请穿运动鞋");
        text.findViewById(R.id.btn_commit).performClick();
        assertTrue(text.isFinishing());
        Shadows.shadowOf(editor).receiveResult(edit.intent, Shadows.shadowOf(text).getResultCode(),
                Shadows.shadowOf(text).getResultIntent());
        assertEquals("明天上午亲子运动会，请穿运动鞋",
                ((TextView) editor.findViewById(R.id.text_content)).getText().toString());

        editor.findViewById(R.id.btn_commit).performClick();
        // Sending goes over the network, so the test waits for the editor to finish before reading
        // the stored letter.
        waitFor(editor::isFinishing);
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        JsonObject letter = server.table("kuaixins").get(0).getAsJsonObject();
        assertEquals("明天上午亲子运动会，请穿运动鞋", letter.get("content").getAsString());
        assertEquals("g77", letter.get("groupid").getAsString());
        assertEquals("901", letter.get("classid").getAsString());
        assertEquals("11", letter.get("checkinid").getAsString());
    }

    @Test
    public void pickedPicturesAreUploadedAndTheLetterCarriesTheirAddresses() throws Exception {
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(MediaTestKit.localPicture(8, 8)));
        picked.add(new Image(MediaTestKit.localPicture(8, 8)));
        KuaixinEditActivity editor = openEditor(picked);
        // The grid shows two picked pictures plus one add cell, which makes 3.
        assertEquals(3, ((GridView) editor.findViewById(R.id.gridView)).getAdapter().getCount());
        editor.findViewById(R.id.btn_commit).performClick();
        waitFor(editor::isFinishing);
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        JsonObject letter = server.table("kuaixins").get(0).getAsJsonObject();
        assertEquals("g77", letter.get("groupid").getAsString());
        // The letter stores its picture addresses joined by commas, one for each uploaded picture.
        String[] pics = letter.get("pics").getAsString().split(",");
        assertEquals(2, pics.length);
        for (String pic : pics) { // the addresses the uploads answered, sent as pictures
            // Each address must be found in the uploads table with type "image".
            assertEquals("image", server.find("uploads", "imageurl", pic).get("type").getAsString());
        }
    }

    @Test
    public void aChosenVideoJoinsTheLetterAndNothingEmptyIsSent() {
        KuaixinEditActivity editor = openEditor(null);
        // An empty letter is refused with the kuaixin_empty toast, without waiting for anything.
        editor.findViewById(R.id.btn_commit).performClick();
        assertEquals(app.getString(R.string.kuaixin_empty), ShadowToast.getTextOfLatestToast());
        // A video chosen elsewhere reaches the editor as a VideoSelectEvent on the app's EventBus.
        EventBus.post(new VideoSelectEvent(app.getCacheDir() + "/clip.mp4"));
        GridView media = editor.findViewById(R.id.gridView);
        assertEquals(2, media.getAdapter().getCount()); // the video and the add cell
    }

    @Test
    public void textStopsAt5000AndIsDroppedOnlyAfterConfirming() {
        KuaixinEditContentActivity text = TestScreens.open(KuaixinEditContentActivity.class,
                new Intent().putExtra("content", ""));
        EditText edit = text.findViewById(R.id.edit);
        // The text is 5001 characters, one over the limit. The field keeps 5000 and shows the
        // limit tip as a toast.
        char[] long_ = new char[5001];
        Arrays.fill(long_, '字');
        edit.setText(new String(long_));
        assertEquals(5000, edit.length());
        assertEquals(text.getString(R.string.kuaixin_editcontent_tip), ShadowToast.getTextOfLatestToast());

        // Pressing back while there is text shows a confirm dialog. Cancel keeps the screen open;
        // a second back followed by OK finishes it.
        text.onBackPressed();
        ConfirmDialog2 confirm = (ConfirmDialog2) ShadowDialog.getLatestDialog();
        assertEquals(text.getString(R.string.kuaixin_dialog_editcontent),
                ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertFalse(text.isFinishing());
        text.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(text.isFinishing());
    }
}
