// Stand-in for the maker's SDK (not available): the app's billing config, read by MBApplication
// from the asset config.json.
package com.adjust.android.sdk.model;

public class ConfigBean {
    private static ConfigBean config;
    private GooglePayModel googlePayModel;

    public static ConfigBean getConfig() {
        return config;
    }

    public static void setConfig(ConfigBean loaded) {
        config = loaded;
    }

    public GooglePayModel getGooglePayModel() {
        return googlePayModel;
    }

    public static class GooglePayModel {
        private String eventToken;
        private String[] productIDs;
        private String[] subIDs;

        public String getEventToken() {
            return eventToken;
        }

        public String[] getProductIDs() {
            return productIDs;
        }

        public String[] getSubIDs() {
            return subIDs;
        }
    }
}
