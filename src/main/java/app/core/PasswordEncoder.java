/*
 * One static method hashes text to hex. It turns both checked exceptions into
 * IllegalStateException, because the platform always provides MD5 and UTF-8.
 */
package app.core;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest for passwords and pay signatures: the lower-case MD5 hex of the UTF-8 text.
 */
public class PasswordEncoder {

    public static String encode(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null text throws NullPointerException here, before any digest is made.
            byte[] digest = md5.digest(text.getBytes("utf-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so %02x prints exactly
                // two digits: byte -1 gives ff rather than ffffffff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
