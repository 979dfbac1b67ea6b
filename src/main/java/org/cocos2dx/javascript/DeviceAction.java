/*
 * Static helpers for the game's script side: quit the process, show a toast, vibrate, and build
 * two encoded JSON payloads. getDevice gathers device, locale and package facts, adds the MD5 of
 * the bundled script asset from getJSCMD5, and passes the JSON text through PayloadCodec.encode.
 * loadData decrypts an embedded string with a key taken from the package value, merges its fields
 * with device and channel fields, and encodes the result the same way. getDevice and getJSCMD5
 * read the current activity through ActivityProvider, so one must be present when they run.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Vibrator;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import om.nomnom.mblast.MBApplication;
import om.nomnom.mblast.util.ActivityProvider;
import om.nomnom.mblast.util.CryptoUtil;
import om.nomnom.mblast.util.DeviceInfo;
import om.nomnom.mblast.util.Logger;
import om.nomnom.mblast.util.PayloadCodec;
import om.nomnom.mblast.util.ToastUtil;

import org.json.JSONObject;

public class DeviceAction {

    public static void exit() {
        // Status zero ends the whole process at once; no activity lifecycle callbacks run first.
        System.exit(0);
    }

    public static void toast(String content) {
        ToastUtil.show(content);
    }

    public static void vibrator(int duration, int intensity) {
        // The duration goes straight into the pattern in milliseconds, so vibrator(200, x) waits 0
        // ms and then buzzes for 0.2 s.
        Vibrator vibrator = (Vibrator) ActivityProvider.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // single vibration of the given length, no repeat
        long[] pattern = new long[]{0, duration};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Streams the asset through MD5 and returns the digest as lowercase hex; any failure, such as
     * a missing asset or a read error, prints the trace and returns null.
     */
    public static String getJSCMD5() {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream stream = ActivityProvider.getActivity().getResources().getAssets().open("src/project.jsc");

            byte[] buffer = new byte[1024];

            while (true) {
                // Only -1 means end of stream; a short read is fine because update takes exactly
                // the count that was read.
                int read = stream.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                }

                digest.update(buffer, 0, read);
            }

            stream.close();
            // Signum 1 keeps the digest unsigned, so the hex has no minus sign; leading zero
            // digits are dropped, so a digest starting with byte 0x0a gives 31 characters.
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Nothing here catches errors, so any exception from DeviceInfo or JSONObject reaches the
     * caller, unlike loadData, which returns an empty string.
     */
    public static String getDevice() throws Exception {
        Map params = new HashMap();
        String osVersion = DeviceInfo.getOsVersion();
        int root = DeviceInfo.getRootFlag();
        String timeZone = DeviceInfo.getTimeZone();
        String imsi = DeviceInfo.getImsi(ActivityProvider.getActivity());
        String networkConfig = DeviceInfo.getNetworkConfig();
        String aid = DeviceInfo.getAid();
        DeviceInfo.prepare();
        int sdkVersion = DeviceInfo.getSdkVersion();
        String language = DeviceInfo.getLanguage();
        String manufacturer = DeviceInfo.getManufacturer();
        String model = DeviceInfo.getModel();
        String networkType = DeviceInfo.getNetworkType(ActivityProvider.getActivity());
        String resolution = DeviceInfo.getResolution(ActivityProvider.getActivity());
        params.put("sdk_ver", sdkVersion);
        params.put("os_ver", osVersion);
        params.put("lang", language);
        params.put("mrf", manufacturer);
        params.put("model", model);
        params.put("network", networkType);
        params.put("resolution", resolution);
        params.put("root", root);
        params.put("tz", timeZone);
        params.put("imsi", imsi);
        params.put("network_config", networkConfig);
        params.put("aid", aid);
        // pg_ver, isWawa, private and channel carry the same values in loadData, so keep the two
        // in step.
        params.put("pg_ver", "1.0.4");
        params.put("uid", "");
        // The current time in milliseconds since the epoch, as a decimal string.
        params.put("pg_t", String.valueOf(new Date().getTime()));
        params.put("pg_sha", DeviceInfo.getPgSha(ActivityProvider.getActivity()));
        params.put("pg_md5", getJSCMD5());
        params.put("private", false);
        params.put("isWawa", 1);
        params.put("channel", "wawa");
        params.put("langCode",DeviceInfo.getLangCode());
        params.put("country",DeviceInfo.getCountry());
        params.put("local",DeviceInfo.getLocale());
        params.put("currencySymbol",DeviceInfo.getCurrencySymbol());
        params.put("currency",DeviceInfo.getCurrencyCode());
        // The map is raw, so the int, boolean and String values each go into the JSON with their
        // own type.
        JSONObject json = new JSONObject(params);
        return PayloadCodec.encode(json.toString());
    }

    public static String loadData() {
        String pg = DeviceInfo.getPg(MBApplication.getContext());
        // The fallback is used only when pg has fewer than 8 characters; otherwise the key is pg's
        // first 8 characters, and for ASCII text that is 8 key bytes.
        String key = "a#23h2j8";
        if(pg.length() >= 8)
            key = pg.substring(0, 8);
        String data = "bGRAmOZc/EZUZ7VcesMra2LCbGNoVnkrInKsWIjp/NgmOqOiPfryQ2CUtdHqGFyOlouk/gvjv5Egi74hGrRskzNF5Z1T7pmfd/3RL0s9Drfvq73Zvvg0SP7awseadtQnBbLP+fOOfmdOEZE3IAY3ITAQ/UT6o4dJ";
        String temp = CryptoUtil.decrypt(key.getBytes(), data);
        try {
            // The decrypted text must be one JSON object; each value is turned into a string, so a
            // number 5 becomes "5" and a nested object becomes its JSON text.
            JSONObject obj = new JSONObject(temp);
            HashMap hashMap = new HashMap();
            for (Iterator it = obj.keys(); it.hasNext(); ) {
                String key1 = it.next().toString();
                String value = obj.get(key1).toString();
                hashMap.put(key1, value);
            }
            // These puts come after the decrypted fields are copied, so they overwrite any
            // decrypted field with the same name.
            hashMap.put("deviceID", DeviceInfo.getAid());
            hashMap.put("pg", pg);
            hashMap.put("pg_ver", "1.0.4");
            hashMap.put("isWawa", 1);
            hashMap.put("private", false);
            hashMap.put("channel", "wawa");
            JSONObject json = new JSONObject(hashMap);
            return PayloadCodec.encode(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("SystemUtil", "异常JSON字符串");
        }
        return "";
    }

    public static void saveData(String key, String package_name, String data, String resource_path) {
    }
}
