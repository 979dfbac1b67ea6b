// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library is
// served only from Google's own repository).
package lib.billing.play.client;

public interface BillingStateListener {
    void onSetupFinished(BillingResponse billingResult);

    void onServiceDisconnected();
}
