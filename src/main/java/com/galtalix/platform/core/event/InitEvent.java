/*
 * Relays init results to one static listener, logging each result first; when no listener is set
 * the result is only logged. A later setInitListener replaces the earlier one, so each new
 * ExampleActivity takes over the reports.
 */
package com.galtalix.platform.core.event;

import android.util.Log;

/**
 * Hands the result of ConnectionManager.buildConnection to the listener that the game registered.
 */
public class InitEvent {
    public static final String TAG = "InitEvent";

    public interface InitListener {
        void onInitSuccess();

        void onInitError(String msg);
    }

    private static InitListener sListener;

    public static void setInitListener(InitListener listener) {
        sListener = listener;
    }

    public static void onInitSuccess() {
        Log.i(TAG, "onInitSuccess");
        if (sListener != null) {
            sListener.onInitSuccess();
        }
    }

    public static void onInitError(String msg) {
        Log.e(TAG, "onInitError: " + msg);
        if (sListener != null) {
            sListener.onInitError(msg);
        }
    }
}
