// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library needs
// the Play Store's billing service, which this host lacks).
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    String accountId;
    String profileId;

    /**
     * Unlike Play Billing's separate Builder, this stub's builder is the params object itself.
     */
    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
        return this;
    }

    public BillingFlowParams setObfuscatedAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public BillingFlowParams setObfuscatedProfileId(String profileId) {
        this.profileId = profileId;
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }
}
