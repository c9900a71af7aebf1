// Stand-in for the Google Play Billing library, which no registry here serves: only what
// GoogleConnection calls. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/**
 * What to buy. The stand-in's launchBillingFlow never completes a purchase, so nothing reads it.
 */
public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static class ProductDetailsParams {

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {

            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams();
            }
        }
    }
}
