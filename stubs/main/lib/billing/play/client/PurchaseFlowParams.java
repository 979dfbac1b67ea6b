// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library is
// served only from Google's own repository).
package lib.billing.play.client;

import com.android.billingclient.api.SkuDetails;

public class PurchaseFlowParams {
    SkuDetails skuDetails;
    String accountId;
    String profileId;

    public static PurchaseFlowParams newBuilder() {
        return new PurchaseFlowParams();
    }

    public PurchaseFlowParams setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
        return this;
    }

    public PurchaseFlowParams setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public PurchaseFlowParams setProfileId(String profileId) {
        this.profileId = profileId;
        return this;
    }

    public PurchaseFlowParams build() {
        return this;
    }
}
