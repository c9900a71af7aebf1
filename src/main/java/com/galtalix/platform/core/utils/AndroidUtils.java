/*
 * Wraps two Android helpers behind one shared instance created on first use: reading the
 * application's manifest meta-data and dismissing the progress dialog held in mProgressDialog.
 */
package com.galtalix.platform.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AndroidUtils {
    public static final String TAG = "AndroidUtils";

    private static AndroidUtils sInstance;

    /**
     * closeProgress dismisses it only when it is set and showing, so repeated calls are harmless.
     */
    private ProgressDialog mProgressDialog;

    public static synchronized AndroidUtils instance() {
        if (sInstance == null) {
            sInstance = new AndroidUtils();
        }
        return sInstance;
    }

    /**
     * The application's meta-data value as text, or null when absent. A numeric value such as 17
     * is stored as an Integer and comes back as "17".
     */
    public String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data at all; that case and a missing
            // name both give null.
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is logged and reported as null, the same as an absent name, so
            // callers cannot tell the two apart.
            Log.e(TAG, "getMetaData " + name + " failed", e);
            return null;
        }
    }

    public void closeProgress(Activity activity) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
