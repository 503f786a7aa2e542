/*
 * Stores one string in this app's private SharedPreferences, encrypted with an RSA key pair that
 * the Android Keystore holds under a fixed alias. On save, the UTF-8 bytes are encrypted with the
 * public key and then Base64-encoded. On load, the stored text is Base64-decoded and decrypted
 * with the private key. The key pair is generated the first time either key is requested and the
 * alias is absent. The Keystore keeps that pair, so later calls and later app runs reuse it and
 * can decrypt what was saved earlier.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class KeychainPlugin {

    // キーストアから、AESキーを扱う際のキーストアへのAliasの名前。
    // プライベートなので、適当な名前を設定すれば良い。
    private static final String KEY_STORE_ALIAS = "DMM playerlog keyiv";

    // AndroidKeyStoreの中から、使用したいKeyProviderを指定する
    private static final String KEY_PROVIDER = "AndroidKeyStore";

    // 暗号アルゴリズムを指定する
    private static final String KEY_STORE_ALGORITHM = "RSA";

    // 暗号化のアルゴリズムを指定する
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    // シェアードプリファレンスのサフィックス
    private static final String SHARED_PREFERENCES_SUFFIX = ".playerlog";

    // シェアードプリファレンスのキー名
    private static final String SHARED_PREFERENCES_KEY = "key";

    /**
     * Returns false for a null context. Returns true once the ciphertext has been queued with
     * apply(), which writes to disk asynchronously. Keystore and cipher failures arrive as
     * RuntimeException from getKeyStore or encrypt, not as false.
     */
    public static boolean saveKeyIvPlugin(final Context context, final String keyIv) {
        if (context == null) {
            return false;
        }
        final KeyStore keyStore = getKeyStore();
        if (keyStore == null) {
            return false;
        }
        boolean result = false;
        try {
            // RSA with PKCS#1 padding accepts at most the key's block size minus 11 bytes, so a
            // longer keyIv makes doFinal fail and encrypt throws.
            final byte[] encryptedData = encrypt(context, keyStore, keyIv.getBytes("UTF-8"));
            String encryptedKeyIv = Base64.encodeToString(encryptedData, Base64.DEFAULT);
            getPreferences(context).edit().putString(SHARED_PREFERENCES_KEY, encryptedKeyIv).apply();
            result = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when nothing has been saved yet. The private key must match the one used by
     * saveKeyIvPlugin, otherwise decrypt throws.
     */
    public static String loadKeyIvPlugin(final Context context) {
        final KeyStore keyStore = getKeyStore();
        if (keyStore == null) {
            return null;
        }
        final String encryptedKeyIv = getPreferences(context).getString(SHARED_PREFERENCES_KEY, null);
        if (encryptedKeyIv == null) {
            return null;
        }
        final byte[] decryptedData = decrypt(context, keyStore, Base64.decode(encryptedKeyIv, Base64.DEFAULT));
        return new String(decryptedData);
    }

    /**
     * The preferences file is named after the app package followed by ".playerlog", so it is
     * separate from the app's other preferences.
     */
    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(context.getPackageName() + SHARED_PREFERENCES_SUFFIX, Context.MODE_PRIVATE);
    }

    /**
     * Never returns null: every load failure is rethrown as a RuntimeException.
     */
    private static KeyStore getKeyStore() {
        try {
            // AndroidKeyStoreはload(null)で初期化する
            final KeyStore keyStore = KeyStore.getInstance(KEY_PROVIDER);
            keyStore.load(null);
            return keyStore;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("I/O Exception");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("Security Exception");
        }
    }

    // KeyPairがあれば公開鍵を取ってくるようにする
    public static PublicKey getPublicKey(Context context, KeyStore keyStore) {
        if (keyStore == null) {
            return null;
        }
        try {
            PublicKey key = null;
            // When the alias exists, the public key is read from the certificate the Keystore
            // stored with the pair. Otherwise a new pair is generated, which the Keystore saves
            // under the alias.
            if (keyStore.containsAlias(KEY_STORE_ALIAS)) {
                final Certificate certificate = keyStore.getCertificate(KEY_STORE_ALIAS);
                key = certificate.getPublicKey();
            } else {
                final KeyPair keyPair = createKeyPair(context);
                key = keyPair.getPublic();
            }
            return key;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable Public Key.");
        }
    }

    // KeyPairがあれば秘密鍵を取ってくるようにする
    public static PrivateKey getPrivateKey(Context context, KeyStore keyStore) {
        if (keyStore == null) {
            return null;
        }
        try {
            PrivateKey key = null;
            if (keyStore.containsAlias(KEY_STORE_ALIAS)) {
                // Android Keystore entries have no password, hence the null.
                key = (PrivateKey) keyStore.getKey(KEY_STORE_ALIAS, null);
            } else {
                final KeyPair keyPair = createKeyPair(context);
                key = keyPair.getPrivate();
            }
            return key;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable Private Key.");
        }
    }

    // このAliasに関連するキーペアを作成して、それを返す
    private static KeyPair createKeyPair(Context context) {
        try {
            // 1) インスタンス取得
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_STORE_ALGORITHM, KEY_PROVIDER);
            generator.initialize(createKeyPairGeneratorSpec(context));
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    // キーペア生成用にParametersを作る
    private static KeyPairGeneratorSpec createKeyPairGeneratorSpec(Context context) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The certificate is valid from now for 100 years.
        end.add(Calendar.YEAR, 100);
        return new KeyPairGeneratorSpec.Builder(context)
                .setAlias(KEY_STORE_ALIAS)
                .setSubject(new X500Principal(String.format("CN=%s", KEY_STORE_ALIAS)))
                .setSerialNumber(BigInteger.valueOf(100000))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
    }

    // 暗号化する
    private static byte[] encrypt(final Context context, final KeyStore keyStore, byte[] encrypteData) {
        try {
            // 1) インスタンス取得
            final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // 2) パブリック鍵を書き込んで
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(context, keyStore));
            // 3) 暗号化した結果を返す
            return cipher.doFinal(encrypteData);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            // Wraps checked crypto errors so callers see an unchecked exception.
            throw new RuntimeException("Encryption failed.");
        }
    }

    // 復号する
    private static byte[] decrypt(final Context context, final KeyStore keyStore, byte[] decryptData) {
        try {
            // 1) インスタンス取得
            final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // 2) プライベート鍵を書き込んで
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(context, keyStore));
            // 3) 復号した結果を返す
            return cipher.doFinal(decryptData);

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("Decryption failed.");
        }
    }
}
