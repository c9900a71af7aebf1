/*
 * Posts a paid order to the configured pay server as JSON. rechargeOrder merges the order numbers,
 * product id and connection id into the caller's extra JSON, then sends it from a new thread, so
 * the caller never waits on the network. A missing URL, bad extra JSON or failed request drops the
 * order with only an error log, and the server's reply is only logged. One shared instance is
 * created on first use.
 */
package com.galtalix.platform.core.pay;

import android.app.Activity;
import android.util.Log;

import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.platform.core.utils.JSONUtils;
import com.galtalix.platform.core.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends paid orders to the pay server named by "recharge.url" in 4iconfig.properties.
 */
public class PayManager {
    public static final String TAG = "PayManager";

    private static PayManager sInstance;

    public static synchronized PayManager instance(Activity activity) {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    /**
     * POSTs, on a background thread, the additionalParams JSON with the order numbers, the product
     * and the connection id added.
     */
    public void rechargeOrder(PayInfo payInfo, int connId, String additionalParams) {
        // Read on each call, so a URL put into configProps later, as GoogleConnectionTest does,
        // takes effect for the next order.
        final String rechargeUrl = CommonData.configProps.getProperty("recharge.url");
        // Both null and "" count as unset here.
        if (StringUtils.isEmpty(rechargeUrl)) {
            Log.e(TAG, "recharge.url is not set in 4iconfig.properties, order " + payInfo.getGameOrderNO() + " not sent");
            return;
        }
        final JSONObject order;
        try {
            // additionalParams must be the text of a JSON object; GoogleConnectionTest expects its
            // signature and sigData keys to arrive beside the four added below.
            order = new JSONObject(additionalParams);
        } catch (JSONException e) {
            Log.e(TAG, "rechargeOrder: bad additionalParams", e);
            return;
        }
        // put replaces existing keys, so these four values win over any same-named keys in
        // additionalParams.
        JSONUtils.put(order, "gameOrderNO", payInfo.getGameOrderNO());
        JSONUtils.put(order, "sdkOrderNO", payInfo.getSdkOrderNO());
        JSONUtils.put(order, "productId", payInfo.getProductId());
        JSONUtils.put(order, "connId", connId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(rechargeUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(order.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // getResponseCode waits for the server's answer; the status is logged and
                    // nothing else depends on it.
                    Log.i(TAG, "rechargeOrder " + order.optString("gameOrderNO") + " answered " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "rechargeOrder failed", e);
                }
            }
        }).start();
    }
}
