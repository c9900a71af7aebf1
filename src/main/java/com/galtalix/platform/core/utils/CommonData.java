/*
 * Loads the game's 4iconfig.properties into a static Properties table the first time the class is
 * used; other classes read keys such as recharge.url from it. The table is mutable, so tests set
 * and remove keys directly.
 */
package com.galtalix.platform.core.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CommonData {
    public static final String TAG = "CommonData";

    /**
     * The game's 4iconfig.properties, loaded once from the class path; empty when there is none.
     */
    public static final Properties configProps = new Properties();

    static {
        try (InputStream in = CommonData.class.getClassLoader().getResourceAsStream("4iconfig.properties")) {
            if (in == null) {
                // A missing file is only a warning: configProps stays empty and every lookup
                // returns null.
                Log.w(TAG, "4iconfig.properties not found");
            } else {
                configProps.load(in);
            }
        } catch (IOException e) {
            Log.e(TAG, "4iconfig.properties could not be read", e);
        }
    }
}
