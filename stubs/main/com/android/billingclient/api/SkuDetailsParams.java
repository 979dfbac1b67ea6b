// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library needs
// the Play Store's billing service, which this host lacks).
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> skuList;
    String type;

    public static SkuDetailsParams newBuilder() {
        return new SkuDetailsParams();
    }

    public SkuDetailsParams setSkusList(List<String> skuList) {
        this.skuList = skuList;
        return this;
    }

    public SkuDetailsParams setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Play Billing's build() throws without a list or type; this stub never checks.
     */
    public SkuDetailsParams build() {
        return this;
    }
}
