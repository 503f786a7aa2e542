package com.galratix.app.vrplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galratix.app.vrplayer.common.DownloadUtil;

/**
 * Clears the cached storage paths when an SD card is mounted or ejected, so the next storage
 * lookup sees the change.
 */
public class SDCardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            DownloadUtil.clearDirPath();
        }
    }
}
