// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library is
// served only from Google's own repository).
package lib.billing.play.client;

public class ConsumeRequest {
    String purchaseToken;

    public static ConsumeRequest newBuilder() {
        return new ConsumeRequest();
    }

    public ConsumeRequest setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeRequest build() {
        return this;
    }
}
