/*
 * Builds and sets up the activity, drains the main looper, then delivers window focus so the
 * banners are placed before anything is printed. It prints the view tree from the decor view, then
 * whether a rewarded video can be shown. Last it calls setupMovie and then showMovie.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command: launches AppActivity under Robolectric with the stand-ins and prints
 * what it shows, on a 1080x2400 phone screen. The test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    public void start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onWindowFocusChanged(true);
        System.out.println(activity.getPackageName() + " started: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        System.out.println("rewarded video ready: " + RewardManager.canShow());
        AppActivity.setupMovie();
        AppActivity.showMovie();
    }

    /**
     * Walks depth first, printing each view's class, size, y and hidden state, with two more
     * spaces of indent per level.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + " y=" + view.getY() + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
