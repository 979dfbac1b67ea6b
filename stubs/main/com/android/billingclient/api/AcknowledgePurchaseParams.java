// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library needs
// the Play Store's billing service, which this host lacks).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /**
     * No check for a missing token here, unlike Play Billing, whose build() throws.
     */
    public AcknowledgePurchaseParams build() {
        return this;
    }
}
