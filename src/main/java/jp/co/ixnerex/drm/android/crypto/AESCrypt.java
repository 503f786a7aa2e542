/*
 * Loads the native aescrypt library and runs its native init during class initialization, before
 * any of the native CBC or key methods can be called.
 */
package jp.co.ixnerex.drm.android.crypto;

public class AESCrypt {
    static {
        System.loadLibrary("aescrypt");
        AESCrypt.init();
    }

    private static native void init();

    public static native void cbcEncrypt(byte[] input, byte[] result, int size, byte[] key, byte[] iv);
    public static native void cbcDecrypt(byte[] input, byte[] result, int size, byte[] key, byte[] iv);

    public static native byte[] encryptKey(byte[] input);
    public static native byte[] decryptKey(byte[] input);

}
