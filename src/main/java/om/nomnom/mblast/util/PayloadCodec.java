package om.nomnom.mblast.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the JSON payloads handed to the scripts.
 */
public class PayloadCodec {

    /** Base64 of the UTF-8 bytes, without line breaks. */
    public static String encode(String json) {
        // NO_WRAP keeps the result on one line, e.g. "{}" encodes to "e30="; a null json throws.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
