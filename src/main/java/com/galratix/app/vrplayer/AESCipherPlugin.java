package com.galratix.app.vrplayer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key/IV string that Unity saved through KeychainPlugin: its last
 * 16 bytes (UTF-8) are the IV and the bytes before them the key. Every failure, including no saved
 * key/IV, returns null.
 */
public class AESCipherPlugin {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static byte[] encrypt(byte[] data) {
        return doFinal(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) {
        return doFinal(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] doFinal(int mode, byte[] data) {
        try {
            String keyIv = KeychainPlugin.loadKeyIvPlugin(CustomUnityPlayerActivity.getContext());
            if (keyIv == null) {
                return null;
            }
            byte[] bytes = keyIv.getBytes(StandardCharsets.UTF_8);
            byte[] key = Arrays.copyOfRange(bytes, 0, bytes.length - IV_LENGTH);
            byte[] iv = Arrays.copyOfRange(bytes, bytes.length - IV_LENGTH, bytes.length);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }
}
