package app.codec;

/**
 * Hex text of bytes as certificate dialogs show serial numbers and fingerprints: two upper-case
 * digits per byte, separated by ':'.
 */
public final class HexString {
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 15, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(bytes[i] & 15, 16)));
        }
        return sb.toString();
    }
}
