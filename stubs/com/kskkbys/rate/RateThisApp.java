package com.kskkbys.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the RateThisApp library: a simple dialog with the four strings below, whose OK
 * button opens the app's store page and whose cancel button closes it.
 */
public class RateThisApp {
    public static String DIALOG_TITLE = "Rate this app";
    public static String DIALOG_MESSAGE = "";
    public static String DIALOG_CANCEL = "Cancel";
    public static String DIALOG_OK = "OK";

    public static void showRateSimpleDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(DIALOG_TITLE)
                .setMessage(DIALOG_MESSAGE)
                .setPositiveButton(DIALOG_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton(DIALOG_CANCEL, null)
                .show();
    }
}
