/*
 * Reports free space in gibibytes for internal data storage and for the external download
 * directory that DownloadUtil resolves, returning -1 or false when that directory is unavailable.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.os.Environment;

import com.galratix.app.vrplayer.common.DownloadUtil;

import java.io.File;

public class CapacityPlugin {
    private static final File sInternalStorage = Environment.getDataDirectory();
    /**
     * This is 1024^3 bytes, so 16,106,127,360 free bytes gives 15.0.
     */
    private static final double sByteToGB = Math.pow(1024.0, 3);

    public static float GetAvailableCapacityGB(){
        return (float) (sInternalStorage.getFreeSpace() / sByteToGB);
    }

    public static float GetAvailableExternalCapacityGB(Context context) {
        File destPath = DownloadUtil.getDownloadDirPath(context, DownloadUtil.DownloadDest.EXTERNAL.ordinal());
        if (destPath == null) {
            // The negative value separates a missing external directory from one with 0 GB free.
            return -1.0f;
        } else {
            return (float) (destPath.getFreeSpace() / sByteToGB);
        }
    }

    public static boolean CanUseExternalStorage(Context context) {
        File destPath = DownloadUtil.getDownloadDirPath(context, DownloadUtil.DownloadDest.EXTERNAL.ordinal());
        return !(destPath == null);
    }
}
