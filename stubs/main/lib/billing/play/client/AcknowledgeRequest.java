// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library is
// served only from Google's own repository).
package lib.billing.play.client;

public class AcknowledgeRequest {
    String purchaseToken;

    public static AcknowledgeRequest newBuilder() {
        return new AcknowledgeRequest();
    }

    public AcknowledgeRequest setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgeRequest build() {
        return this;
    }
}
