/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding. The secret key
 * is rebuilt from raw bytes on every call, and new raw keys can be generated.
 */
package app.core;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public abstract class TripleDesUtils {
    /**
     * 密钥算法
     */
    public static final String ALGORITHM = "DESede";

    /**
     * 加密/解密算法-工作模式-填充模式
     */
    public static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    /**
     * 转换密钥
     */
    private static Key toKey(byte[] key) throws Exception {
        // DESedeKeySpec uses the first 24 bytes of key and throws InvalidKeyException when fewer
        // are given.
        DESedeKeySpec dks = new DESedeKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        return keyFactory.generateSecret(dks);
    }

    /**
     * 解密
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Key secretKey = toKey(key);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // Ciphertext must be a multiple of 8 bytes, and the padding is checked when decrypting.
        return cipher.doFinal(data);
    }

    /**
     * 加密
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Key secretKey = toKey(key);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // Output is padded up to the next multiple of 8 bytes, always adding at least one byte: 16
        // bytes of input become 24.
        return cipher.doFinal(data);
    }

    /**
     * 生成密钥
     */
    public static byte[] generateKey() throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM);
        // 168 is the effective key size; the encoded key is 24 bytes, which is the form toKey
        // accepts.
        kg.init(168);
        SecretKey secretKey = kg.generateKey();
        return secretKey.getEncoded();
    }
}
