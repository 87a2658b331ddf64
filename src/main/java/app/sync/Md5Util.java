/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 uppercase hex characters, or null
 * if hashing throws. HASHER is an unrelated shared TaggedDelegate built with 25.
 */
package app.sync;

import app.dispatch.TaggedDelegate;

import java.security.MessageDigest;

public abstract class Md5Util {
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final TaggedDelegate HASHER = new TaggedDelegate(25);

    public static final String md5(String originalText) {
        try {
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // that charset.
            byte[] bytes = originalText.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] md = messageDigest.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is signed, so it widens with sign bits; the 0xf mask keeps only the
                // high nibble. For example, byte 0xAB (-85) gives 'A' here and 'B' on the next
                // line.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null input, yields null, so callers must check for null.
            return null;
        }
    }

}
