// The program's start, run outside surefire (see README):
// mvn -q test-compile exec:java -Dexec.mainClass=com.ralvodor.Start -Dexec.classpathScope=test
// It starts the API stand-in on 127.0.0.1 (stubs/server), then the app from its launcher activity (MyApplication first), follows the screens it opens,
// prints the texts on the screen that shows and writes target/screen.png.
package com.ralvodor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.activity.WelcomeActivity;
import server.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ApiServer.start();
        Activity screen = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Lets the screen's timers run (the clock steps 100 ms while answers from the server arrive in
     * real time), prints what it showed, then opens each screen it starts, until one stays.
     */
    static Activity follow(Activity activity) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Intent next = null;
            for (int step = 0; step < 150 && next == null; step++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (step == 20) {
                    System.out.println("== " + activity.getClass().getSimpleName());
                    print(activity.getWindow().getDecorView());
                }
            }
            if (next == null) {
                return activity;
            }
            System.out.println("-> " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
