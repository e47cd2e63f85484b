package com.ralvodor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.register.activity.BabyBasicInfoActivity;
import com.ralvodor.module.register.activity.BabyBirthDayActivity;
import com.ralvodor.module.register.activity.BabyClassActivity;
import com.ralvodor.module.register.activity.RegisterSucessActivity;
import com.ralvodor.module.register.activity.UserBabyStateActivity;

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

import java.util.Calendar;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Registering a baby step by step: relation, name and gender; birthday; grade; then home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterBabyTest {
    private Application app;
    private ApiServer server;

    @Before
    public void signedIn() throws Exception {
        server = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        SharedPrefs.removeSharedPrefs(app);
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void okTells(Activity step, String toast) {
        assertTrue(step.findViewById(R.id.btn_ok).isEnabled());
        step.findViewById(R.id.btn_ok).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void pick(int position) {
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(position);
    }

    private static void pickDate(Activity step, int year, int month, int day) {
        step.findViewById(R.id.tv_birthday).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBabyIsRegisteredStepByStepAndTheAppGoesHome() throws Exception {
        UserBabyStateActivity state = Robolectric.buildActivity(UserBabyStateActivity.class).setup().get();
        state.findViewById(R.id.tv_has_kids).performClick();

        BabyBasicInfoActivity basic = next(state, BabyBasicInfoActivity.class);
        basic.findViewById(R.id.tv_relationship).performClick();
        pick(1);
        assertEquals("妈妈", ((TextView) basic.findViewById(R.id.tv_relationship)).getText().toString());
        ((EditText) basic.findViewById(R.id.edit_content)).setText("豆豆");
        basic.findViewById(R.id.btnWoman).performClick();
        basic.findViewById(R.id.btn_ok).performClick();

        BabyBirthDayActivity birthday = next(basic, BabyBirthDayActivity.class);
        pickDate(birthday, 2015, Calendar.JUNE, 1);
        assertEquals("2015-06-01", ((TextView) birthday.findViewById(R.id.tv_birthday)).getText().toString());
        birthday.findViewById(R.id.btn_ok).performClick();

        BabyClassActivity grade = next(birthday, BabyClassActivity.class);
        grade.findViewById(R.id.tv_baby_class).performClick();
        pick(2);
        grade.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> Shadows.shadowOf(grade).peekNextStartedActivity() != null);

        JsonObject baby = server.find("family_babies", "name", "豆豆");
        assertEquals("2", baby.get("gender").getAsString());
        assertEquals("3", baby.get("classFlag").getAsString());
        assertTrue(baby.get("birth_day").getAsLong() > 0);
        JsonObject mother = server.find("family", "babyId", baby.get("babyId").getAsString());
        assertEquals(2, mother.get("title").getAsInt());

        RegisterSucessActivity done = next(grade, RegisterSucessActivity.class);
        done.findViewById(R.id.btn_ok).performClick();
        Intent home = Shadows.shadowOf(done).getNextStartedActivity();
        assertEquals(ClassGuideFragmentAty.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("refresh", false));
        assertTrue(done.isFinishing());
    }

    @Test
    public void withoutKidsRegistrationEndsAtOnce() {
        UserBabyStateActivity state = Robolectric.buildActivity(UserBabyStateActivity.class).setup().get();
        state.findViewById(R.id.tv_no_kids).performClick();
        assertEquals(RegisterSucessActivity.class.getName(),
                Shadows.shadowOf(state).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachStepChecksItsInput() {
        BabyBasicInfoActivity basic = Robolectric.buildActivity(BabyBasicInfoActivity.class).setup().get();
        okTells(basic, "请选择您跟宝贝的关系");
        basic.findViewById(R.id.tv_relationship).performClick();
        pick(0);
        okTells(basic, "请填写宝宝的小名");
        ((EditText) basic.findViewById(R.id.edit_content)).setText("豆豆");
        okTells(basic, "请选择宝宝的性别");

        Intent withInfo = new Intent().putExtra("BABY_INFO", new com.ralvodor.bean.BabyInformationBean());
        BabyBirthDayActivity birthday = Robolectric.buildActivity(BabyBirthDayActivity.class, withInfo).setup().get();
        okTells(birthday, "请选择宝宝的生日");
        pickDate(birthday, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        assertEquals(birthday.getString(R.string.babyinfo_datepicker_tip), ShadowToast.getTextOfLatestToast());
        okTells(birthday, "请选择宝宝的生日");

        BabyClassActivity grade = Robolectric.buildActivity(BabyClassActivity.class, withInfo).setup().get();
        okTells(grade, "请选择宝宝的年级");
    }
}
