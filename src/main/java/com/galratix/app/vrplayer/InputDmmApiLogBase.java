/*
 * Encrypts the given JSON text with AESCipherPlugin and keeps the Base64 form of the ciphertext in
 * jsonStr for subclasses.
 */
package com.galratix.app.vrplayer;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public abstract class InputDmmApiLogBase {

    public String jsonStr;

    /**
     * コンストラクタ。
     */
    public InputDmmApiLogBase(final String json) {
        byte[] encryptedBytes = AESCipherPlugin.encrypt(json.getBytes(StandardCharsets.UTF_8));
        // If encryption yields null, jsonStr stays null.
        if (encryptedBytes == null) {
            return;
        }
        this.jsonStr = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }
}
