/*
 * Launches WelcomeActivity with different intents and checks the first screen it hands on to.
 * firstScreenAfterSplash builds and sets up the activity, advances the main looper ten seconds so
 * the delayed hand-off runs, and returns the first started intent, failing if there is none. A
 * plain launch and an app-scheme link both lead to LoginActivity. An https link starts the web
 * page first and the main screen second.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The program's start, signed out: the splash hands on to sign-in or, for an open link, to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Returns only the first started intent. The open-link test needs the second one too, so it
     * repeats these steps inline.
     */
    private Intent firstScreenAfterSplash(Intent launch) {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertNotNull("the splash opens a screen", next);
        return next;
    }

    @Test
    public void startGoesFromSplashToSignIn() {
        // Confirms the runner built the configured application, a MyApplication subclass, before
        // the launch is checked.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent next = firstScreenAfterSplash(new Intent(Intent.ACTION_MAIN));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void restrictedLinkGoesToSignIn() {
        // A link in the app's own scheme is not opened directly: sign-in is the first screen
        // started.
        Intent next = firstScreenAfterSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("ibeiliao://timeline?id=1")));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void openLinkOpensOnTopOfTheMainScreen() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page.html"))).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The web screen is popped first and must carry the launch URL unchanged as "weburl".
        Intent top = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals("https://example.org/page.html", top.getStringExtra("weburl"));
        // The second pop is the main screen, named by its class string, opened on the "ClassHome"
        // tab.
        Intent main = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals("com.ralvodor.fragment.ClassGuideFragmentAty", main.getComponent().getClassName());
        assertEquals("ClassHome", main.getStringExtra("Class"));
    }
}
