/*
 * Gathers device, locale, network and app-signature facts as plain strings and ints. Most getters
 * read the platform directly. The language, country, locale and currency getters read static
 * fields that prepare() refreshes, so callers should run prepare() first. Until then locale holds
 * the default captured at class load and currency is null, which makes both currency getters give
 * "". The IMSI and signature lookups catch failures and return "".
 */
package om.nomnom.mblast.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.security.MessageDigest;
import java.util.Currency;
import java.util.Locale;
import java.util.TimeZone;

import om.nomnom.mblast.MBApplication;

/**
 * Device and app facts reported to the scripts by DeviceAction.
 */
public class DeviceInfo {
    /**
     * Fixed locations of an su binary; getRootFlag tests each one.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/xbin/su", "/data/local/bin/su"};

    /**
     * Captured at class load so the locale getters work before prepare(), which replaces it.
     */
    private static Locale locale = Locale.getDefault();
    /**
     * Null until prepare() finds a currency, and null again when the locale has none.
     */
    private static Currency currency;

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Gives 1 as soon as any path in SU_PATHS exists and 0 when none does; it tests only that the
     * file exists.
     */
    public static int getRootFlag() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Gives "" when the subscriber ID is null or the lookup throws, such as a SecurityException
     * without phone-state permission.
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telephony.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** The proxy the device is set to use, host:port, or "" when none. */
    public static String getNetworkConfig() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.isEmpty()) {
            return "";
        }
        return host + ":" + System.getProperty("http.proxyPort", "80");
    }

    public static String getAid() {
        // Uses MBApplication's stored context, so MBApplication.onCreate must have run; the other
        // lookups take a context argument.
        return Settings.Secure.getString(MBApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Reads the default locale and its currency for the getters that follow. */
    public static void prepare() {
        locale = Locale.getDefault();
        try {
            // For the locale en_US this gives USD, as DeviceActionTest expects.
            currency = Currency.getInstance(locale);
        } catch (IllegalArgumentException e) {
            // a locale without a country has no currency
            currency = null;
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getLanguage() {
        return locale.getLanguage();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Gives "none" when no network is active or the active one isn't connected. Any connected type
     * other than Wi-Fi counts as "mobile".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** SHA-1, in hex, of the app's signing certificate; "" when it can't be read. */
    public static String getPgSha(Context context) {
        try {
            // Only the first certificate in signatures is hashed.
            byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(cert)) {
                // Uppercase, two digits per byte, so the 20-byte digest becomes 40 hex characters
                // with no separators.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLangCode() {
        // A hyphenated BCP 47 tag such as "en-US", whereas getLocale's toString gives "en_US".
        return locale.toLanguageTag();
    }

    public static String getCountry() {
        return locale.getCountry();
    }

    public static String getLocale() {
        return locale.toString();
    }

    public static String getCurrencySymbol() {
        // The symbol as written in the prepared locale, for example "$" for USD in en_US.
        return currency == null ? "" : currency.getSymbol(locale);
    }

    public static String getCurrencyCode() {
        return currency == null ? "" : currency.getCurrencyCode();
    }

    /** The app's package name. */
    public static String getPg(Context context) {
        return context.getPackageName();
    }
}
