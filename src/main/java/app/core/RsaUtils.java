/*
 * Wraps JCA RSA operations: generating a 2048-bit key pair into a map, reading encoded key bytes
 * back out of that map, and encrypting or decrypting with either key. Private keys travel as
 * PKCS#8 bytes and public keys as X.509 bytes, which is what getEncoded returns for the generated
 * keys. Every cipher call uses RSA/ECB/PKCS1Padding and handles a single block, so a caller that
 * needs more data must split it.
 */
package app.core;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public abstract class RsaUtils {

    public static final String ALGORITHM = "RSA";

    private static final String PUBLIC_KEY_NAME = "RSAPublicKey";// 公钥

    private static final int KEY_SIZE = 2048;

    private static final String PRIVATE_KEY_NAME = "RSAPrivateKey";// 私钥


    /**
     * Reverses encryptWithPublicKey. data must be exactly one ciphertext block, 256 bytes for a
     * 2048-bit key, or doFinal throws.
     */
    public static byte[] decryptWithPrivateKey(byte[] data, byte[] privateKey)
            throws Exception {
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        Key key = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * Reverses encryptWithPrivateKey and needs the X.509 bytes from getPublicKeyBytes; wrong key
     * or padding makes doFinal throw.
     */
    public static byte[] decryptWithPublicKey(byte[] data, byte[] publicKey)
            throws Exception {
        KeySpec keySpec = new X509EncodedKeySpec(publicKey);

        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        Key key = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * PKCS#1 v1.5 padding uses 11 bytes, so data can be at most 245 bytes with a 2048-bit key; the
     * output always has the key's length.
     */
    public static byte[] encryptWithPublicKey(byte[] data, byte[] publicKey) throws Exception {
        KeySpec keySpec = new X509EncodedKeySpec(publicKey);

        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        Key key = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * Has the same 245-byte limit; only decryptWithPublicKey with the matching public key reads
     * the result back.
     */
    public static byte[] encryptWithPrivateKey(byte[] data, byte[] privateKey) throws Exception {
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        Key key = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * Expects a map from generateKeyPair; a map without this entry yields null, and getEncoded
     * then throws NullPointerException.
     */
    public static byte[] getPrivateKeyBytes(Map<String, Object> keyMap)
            throws Exception {

        Key key = (Key) keyMap.get(PRIVATE_KEY_NAME);

        return key.getEncoded();
    }

    public static byte[] getPublicKeyBytes(Map<String, Object> keyMap)
            throws Exception {

        Key key = (Key) keyMap.get(PUBLIC_KEY_NAME);

        return key.getEncoded();
    }

    /**
     * The two keys are stored under private fixed names, so the byte getters above are the way to
     * read them out.
     */
    public static Map<String, Object> generateKeyPair() throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM);
        keyPairGen.initialize(KEY_SIZE);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        Key publicKey = keyPair.getPublic();
        Key privateKey = keyPair.getPrivate();
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY_NAME, publicKey);
        keyMap.put(PRIVATE_KEY_NAME, privateKey);
        return keyMap;
    }
}
