/*
 * Checks DeviceAction's static entry points through Robolectric's shadows: toast text, the
 * vibration pattern, the digest of the script bundle asset, and the device payload, which is
 * decoded here from Base64 JSON. The language, country and currency checks assume an en_US default
 * locale.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import om.nomnom.mblast.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceActionTest extends AppHost {

    @Test
    public void toastShowsItsText() {
        DeviceAction.toast("Level up");
        assertEquals("Level up", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibratorVibratesForTheGivenLength() {
        DeviceAction.vibrator(120, 1);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A one-shot pattern, zero delay then 120 ms on; repeat -1 means it plays once.
        assertArrayEquals(new long[]{0, 120}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void jscMd5IsTheDigestOfTheScriptBundle() throws Exception {
        try (InputStream in = activity.getAssets().open("src/project.jsc")) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(in.readAllBytes());
            StringBuilder hex = new StringBuilder();
            // Lowercase hex with leading zeros stripped, so a digest starting "0a3f" is expected
            // as "a3f".
            for (byte b : md5) hex.append(String.format("%02x", b));
            assertEquals(hex.toString().replaceFirst("^0+", ""), DeviceAction.getJSCMD5());
        }
    }

    @Test
    public void deviceDecodesToTheDeviceFields() throws Exception {
        // Time is sampled before and after the call, so pg_t must be a millisecond timestamp taken
        // during getDevice.
        long before = System.currentTimeMillis();
        String encoded = DeviceAction.getDevice();
        JSONObject device = new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8));
        long time = Long.parseLong(device.getString("pg_t"));
        assertTrue(time >= before && time <= System.currentTimeMillis());
        // pg_md5 is expected to equal what getJSCMD5 returns on its own.
        assertEquals(DeviceAction.getJSCMD5(), device.getString("pg_md5"));
        assertEquals(android.os.Build.VERSION.SDK_INT, device.getInt("sdk_ver"));
        assertEquals("en", device.getString("lang"));
        assertEquals("US", device.getString("country"));
        assertEquals("USD", device.getString("currency"));
        assertTrue(device.getString("resolution").matches("\\d+x\\d+"));
        // These keys need only be present, because their values depend on the host.
        for (String key : new String[]{"os_ver", "mrf", "model", "network", "root", "tz", "imsi",
                "network_config", "aid", "pg_sha", "langCode", "local", "currencySymbol"}) {
            assertTrue(key, device.has(key));
        }
    }
}
