/*
 * Encodes bytes as standard Base64: each group of three bytes becomes one 24-bit number, which is
 * read out as four 6-bit indexes into the alphabet.
 */
package unnamed;

// Base64 (standard alphabet, '=' padding) for the score SMS.
public final class Base64Encoder {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer(((data.length + 2) / 3) * 4);
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xFF) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xFF) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xFF;
            sb.append(ALPHABET.charAt((n >> 18) & 63));
            sb.append(ALPHABET.charAt((n >> 12) & 63));
            // A last group of one byte ends in "==" and one of two bytes in a single '='; for
            // example, 4 bytes give 8 characters.
            sb.append(i + 1 < data.length ? ALPHABET.charAt((n >> 6) & 63) : '=');
            sb.append(i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');
        }
        return sb.toString();
    }
}
