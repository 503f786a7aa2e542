/*
 * Stores rights records, one per rights URL, as encrypted files in the app's private storage and
 * reads them back. store and load take a class-wide lock and call writeRecord and readRecord. Both
 * build an AES/CBC cipher from deriveKey, whose key depends on the ANDROID_ID setting and the
 * package name. Each file holds a plaintext 16-byte IV followed by an encrypted object stream, and
 * readRecord must read its fields in the order writeRecord writes them. RightsRecord.isValid
 * checks a loaded record's limits against the current time.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.ixnerex.toolbox.net.TbUrlEncoder;

import org.joda.time.DateTime;
import org.joda.time.Period;

final class EncryptedRightsStore {

    /**
     * Marks the files of this store; clearRights deletes only file names that end with it.
     */
    private static String fileSuffix = ".rights";

    private Context context;

    EncryptedRightsStore(Context context) {
        // Keeps the application context so the store does not hold on to the caller's Activity or
        // other short-lived context.
        this.context = context.getApplicationContext();
    }

    /**
     * One set of rights; a null playCount, startTime, endTime or validPeriod means that limit is
     * not applied.
     */
    final static class RightsRecord {
        byte[] payload;
        Integer playCount;
        DateTime startTime;
        DateTime endTime;
        DateTime acquiredTime;
        Period validPeriod;

        /**
         * Fails on any non-null limit that is not met: for example a playCount of 0, a startTime
         * in the future or an endTime already past. When validPeriod is set, acquiredTime must be
         * non-null and now must lie between acquiredTime and acquiredTime plus validPeriod.
         */
        final boolean isValid() {
            if (playCount != null) {
                if (playCount.intValue() <= 0) {
                    return false;
                }
            }
            if (startTime != null) {
                if (startTime.isAfterNow()) {
                    return false;
                }
            }
            if (endTime != null) {
                if (endTime.isBeforeNow()) {
                    return false;
                }
            }
            if (validPeriod != null) {
                if (acquiredTime.isAfterNow()) {
                    return false;
                }
                if (acquiredTime.plus(validPeriod).isBeforeNow()) {
                    return false;
                }
            }
            return true;
        }
    }

    private void writeRecord(String rightsUrl, RightsRecord record) throws IOException {
        // MODE_PRIVATE truncates an earlier file for the same URL, so storing again replaces the
        // old record.
        FileOutputStream fos = context.openFileOutput(toFileName(rightsUrl), Context.MODE_PRIVATE);

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            Key key = new SecretKeySpec(deriveKey(), "AES");
            // No IV is passed, so the cipher generates one for encryption, and that IV has to be
            // saved for decryption.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (NoSuchAlgorithmException e1) {
            throw new RuntimeException(e1);
        } catch (NoSuchPaddingException e1) {
            throw new RuntimeException(e1);
        } catch (InvalidKeyException e1) {
            throw new RuntimeException(e1);
        }
        // The IV is written unencrypted as the file's first bytes; readRecord reads 16 bytes for
        // it, which is the AES block size.
        fos.write(cipher.getIV());

        ObjectOutputStream oos = new ObjectOutputStream(new CipherOutputStream(fos, cipher));
        oos.writeObject(record.payload);
        // -1 stands for null in the three optional fields, so a real play count of -1 or a time at
        // millis -1 reads back as null.
        oos.writeInt(record.playCount != null ? record.playCount.intValue() : -1);
        oos.writeLong(record.startTime != null ? record.startTime.getMillis() : -1L);
        oos.writeLong(record.endTime != null ? record.endTime.getMillis() : -1L);
        // acquiredTime is written without a null check, so it must be set before store is called.
        oos.writeLong(record.acquiredTime.getMillis());
        // The period is written as its ISO-8601 string and parsed back with new Period(String).
        oos.writeObject(record.validPeriod != null ? record.validPeriod.toString() : null);

        // Closing the object stream also closes the cipher stream, which writes the final padded
        // block, and then the file stream.
        oos.close();
        fos.close();
    }

    /**
     * Builds a 32-byte AES key. It takes the SHA-256 digest of the ANDROID_ID string and XORs each
     * byte with the top byte of the next value in a linear congruential sequence, which is seeded
     * from a hash of the package name.
     */
    private byte[] deriveKey() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] key;
        try {
            key = MessageDigest.getInstance("SHA-256").digest(androidId.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        String packageName = context.getApplicationContext().getPackageName();
        int packageSign = 0;
        for (int i = 0; i < packageName.length(); i++) {
            int c = packageName.charAt(i);
            // Folds in each character: the low byte of (previous low byte + character low byte) is
            // added to the previous value rotated left 8 bits. For "ab", 'a' gives 0x61, then 'b'
            // gives ((0x61 + 0x62) & 0xff) = 0xC3 plus 0x6100, that is 0x61C3.
            packageSign = (((packageSign & 0xff) + (c & 0xff)) & 0xff) + Integer.rotateLeft(packageSign, 8);
        }
        int x = packageSign;
        for (int i = 0; i < key.length; i++) {
            // 線形合同法で生成した値の上位ビットでダイジェストを撹拌する
            x = 5437771 * x + 23;
            // The low eight bits of the signed shift are bits 24 to 31 of x, and the compound ^=
            // on a byte keeps only those bits.
            int y = x >> 24;
            key[i] ^= y;
        }

        return key;
    }

    private static String toFileName(String rightsUrl) {
        // The same URL always maps to the same file name, which is how load finds what store
        // wrote.
        return TbUrlEncoder.UTF8.encode(rightsUrl) + fileSuffix;
    }

    private RightsRecord readRecord(String rightsUrl) throws IOException {
        // For a URL that was never stored, openFileInput throws FileNotFoundException, which
        // reaches the caller as an IOException.
        FileInputStream fis = context.openFileInput(toFileName(rightsUrl));

        Cipher cipher;
        try {
            byte[] iv = new byte[16];
            // The first 16 bytes are the IV that writeRecord placed before the ciphertext.
            fis.read(iv);
            IvParameterSpec ips = new IvParameterSpec(iv);
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            Key key = new SecretKeySpec(deriveKey(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, key, ips);
        } catch (NoSuchAlgorithmException e1) {
            throw new RuntimeException(e1);
        } catch (NoSuchPaddingException e1) {
            throw new RuntimeException(e1);
        } catch (InvalidAlgorithmParameterException e1) {
            throw new RuntimeException(e1);
        } catch (InvalidKeyException e1) {
            throw new RuntimeException(e1);
        }

        ObjectInputStream ois = new ObjectInputStream(new CipherInputStream(fis, cipher));
        RightsRecord record = new RightsRecord();
        try {
            // Reads the fields in exactly the order writeRecord wrote them, so a change to one
            // method must be mirrored in the other.
            record.payload = (byte[])ois.readObject();
            int playCount = ois.readInt();
            record.playCount = playCount != -1 ? Integer.valueOf(playCount) : null;
            long startTime = ois.readLong();
            record.startTime = startTime != -1L ? new DateTime(startTime) : null;
            long endTime = ois.readLong();
            record.endTime = endTime != -1L ? new DateTime(endTime) : null;
            record.acquiredTime = new DateTime(ois.readLong());
            String validPeriodString = (String)ois.readObject();
            record.validPeriod = (validPeriodString != null ? new Period(validPeriodString) : null);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Closing the object stream also closes the cipher and file streams beneath it.
        ois.close();
        return record;
    }

    /**
     * Static, so store and load are serialized across all instances of this class.
     */
    private static final Object lock = new Object();

    final void store(String rightsUrl, RightsRecord record) throws IOException {
        synchronized (lock) {
            writeRecord(rightsUrl, record);
        }
    }

    final RightsRecord load(String rightsUrl) throws IOException {
        synchronized (lock) {
            return readRecord(rightsUrl);
        }
    }

    /**
     * Locks this instance rather than the shared lock. deleteFile returns false when no file was
     * deleted.
     */
    final synchronized boolean delete(String rightsUrl) {
        return context.deleteFile(toFileName(rightsUrl));
    }

    final synchronized void clearRights() {
        // Removes the files of every rights URL in this store and leaves other private files
        // alone.
        for (String fileName : context.fileList()) {
            if (fileName.endsWith(fileSuffix)) {
                context.deleteFile(fileName);
            }
        }
    }
}
