// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library needs
// the Play Store's billing service, which this host lacks).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
