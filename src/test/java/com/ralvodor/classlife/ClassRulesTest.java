/*
 * Checks the rules the class tab rests on, in small pieces. The publish screen is opened straight
 * from a hand-built intent for checkin 11 of class 601, and its commit button is tested against
 * text length, blank text and attached media. TimelineFeedParseBean is parsed from JSON to test
 * the paging cursor. The reply tests use the live class tab and edit the server's class_replies
 * table to turn a reply into the user's own before checking the menu a tap on it brings up.
 * Sign-in and the server come from ClassKit.SignedIn.
 */
package com.ralvodor.classlife;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.activity.PublishInClassActivity;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.Image;
import com.ralvodor.media.MediaTestKit;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;


import static com.ralvodor.classlife.ClassKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the class tab rests on: the publish text checks, the paging cursor, the reply menus. */
@RunWith(RobolectricTestRunner.class)
public class ClassRulesTest extends ClassKit.SignedIn {
    /**
     * Builds the intent the publish screen reads: publish type "TYPE_DONGTAI" and a checin for
     * class 601. With media null the screen opens for text only; otherwise the
     * INTENT_SELECT_PUBLISH marker and the images under selectImages are added, so it starts with
     * them attached.
     */
    private static PublishInClassActivity publishScreen(ArrayList<Image> media) {
        CheckinClassBean checkin = new CheckinClassBean();
        checkin.checkinid = "11";
        checkin.classid = "601";
        Intent intent = new Intent().putExtra("PUBLISH_TYPE", "TYPE_DONGTAI").putExtra("checkin", checkin);
        if (media != null) {
            intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH").putParcelableArrayListExtra("selectImages", media);
        }
        return open(PublishInClassActivity.class, intent);
    }

    /** Whether the publish button is on (black) for the text. */
    private static boolean canPublish(PublishInClassActivity publish, String text) {
        ((EditText) publish.findViewById(R.id.edit_content)).setText(text);
        // The commit button's text colour tells whether publishing is allowed: opaque black when
        // on, and any other colour counts as off.
        return ((Button) publish.findViewById(R.id.btn_commit)).getCurrentTextColor() == 0xff000000;
    }

    @Test
    public void aPostNeedsFourToAThousandCharactersNotOnlyLineBreaksOrSomeMedia() throws Exception {
        PublishInClassActivity publish = publishScreen(null);
        // Three characters are too few; four pass.
        assertFalse(canPublish(publish, "好的呀"));
        assertTrue(canPublish(publish, "好的好的"));
        // Spaces and a line break around two characters don't count toward the four.
        assertFalse(canPublish(publish, "  好的  \n"));
        // Six line breaks alone don't count at all.
        assertFalse(canPublish(publish, "\n\n\n\n\n\n"));
        // A run of 1000 characters is the top of the allowed range.
        char[] thousand = new char[1000];
        Arrays.fill(thousand, '字');
        assertTrue(canPublish(publish, new String(thousand)));
        // the field takes no more than 1000 characters
        assertTrue(canPublish(publish, new String(thousand) + "多"));
        // The 1001st character is dropped by the field, so the button stays on and the field holds
        // exactly 1000 characters.
        assertEquals(1000, ((EditText) publish.findViewById(R.id.edit_content)).getText().length());

        // With one picture attached, an empty text is enough to publish.
        ArrayList<Image> media = new ArrayList<>();
        media.add(new Image(MediaTestKit.localPicture(8, 8)));
        assertTrue(canPublish(publishScreen(media), ""));
    }

    @Test
    public void theNextPageStartsAfterTheLastPostsTime() {
        // Three posts, newest first, with createdatetime values 3600 seconds apart.
        TimelineFeedParseBean page = JsonUtil.fromJson("{\"errcode\":0,\"main\":["
                + "{\"createdatetime\":\"1700043200\",\"data\":{\"timelineid\":\"12\"}},"
                + "{\"createdatetime\":\"1700039600\",\"data\":{\"timelineid\":\"11\"}},"
                + "{\"createdatetime\":\"1700036000\",\"data\":{\"timelineid\":\"10\"}}]}", TimelineFeedParseBean.class);
        // With a count of 3 the cursor is the third post's time, where the next page should start.
        assertEquals("1700036000", page.getLastTime(3));
        // a last post without a time: the one two places before the count is used
        page.main.get(2).createdatetime = "0";
        // The count is 3, so index 3 minus 2, which is 1, is used, and its time is 1700039600.
        assertEquals("1700039600", page.getLastTime(3));
        // An empty page with a count of 0 gives "0".
        assertEquals("0", JsonUtil.fromJson("{\"errcode\":0,\"main\":[]}", TimelineFeedParseBean.class).getLastTime(0));
    }

    @Test
    public void ownRepliesOfferDeleteOthersAReply() throws Exception {
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 10);
        // someone else's reply with a link: reply or open the link
        clickSpan((TextView) row(main, rowOf(main, "3", r -> r.reply != null)).findViewById(R.id.text_chatlist2_content), -1);
        // All texts in the latest dialog are joined, so each option can be looked for by its
        // string.
        String menu = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(menu.contains(main.getString(R.string.reply)));
        assertTrue(menu.contains(main.getString(R.string.webview_openurl)));
        assertFalse(menu.contains(main.getString(R.string.delete)));
        ShadowDialog.getLatestDialog().dismiss();

        // the user's own reply with a link: delete as well
        server.find("class_replies", "replyid", "3").addProperty("memberid", "1001");
        server.find("class_replies", "replyid", "3").addProperty("checkinid", "11");
        later();
        list(main).getRecyclerView().scrollToPosition(0);
        layout(main);
        // After the list is back at its top, a drag reloads it; the wait holds until reply 3 comes
        // back with memberid 1001.
        drag(list(main), 100, 700);
        waitFor(() -> rows(main).stream().anyMatch(r -> r.reply != null && "1001".equals(r.reply.memberid) && "3".equals(r.reply.replyid)));
        clickSpan((TextView) row(main, rowOf(main, "3", r -> r.reply != null)).findViewById(R.id.text_chatlist2_content), -1);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.delete)));
        ShadowDialog.getLatestDialog().dismiss();

        // someone else's reply without a link: a reply to it straight away
        list(main).getRecyclerView().smoothScrollBy(0, 5000);
        // Scrolling far down loads the next page, taking the post count from 10 to 12.
        waitFor(() -> posts(main).size() == 12);
        clickSpan((TextView) row(main, rowOf(main, "2", r -> r.reply != null && "1".equals(r.reply.replyid)))
                .findViewById(R.id.text_chatlist2_content), -1);
        Intent reply = started(main);
        // Without a link, the tap opens QuickReplyActivity at once, carrying the tapped reply's id
        // and its author's data.
        assertEquals(QuickReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("1", reply.getStringExtra("replyid"));
        assertEquals("果果爸爸", ((ClassChatItemDataBean.ReplyData) reply.getParcelableExtra("ReplyData")).nick);
    }
}
