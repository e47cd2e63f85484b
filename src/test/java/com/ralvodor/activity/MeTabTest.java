/*
 * Drives the Me tab of the main screen and the user's own settings screen with Robolectric,
 * against a local ApiServer. Before each test, `signedIn` writes a signed-in user 1001 straight
 * into `SharedPrefs`, so no sign-in request is made. `tap` advances the main looper 600 ms before
 * every click, so the fast-click guard lets each tap through. Results from child screens are
 * handed back by hand with `receiveResult`. Robolectric builds each child activity on its own, so
 * no result is delivered automatically. `pickAndCropAvatar` runs the whole avatar flow through the
 * picture picker and the cropper, and shares it between the upload success and failure tests.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.Image;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.media.MediaTestKit;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.coupon.activity.MyCouponActivity;
import com.ralvodor.module.habit.activity.MyLessonActivity;
import com.ralvodor.module.login.verification.PhoneVerificationActivity;
import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.v3.card.NewToolbarCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import base.app.util.SharedPrefs;
import eu.janmuller.android.simplecropimage.CropImage;
import server.ApiServer;

import static com.ralvodor.activity.LoginActivityTest.waitFor;
import static com.ralvodor.activity.MemberPageTest.clickText;
import static com.ralvodor.activity.MemberPageTest.rowTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Me tab and the user's own settings, signed in as 1001, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private Application app;
    private ApiServer server;

    /**
     * A fresh server and cleared preferences come first, and the login keys are written after
     * that. Otherwise the clear would wipe them.
     */
    @Before
    public void signedIn() throws Exception {
        server = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        SharedPrefs.removeSharedPrefs(app);
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        SharedPrefs.putString("mobile", "13800138000");
        // The last tap's time survives from the test before, whose clock ran further.
        Field lastTap = FastClickUtil.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // `lastClickTime` is static, so the reflective set takes a null target. Resetting it to 0
        // means the first tap in this test is not measured against the previous test's clock.
        lastTap.setLong(null, 0);
    }

    /** Static state outlives the test: the next one starts signed out. */
    @After
    public void signOut() {
        // `logout` needs the application context that `signedIn` stored.
        LoginHelper.logout(app);
    }

    private static ClassGuideFragmentAty openMeTab() {
        // The `"Class"` extra set to `"UserHome"` is how these tests open the main screen on the
        // Me tab.
        return Robolectric.buildActivity(ClassGuideFragmentAty.class, new Intent().putExtra("Class", "UserHome")).setup().get();
    }

    /** Taps the view after the last tap has aged past the fast-tap window; returns what it started. */
    private static Intent tap(Activity activity, int id) {
        // Idling 600 ms moves the looper clock forward before the click.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(id).performClick();
        // `getNextStartedActivity` removes the intent from the queue, so the next tap's result is
        // not mixed up with this one. It is null when the tap started nothing.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Intent intent) {
        assertNotNull("nothing started", intent);
        return intent.getComponent().getClassName();
    }

    @Test
    public void meTabRowsOpenTheirScreensAndThePointsDotClearsOnce() {
        ClassGuideFragmentAty main = openMeTab();
        assertEquals("13800138000", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(UserSettingAct.class.getName(), started(tap(main, R.id.userhome_info)));
        assertEquals(UserSettingAct.class.getName(), started(tap(main, R.id.tv_right)));
        assertEquals(BabyMemoryAty.class.getName(), started(tap(main, R.id.userhome_memory)));
        assertEquals("com.ralvodor.module.family.FamilyManagementActivity", started(tap(main, R.id.userhome_family)));
        assertEquals(MyLessonActivity.class.getName(), started(tap(main, R.id.userhome_course)));
        Intent history = tap(main, R.id.userhome_history);
        assertEquals(UserHomeHistoryAty.class.getName(), started(history));
        // The history screen is given the signed-in `openid` as its target, together with the
        // `isMyself` flag.
        assertEquals("1001", history.getStringExtra("targetid"));
        assertTrue(history.getBooleanExtra("isMyself", false));
        assertEquals(MyCouponActivity.class.getName(), started(tap(main, R.id.userhome_my_coupon)));
        assertEquals(FeedbackAty.class.getName(), started(tap(main, R.id.userhome_help)));
        assertEquals(SettingAty.class.getName(), started(tap(main, R.id.userhome_setting)));

        NewToolbarCard points = main.findViewById(R.id.userhome_my_beimiao);
        // The points dot is visible at first. The tap hides it, and a newly built Me tab also
        // keeps it hidden. So the cleared state is stored outside the view, not just set on this
        // widget.
        assertEquals(View.VISIBLE, points.getTv_circle_dot().getVisibility());
        assertEquals("com.ralvodor.activity.v3.MyBeiMiaoAty", started(tap(main, R.id.userhome_my_beimiao)));
        assertEquals(View.GONE, points.getTv_circle_dot().getVisibility());
        NewToolbarCard again = openMeTab().findViewById(R.id.userhome_my_beimiao);
        assertEquals(View.GONE, again.getTv_circle_dot().getVisibility());
    }

    @Test
    public void theAttendanceRowShowsOnceTheClassSaysItHasCards() throws Exception {
        ClassGuideFragmentAty main = Robolectric.buildActivity(ClassGuideFragmentAty.class, new Intent().putExtra("Class", "ClassHome")).setup().get();
        // The screen is opened on the class page first, so the class data can load; `ly_card`
        // turns visible once that data says the class has cards. Only after that is the ninth tab
        // child clicked to reach the Me tab.
        waitFor(() -> main.findViewById(R.id.ly_card).getVisibility() == View.VISIBLE);
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(8).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.userhome_card).getVisibility());
        assertEquals("com.ralvodor.activity.AttenceCardBindAct", started(tap(main, R.id.userhome_card)));
    }

    @Test
    public void theMeTabShowsTheNameGivenAtSignIn() throws Exception {
        // This goes through a real sign-in rather than the seeded preferences, so the name shown
        // comes from the sign-in response.
        ClassGuideFragmentAty main = LoginActivityTest.signedInMain();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(8).performClick();
        assertEquals("乐乐妈妈", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void signedOutMeTabAsksForSignInAndAttendanceNeedsTheFlag() {
        SharedPrefs.putString("SHOW_ATTENCE", "yes");
        // Setting `SHOW_ATTENCE` alone leaves the attendance row hidden.
        assertEquals(View.GONE, openMeTab().findViewById(R.id.userhome_card).getVisibility());

        SharedPrefs.putBoolean("hasLogin", false);
        // With `hasLogin` false, the Me tab shows the not-signed-in text and hides the edit link
        // and the memory row's container. Tapping the info row then opens sign-in instead of
        // settings.
        ClassGuideFragmentAty main = openMeTab();
        assertEquals(app.getString(R.string.userhome_notlogin), ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_right).getVisibility());
        assertEquals(View.GONE, ((View) main.findViewById(R.id.userhome_memory).getParent()).getVisibility());
        assertEquals(LoginActivity.class.getName(), started(tap(main, R.id.userhome_info)));
    }

    @Test
    public void settingsChangeNameAndAddressAndOpenPhoneAndPassword() throws Exception {
        UserSettingAct settings = Robolectric.buildActivity(UserSettingAct.class, tap(openMeTab(), R.id.userhome_info)).setup().get();
        TextView name = settings.findViewById(R.id.rel_userhome_name).findViewById(R.id.tv_right);
        // The name is filled in only after the settings screen's request returns, so the test
        // waits for it.
        waitFor(() -> "乐乐妈妈".contentEquals(name.getText()));
        assertEquals("13800138000", ((TextView) settings.findViewById(R.id.relUpdatePhone).findViewById(R.id.tv_right)).getText().toString());

        Intent nameIntent = tap(settings, R.id.rel_userhome_name);
        UserHomeNameAty nameScreen = Robolectric.buildActivity(UserHomeNameAty.class, nameIntent).setup().get();
        assertEquals(app.getString(R.string.usersetting_title), ((TextView) nameScreen.findViewById(R.id.navi_bar_leftbtn)).getText().toString());
        ((EditText) nameScreen.findViewById(R.id.edit)).setText("乐乐的妈妈");
        nameScreen.findViewById(R.id.btn_ok).performClick();
        // The name screen's result code and intent are passed back to settings as the answer to
        // the very intent `tap` returned.
        Shadows.shadowOf(settings).receiveResult(nameIntent, Shadows.shadowOf(nameScreen).getResultCode(),
                Shadows.shadowOf(nameScreen).getResultIntent());
        waitFor(() -> "乐乐的妈妈".contentEquals(name.getText()));
        assertEquals("乐乐的妈妈", server.find("accounts", "openid", "1001").get("name").getAsString());
        // A newly built Me tab already shows the new name, so the change reaches beyond the
        // settings screen.
        assertEquals("乐乐的妈妈", ((TextView) openMeTab().findViewById(R.id.tv_username)).getText().toString());

        Intent addressIntent = tap(settings, R.id.relAddressInfo);
        AddressProvinceAct picker = Robolectric.buildActivity(AddressProvinceAct.class, addressIntent).setup().get();
        ListView areas = picker.findViewById(R.id.list);
        // More than two rows means the province list has been loaded from the server.
        waitFor(() -> areas.getAdapter().getCount() > 2);
        // the first province, 北京, lists its own districts
        areas.performItemClick(null, 0, 0);
        waitFor(() -> "东城区".equals(rowTitle(areas, 0)));
        // Picking a district finishes the picker with the province and city as its result.
        areas.performItemClick(null, 0, 0);
        Shadows.shadowOf(settings).receiveResult(addressIntent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        TextView address = settings.findViewById(R.id.ly_address_info).findViewById(R.id.tv_right);
        waitFor(() -> "北京 东城区".contentEquals(address.getText()));
        assertEquals("1", server.find("accounts", "openid", "1001").get("province").getAsString());
        // The server stores the province as `"1"`, while the preference `city` holds 1 as an int.
        assertEquals(1, SharedPrefs.getInt("city", -1));

        Intent phone = tap(settings, R.id.relUpdatePhone);
        assertEquals(PhoneVerificationActivity.class.getName(), started(phone));
        // Value 3 in the extra (spelled `VERIFICATON_TYPE` in the code) selects the phone-change
        // flow on the verification screen.
        assertEquals(3, phone.getIntExtra("VERIFICATON_TYPE", 0));
        Intent password = tap(settings, R.id.relPassword);
        assertEquals(SettingChangePasswordActivity.class.getName(), started(password));
        assertEquals(app.getString(R.string.usersetting_title), password.getStringExtra("backString"));

        settings.onBackPressed();
        // Going back sets result code 1002 and returns an `infoBean` that already carries the
        // edited name.
        assertEquals(1002, Shadows.shadowOf(settings).getResultCode());
        MemberInfoParseBean info = Shadows.shadowOf(settings).getResultIntent().getParcelableExtra("infoBean");
        assertEquals("乐乐的妈妈", info.data.name);
    }

    /** Opens own settings from the Me tab, picks a real picture, crops it and hands the crop back; returns the screen. */
    private UserSettingAct pickAndCropAvatar(Runnable beforeUpload) throws Exception {
        UserSettingAct settings = Robolectric.buildActivity(UserSettingAct.class, tap(openMeTab(), R.id.userhome_info)).setup().get();
        TextView name = settings.findViewById(R.id.rel_userhome_name).findViewById(R.id.tv_right);
        waitFor(() -> "乐乐妈妈".contentEquals(name.getText()));
        // Tapping the avatar opens a choice dialog; the change-avatar entry is found by its text.
        settings.findViewById(R.id.img_avatar).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.usersetting_change_avater));
        Intent pick = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(MediaSelectActivity.class.getName(), started(pick));
        assertEquals(1, pick.getIntExtra("select_image_max", 0));

        String photo = MediaTestKit.localPicture(600, 800);
        ArrayList<Image> chosen = new ArrayList<>();
        chosen.add(new Image(photo));
        // The picker is answered with the one local 600 × 800 picture, sent under the
        // `selectImages` key. Settings reacts to that result by starting the cropper.
        Shadows.shadowOf(settings).receiveResult(pick, 999, new Intent().putParcelableArrayListExtra("selectImages", chosen));
        Intent cropIntent = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), started(cropIntent));
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        clickText(crop.getWindow().getDecorView(), app.getString(android.R.string.ok));
        // The hook runs after the crop is confirmed but before settings receives the crop result.
        // It is the last point before settings acts on the crop.
        beforeUpload.run();
        Shadows.shadowOf(settings).receiveResult(cropIntent, Shadows.shadowOf(crop).getResultCode(),
                Shadows.shadowOf(crop).getResultIntent());

        Bitmap shown = ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.img_avatar)).getDrawable()).getBitmap();
        // Whatever size the source picture has, the avatar shown is 400 × 400, so the 600 × 800
        // source is cropped and scaled.
        assertEquals(400, shown.getWidth());
        assertEquals(400, shown.getHeight());
        return settings;
    }

    @Test
    public void newAvatarIsPickedCroppedUploadedAndStored() throws Exception {
        UserSettingAct settings = pickAndCropAvatar(() -> { });
        ImageView avatar = settings.findViewById(R.id.img_avatar);
        Bitmap cropped = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        Dialog wait = ShadowDialog.getLatestDialog();
        // A wait dialog is showing while the upload runs; its closing marks that the request has
        // been handled.
        assertTrue(wait.isShowing());
        waitFor(() -> !wait.isShowing());

        String url = server.find("accounts", "openid", "1001").get("photo").getAsString();
        String prefix = "http://127.0.0.1:" + ApiServer.PORT + "/files/uploads/";
        assertTrue(url, url.startsWith(prefix));
        // The stored URL is the server's upload prefix plus a file name, and that file under
        // `target/uploads` holds the bytes that were sent. The width of 400 shows the crop was
        // uploaded, not the original picture.
        File uploaded = new File("target/uploads", url.substring(prefix.length()));
        Bitmap sent = BitmapFactory.decodeFile(uploaded.getPath());
        assertEquals(400, sent.getWidth());
        assertEquals(url, SharedPrefs.getString("photo", ""));
        // the stored address is loaded over the crop shown while uploading
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() != cropped);
        assertEquals(app.getString(R.string.userinfo_setting_success), ShadowToast.getTextOfLatestToast());
        // Going back returns the member info with the new photo URL, so the screen that opened
        // settings can update.
        settings.onBackPressed();
        MemberInfoParseBean info = Shadows.shadowOf(settings).getResultIntent().getParcelableExtra("infoBean");
        assertEquals(url, info.data.photo);
    }

    @Test
    public void failedAvatarUploadClosesTheWaitDialogAndKeepsTheOldPhoto() throws Exception {
        // the server no longer takes the token the upload is sent with
        pickAndCropAvatar(() -> server.find("accounts", "openid", "1001").addProperty("token", "t1001-new"));
        // The upload still sends `t1001`, which the server now rejects. The wait dialog must still
        // close, the fail toast must show, and the account must stay without a `photo` field.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        waitFor(() -> !wait.isShowing());
        assertEquals(app.getString(R.string.userinfo_setting_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(server.find("accounts", "openid", "1001").has("photo"));
    }
}
