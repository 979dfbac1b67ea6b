package om.nomnom.mblast.util;

/**
 * Placeholder: the cipher that hides DeviceAction.loadData's data is not part of this repository
 * and is deliberately not written, so decrypt always gives null and loadData takes its error path.
 */
public class CryptoUtil {

    /**
     * Both arguments are ignored; any key and data give null.
     */
    public static String decrypt(byte[] key, String data) {
        return null;
    }
}
