// Stand-in for the Google Play Billing library, which no registry here serves: only what
// GoogleConnection calls. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
