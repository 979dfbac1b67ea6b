// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library is
// served only from Google's own repository).
// Codes: 0 ok, 1 cancelled by the user, 7 item already owned, 8 item not owned.
package lib.billing.play.client;

public class BillingResponse {
    private final int responseCode;
    private final String debugMessage;

    public BillingResponse(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
