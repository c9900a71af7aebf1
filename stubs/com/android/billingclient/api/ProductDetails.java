// Stand-in for the Google Play Billing library, which no registry here serves: only what
// GoogleConnection calls. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
