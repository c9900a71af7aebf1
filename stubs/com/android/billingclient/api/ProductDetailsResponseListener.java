// Stand-in for the Google Play Billing library, which no registry here serves: only what
// GoogleConnection calls. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
