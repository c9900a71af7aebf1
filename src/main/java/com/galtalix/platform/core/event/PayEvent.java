/*
 * Relays each granted payment to one static listener after logging both order numbers. With no
 * listener set the payment is only logged, and setPayListener replaces any previous listener.
 */
package com.galtalix.platform.core.event;

import android.util.Log;

/**
 * Hands a granted payment to the listener that the game registered.
 */
public class PayEvent {
    public static final String TAG = "PayEvent";

    public interface PayListener {
        void onPaySuccess(String gameOrderNO, String sdkOrderNO);
    }

    private static PayListener sListener;

    public static void setPayListener(PayListener listener) {
        sListener = listener;
    }

    public static void onPaySuccess(String gameOrderNO, String sdkOrderNO) {
        Log.i(TAG, "onPaySuccess: " + gameOrderNO + " " + sdkOrderNO);
        if (sListener != null) {
            sListener.onPaySuccess(gameOrderNO, sdkOrderNO);
        }
    }
}
