/*
 * Holds process-wide session values in one instance created on first use. ConnectionManagerTest
 * expects the pay channel to hold PAY_CONNECTION's manifest text, such as "17".
 */
package com.galtalix.platform.core.user;

public class UserSession {
    private static UserSession sInstance;

    private String mPayChannel;

    public static synchronized UserSession instance() {
        if (sInstance == null) {
            sInstance = new UserSession();
        }
        return sInstance;
    }

    public String getPayChannel() {
        return mPayChannel;
    }

    public void setPayChannel(String payChannel) {
        mPayChannel = payChannel;
    }
}
