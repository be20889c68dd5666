/*
 * AES helpers. A string seed is hashed with SHA-256 into a 32-byte key. Data is encrypted or
 * decrypted in CBC mode with PKCS7 padding under the class's fixed IV, and ciphertext travels as
 * unwrapped Base64. The string methods wrap the byte-level ones, and encrypt(seed, text) and
 * decrypt(seed, text) invert each other for the same seed. The singleton adds a wrapper whose seed
 * comes from the native mt-jni library and whose output is tagged with the stored app id.
 */
package cn.evledex.mt.util;

import android.util.Base64;
import android.util.Log;

import cn.evledex.mt.MTSdk;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * AES encryption and decryption.
 */
public final class AesCoder {

    private static final String AES_MODE = "AES/CBC/PKCS7Padding";
    private static final String CHARSET = "UTF-8";
    private static final String HASH_ALGORITHM = "SHA-256";
    private static AesCoder mAesCoder;
    /**
     * Both string methods pass this same array, which lets decrypt undo encrypt; changing it makes
     * earlier ciphertext unreadable.
     */
    private static final byte[] ivBytes = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    static {
        // 加载库文件
        System.loadLibrary("mt-jni");
    }

    private AesCoder() {
    }

    /**
     * 解密
     */
    public static String decrypt(String seed, String ciphertext)

            throws GeneralSecurityException {

        try {

            SecretKeySpec key = generateKey(seed);

            byte[] encrypted = Base64.decode(ciphertext, Base64.NO_WRAP);

            byte[] result = decrypt(key, ivBytes, encrypted);

            // The bytes are decoded as UTF-8 to mirror encrypt, and an encoding failure is
            // rethrown as GeneralSecurityException so callers handle one checked type.
            return new String(result, CHARSET);

        } catch (UnsupportedEncodingException e) {

            throw new GeneralSecurityException(e);

        }

    }

    /**
     * 解密算法
     */
    public static byte[] decrypt(SecretKeySpec key, byte[] iv, byte[] encrypted)

            throws InvalidAlgorithmParameterException, InvalidKeyException,

            NoSuchAlgorithmException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {

        Cipher cipher = Cipher.getInstance(AES_MODE);

        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

        return cipher.doFinal(encrypted);
    }

    /**
     * 加密
     */
    public static String encrypt(String seed, String cleartext)
            throws GeneralSecurityException {

        try {

            SecretKeySpec key = generateKey(seed);

            byte[] encrypted = encrypt(key, ivBytes, cleartext.getBytes(CHARSET));

            // Worked size: the 3-byte text "abc" pads to one 16-byte block, which gives 24 Base64
            // characters. A 16-byte text gains a whole padding block, giving 32 bytes and 44
            // characters.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);

        } catch (UnsupportedEncodingException e) {

            throw new GeneralSecurityException(e);

        }

    }

    /**
     * 加密算法
     */
    public static byte[] encrypt(SecretKeySpec key, byte[] iv, byte[] clear)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {

        Cipher cipher = Cipher.getInstance(AES_MODE);

        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

        return cipher.doFinal(clear);
    }

    /**
     * SHA256加密秘钥
     */
    private static SecretKeySpec generateKey(String key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {

        MessageDigest digester = MessageDigest.getInstance(HASH_ALGORITHM);

        byte[] bytes = key.getBytes(CHARSET);

        digester.update(bytes, 0, bytes.length);

        // SHA-256 always yields 32 bytes, so the key is AES-256 whatever the seed's length.
        byte[] result = digester.digest();
        Log.i("test", "key size: " + result.length);
        return new SecretKeySpec(result, "AES");

    }

    /**
     * 线程安全
     */
    public static final synchronized AesCoder getInstance() {
        // Lazy creation inside the synchronized static method yields a single instance even when
        // first calls race.
        if (null == mAesCoder) {
            mAesCoder = new AesCoder();
        }
        return mAesCoder;
    }

    public String encrypt(String info) {
        String key = keyFromJNI();
        try {
            // Result layout: a literal prefix, the Base64 ciphertext, a separator, then the app id
            // from SPUtil. If anything throws, the original text is returned without the prefix.
            info = "A@#@" + AesCoder.encrypt(key, info) + "@#@" + SPUtil.getAppId(MTSdk.getApplication());
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Implemented in the mt-jni library loaded by the static initializer; the returned string is
     * the seed used by encrypt above.
     */
    public native String keyFromJNI();


}
