/*
 * Runs the example app as a JUnit test under Robolectric. It builds the activity and lets each
 * example add its views to the root layout in turn. It then drains the main looper so that posted
 * work runs, prints the view tree with sizes, and takes the activity through pause, stop and
 * destroy.
 */
package com.garvevo.example;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import com.garvevo.mobilesdk.publisher.view.PageLoadingWebViewShadow;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the example app under Robolectric (the Android host) and prints what its views show.
 * Run it with: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebViewShadow.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so root exists before any
        // example adds to it.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        LorsalorExample.show(activity);
        RichMediaExample.show(activity);
        MillennialExample.show(activity);
        ViewsExample.show(activity);
        VideoExample.show(activity);
        ShadowLooper.idleMainLooper();
        print(activity.root, "");
        controller.pause().stop().destroy();
    }

    /**
     * Prints one line per view, depth first, with width x height and " (hidden)" when not VISIBLE;
     * each child is indented two spaces more than its parent.
     */
    private static void print(View view, String indent) {
        System.out.println("[example] " + indent + view.getClass().getSimpleName()
                + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
