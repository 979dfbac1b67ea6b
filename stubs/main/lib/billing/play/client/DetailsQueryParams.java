// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library is
// served only from Google's own repository).
package lib.billing.play.client;

import java.util.List;

public class DetailsQueryParams {
    List<String> skuList;
    String type;

    public static DetailsQueryParams newBuilder() {
        return new DetailsQueryParams();
    }

    public DetailsQueryParams setSkuList(List<String> skuList) {
        this.skuList = skuList;
        return this;
    }

    public DetailsQueryParams setType(String type) {
        this.type = type;
        return this;
    }

    public DetailsQueryParams build() {
        return this;
    }
}
