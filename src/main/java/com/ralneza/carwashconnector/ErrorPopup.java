/*
 * Builds and shows a one-button alert for errors. Each overload resolves any resource ids through
 * the given context and passes plain strings to the title-and-message version, which does the
 * building.
 */
package com.ralneza.carwashconnector;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Helper class to show error popups to the user. This allows us to easily update all error
 * popups from one file :)
 */
public abstract class ErrorPopup {

    public static void show(Context context, int messageId) {
        show(context, "", context.getString(messageId));
    }

    public static void show(Context context, String message) {
        show(context, "", message);
    }

    public static void show(Context context, int titleId, String message) {
        show(context, context.getString(titleId), message);
    }

    public static void show(Context context, int titleId, int messageId) {
        show(context, context.getString(titleId), context.getString(messageId));
    }

    public static void show(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A null or empty title falls back to "Oops!", so the overloads without a title always
        // show that title.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        } else {
            builder.setTitle("Oops!");
        }

        builder.setMessage(message);
        builder.setPositiveButton(R.string.okButton, null);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
