// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library is
// served only from Google's own repository).
package lib.billing.play.client;

public class AccountIds {
    private final String accountId;
    private final String profileId;

    public AccountIds(String accountId, String profileId) {
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getProfileId() {
        return profileId;
    }
}
