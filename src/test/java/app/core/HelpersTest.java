/*
 * Plain JUnit checks of the cipher helpers and PriceFormat. RSA uses a generated key pair read out
 * of the returned map, 3DES uses a generated key, and PriceFormat takes amounts in cents.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** The cipher helpers round-trip and PriceFormat's rules (amounts are in cents). */
public class HelpersTest {

    /**
     * Non-ASCII text, so multi-byte sequences pass through both ciphers.
     */
    private static final byte[] TEXT = "{\"uName\":\"player10001\",\"pwd\":\"秘密\"}".getBytes();

    @Test
    public void rsaRoundTripsBothWaysWithAGeneratedPair() throws Exception {
        Map<String, Object> pair = RsaUtils.generateKeyPair();
        byte[] publicKey = RsaUtils.getPublicKeyBytes(pair);
        byte[] privateKey = RsaUtils.getPrivateKeyBytes(pair);

        byte[] secret = RsaUtils.encryptWithPublicKey(TEXT, publicKey);
        assertFalse(Arrays.equals(TEXT, secret));
        assertArrayEquals(TEXT, RsaUtils.decryptWithPrivateKey(secret, privateKey));
        // The reverse direction: encrypted with the private key and recovered with the public key.
        assertArrayEquals(TEXT, RsaUtils.decryptWithPublicKey(RsaUtils.encryptWithPrivateKey(TEXT, privateKey), publicKey));
    }

    @Test
    public void tripleDesRoundTripsWithAGeneratedKey() throws Exception {
        byte[] key = TripleDesUtils.generateKey();
        // 24 bytes are the three 8-byte DES keys that triple DES uses.
        assertEquals(24, key.length);
        byte[] secret = TripleDesUtils.encrypt(TEXT, key);
        assertFalse(Arrays.equals(TEXT, secret));
        assertArrayEquals(TEXT, TripleDesUtils.decrypt(secret, key));
    }

    @Test
    public void priceFormatRules() {
        // -1234 cents gives "12.34": two decimals, with the sign dropped.
        assertEquals("sign dropped", "12.34", PriceFormat.formatPercent(-1234));
        assertEquals("0.00", PriceFormat.formatPercent(0));
        // 85 is divided by ten with one decimal, then the suffix is added.
        assertEquals("8.5折", PriceFormat.formatDiscount(85));
    }
}
