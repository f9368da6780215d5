/*
 * Launches SplashActivity with the seed loaded and MobileCloudServer running, then writes the
 * resulting screen to standard output and asserts nothing. After the main looper has run the work
 * queued during setup, it walks the visible view tree, followed by the latest dialog if it is
 * still showing, with an AlertDialog's title and message first.
 */
package com.ralneza.carwashconnector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MobileCloudServer;
import standin.Seed;

/**
 * Starts the app as a user does: seeds the stand-ins, starts the XML server stand-in, launches
 * SplashActivity under Robolectric and prints what the screen shows. Run it with the README's
 * start command; Surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Seed.load("stubs/seed-data.json");
        MobileCloudServer.start();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Queued work runs first, so the printed screen and dialog show its effects.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, which is why isShowing is checked.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            if (dialog instanceof AlertDialog) {
                System.out.println("  title: " + shadowOf((AlertDialog) dialog).getTitle());
                System.out.println("  message: " + shadowOf((AlertDialog) dialog).getMessage());
            }
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks depth-first with children in order, skipping any view that is not VISIBLE together
     * with its subtree. Button is tested before TextView because it is a subclass of it, and empty
     * texts are left out.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
