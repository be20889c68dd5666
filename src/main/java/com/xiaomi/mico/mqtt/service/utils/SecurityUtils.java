package com.xiaomi.mico.mqtt.service.utils;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA and AES ciphers and HMAC are requested from the "BC" provider. Signatures and SHA1 use
 * whichever provider the platform picks.
 */
public class SecurityUtils {
    public static final String PROVIDER = "BC";

    private static Logger logger = LoggerFactory.getLogger(SecurityUtils.class);

    static {
        // Adds BouncyCastle only if no provider is already registered as "BC". Every
        // getInstance(..., PROVIDER) call below fails if that name is missing.
        if (Security.getProvider(PROVIDER) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Cipher instances are not thread-safe, so each thread keeps its own. Every use calls init
     * first, so no state carries over between calls.
     */
    private static ThreadLocal<Cipher> RSA_CIPHER = new ThreadLocal<Cipher>();
    private static ThreadLocal<Cipher> AES_CIPHER = new ThreadLocal<Cipher>();

    private static Cipher getRSACipher() throws Exception {
        Cipher cipher = RSA_CIPHER.get();
        if (cipher == null) {
            // OAEP with SHA-1 caps the clear text per call: with a 2048-bit key it is 256 - 2*20 -
            // 2 = 214 bytes.
            cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", PROVIDER);
            RSA_CIPHER.set(cipher);
        }
        return cipher;
    }

    private static Cipher getAESCipher() throws Exception {
        Cipher cipher = AES_CIPHER.get();
        if (cipher == null) {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", PROVIDER);
            AES_CIPHER.set(cipher);
        }
        return cipher;
    }

    /**
     * Signs the UTF-8 bytes of data with SHA1withRSA.
     *
     * @param data       data to sign
     * @param privateKey RSA private key
     * @return Base64 signature, or null on error
     */
    public static String rsaSign(String data, PrivateKey privateKey) {
        try {
            byte[] bytes = data.getBytes("utf-8");
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(privateKey);
            signer.update(bytes);
            byte[] sigBytes = signer.sign();
            return Base64.encodeBase64String(sigBytes);
        } catch (Exception e) {
            logger.error("Hit an error.", e);
        }
        return null;
    }

    /**
     * Verifies a Base64 SHA1withRSA signature over the UTF-8 bytes of data.
     *
     * @param data      signed data
     * @param signature Base64 signature
     * @param publicKey RSA public key
     * @return true if the signature is valid, false otherwise or on error
     */
    public static boolean rsaVerify(String data, String signature, RSAPublicKey publicKey) {
        try {
            byte[] bytes = data.getBytes("utf-8");
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initVerify(publicKey);
            signer.update(bytes);
            return signer.verify(Base64.decodeBase64(signature));
        } catch (Exception e) {
            logger.error("Hit an error.", e);
        }
        return false;
    }

    /**
     * @param encrypted       encrypted
     * @param rsaPrivateKey   RSA private key
     * @return result
     * @throws SecurityException SecurityException
     */
    public static byte[] rsaDecrypt(
            byte[] encrypted, PrivateKey rsaPrivateKey) throws SecurityException {
        try {
            Cipher cipher = getRSACipher();
            cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            // Every failure, such as bad padding or a wrong key, surfaces as SecurityException.
            throw new SecurityException(e);
        }
    }

    /**
     * @param clear          clear content
     * @param rsaPublicKey   RSA public key
     * @return result
     * @throws SecurityException SecurityException
     */
    public static byte[] rsaEncrypt(
            byte[] clear, RSAPublicKey rsaPublicKey) throws SecurityException {
        try {
            Cipher cipher = getRSACipher();
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            return cipher.doFinal(clear);
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }

    /**
     * AES CBC decrypt
     *
     * @param encryptedText encrypted text
     * @param aesKey        AES key
     * @param iv            initial vector (optional: without it, the first 16 bytes of encryptedText, as
     *                      aesEncrypt puts them there)
     * @return decrypted text
     * @throws SecurityException SecurityException
     */
    public static byte[] aesDecrypt(byte[] encryptedText, byte[] aesKey, byte[] iv) throws SecurityException {
        if (encryptedText == null) {
            return null;
        }
        String algorithm = "AES";
        // aesKey must be 16, 24 or 32 bytes. Other lengths fail in init. A null or empty key
        // throws IllegalArgumentException here, outside the try, so it is not wrapped.
        SecretKeySpec secretKey = new SecretKeySpec(aesKey, algorithm);
        try {
            Cipher cipher = getAESCipher();
            if (iv != null) {
                // iv must be 16 bytes, the AES block size.
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(encryptedText, 0, 16));
                return cipher.doFinal(encryptedText, 16, encryptedText.length - 16);
            }
            // Padding is checked here, so a wrong key or iv usually shows up as a padding failure.
            return cipher.doFinal(encryptedText);
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }
    /**
     * AES CBC encrypt
     *
     * @param clearText clear text
     * @param aesKey    AES key
     * @param iv        initial vector (optional: without it, a random one goes before the encrypted text)
     * @return encrypted text
     * @throws SecurityException SecurityException
     */
    public static byte[] aesEncrypt(byte[] clearText, byte[] aesKey, byte[] iv) throws SecurityException {
        if (clearText == null) {
            return null;
        }
        String algorithm = "AES";
        SecretKeySpec secretKey = new SecretKeySpec(aesKey, algorithm);
        try {
            Cipher cipher = getAESCipher();
            if (iv != null) {
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                return ArrayUtils.addAll(cipher.getIV(), cipher.doFinal(clearText));
            }
            // Output is padded to whole 16-byte blocks: 20 bytes of clear text give 32, and
            // exactly 16 also give 32.
            return cipher.doFinal(clearText);
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }

    /**
     * HMAC-SHA1
     *
     * @param inputText input text
     * @param key       HMAC key
     * @return hash code
     * @throws SecurityException SecurityException
     */
    public static byte[] hmacSha1(byte[] inputText, byte[] key) throws SecurityException {
        String algorithm = "HmacSHA1";
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, algorithm);
            // The result is always 20 bytes, the SHA-1 length, whatever the key length.
            Mac mac = Mac.getInstance(algorithm, PROVIDER);
            mac.init(signingKey);
            mac.update(inputText);
            return mac.doFinal();
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Returns the SHA-1 digest as 40 hex characters.
     */
    public static String sha1(String input) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA1");
            byte[] result = mDigest.digest(input.getBytes());
            StringBuffer sb = new StringBuffer();
            // two lowercase hex digits per byte
            for (int i = 0; i < result.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps the leading zero.
                // Byte 0x0a becomes 0x10a, "10a", then "0a".
                sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
            }

            return sb.toString();
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }
}
