/*
 * Launches the app as the launcher would and prints the result to standard output. It resolves the
 * launch intent from the package manager and loads the named activity class by reflection. It then
 * drives the activity through Robolectric's setup, prints the WebView's last URL, and walks the
 * view tree from root_layout depth first. Each view prints one line with its id name and
 * visibility. The cast to MainActivity holds only if the launcher intent names that class;
 * otherwise it throws ClassCastException.
 */
package com.briteno.xzapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app in its host as Android does, from the manifest's launcher intent, lets
 * it run to onResume and prints what it shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(activityClass, launch).setup().get();
        System.out.println("Started " + activityClass.getName() + " from " + launch);
        System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        print(activity.findViewById(R.id.root_layout), "");
    }

    private static void print(View view, String indent) {
        // Views without an id print none. A LinearLayout with id root_layout that is shown prints
        // "LinearLayout #root_layout visible".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id + (view.isShown() ? " visible" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
