/*
 * Encrypts text to Base64 and decrypts it back with one fixed key and IV. Each call builds a new
 * Cipher, so the methods share no mutable state. Encryption failures throw, while decryption
 * failures return null.
 */
package com.valnezo.sdk.codec.tripledes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The payload encoding of sticker messages: 3DES (DESede/CBC/PKCS5) with the SDK's message key,
 * Base64 without line breaks.
 */
public final class TripleDesUtil {
    private static final byte[] KEY = "valnezo-sticker-msg-key!".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "vz-iv-01".getBytes(StandardCharsets.US_ASCII);

    private TripleDesUtil() {
    }

    private static Cipher cipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // DESedeKeySpec reads the first 24 bytes of KEY and throws if there are fewer; CBC needs
        // an 8-byte IV, the DES block size.
        cipher.init(mode, factory.generateSecret(new DESedeKeySpec(KEY)), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encrypt(String plain) {
        try {
            // The text is UTF-8 encoded before padding; a null plain throws a
            // NullPointerException, which is wrapped like any other failure.
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("3DES encryption failed", e);
        }
    }

    /** The plain text, or null when the text is not an encoded payload. */
    public static String decrypt(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            // Bad Base64, a wrong key or bad padding all end in the catch and give null.
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
