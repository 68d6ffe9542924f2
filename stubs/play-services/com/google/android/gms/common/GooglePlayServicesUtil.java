/*
 * Plain stand-in for the Google Play services / Maps API; it draws nothing and talks to no
 * service. Only what this app uses is here.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Availability check of Google Play services. The stand-in is always there, so the check always
 * answers {@link ConnectionResult#SUCCESS}.
 */
public final class GooglePlayServicesUtil {

    private static final String LICENSE_INFO =
            "Google Play services and Maps stand-in: a plain in-memory replacement used to run "
            + "this app without Google Play services. It draws no map, loads no map data and "
            + "contains no third-party code, so no further licence terms apply.";

    private GooglePlayServicesUtil() {
    }

    /**
     * @return always {@link ConnectionResult#SUCCESS}
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A simple dialog telling that Google Play services is not usable; the stand-in never asks
     * for it, since it is always available.
     *
     * @return a dialog, or null for {@link ConnectionResult#SUCCESS}
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        String message;
        switch (errorCode) {
        case ConnectionResult.SERVICE_MISSING:
            message = "Google Play services is not installed.";
            break;
        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            message = "Google Play services needs to be updated.";
            break;
        case ConnectionResult.SERVICE_DISABLED:
            message = "Google Play services is disabled.";
            break;
        default:
            message = "Google Play services is not available (code " + errorCode + ").";
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * @return a short plain-text licence note for the stand-in
     */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return LICENSE_INFO;
    }
}
