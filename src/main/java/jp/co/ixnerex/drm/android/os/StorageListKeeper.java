/*
 * Keeps one process-wide list of storage directory paths. The list starts with the primary
 * external storage path if that storage is mounted, read-only or not. fetch refreshes it on a
 * background thread from TbProcMounts.getSdCardDirectories, at most once per 7.5 seconds, and
 * broadcasts ACTION_LIST_UPDATED to this app's package when the list changed. list hands out a
 * copy of the current list.
 */
package jp.co.ixnerex.drm.android.os;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixnerex.toolbox.os.TbProcMounts;

public class StorageListKeeper {
    public static final String ACTION_LIST_UPDATED = "jp.co.ixnerex.drm.intent.action.storage.LIST_UPDATED";

    private StorageListKeeper() {
    }

    public static void fetch(final Context context) {
        final StorageState state = StorageState.INSTANCE;

        long time = System.currentTimeMillis();
        // Throttle: a call within 7500 ms of the last accepted one does nothing. For example,
        // calls at 0 ms and 5000 ms start one thread, and a call at 8000 ms starts another.
        if (time - state.lastFetchTime > 7500) {
            state.lastFetchTime = time;

            // The application context is captured so the thread does not keep the caller's context
            // alive.
            final Context applicationContext = context.getApplicationContext();

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> storageDirectories = TbProcMounts.getSdCardDirectories();
                    ArrayList<String> oldStorageDirectories = state.storageDirectories;
                    state.storageDirectories = storageDirectories;

                    // ArrayList.equals is order-sensitive, so the same paths in a different order
                    // also trigger the broadcast.
                    if (!storageDirectories.equals(oldStorageDirectories)) {
                        Intent intent = new Intent(ACTION_LIST_UPDATED)
                                .setPackage(applicationContext.getPackageName());
                        applicationContext.sendBroadcast(intent);
                    }
                }
            });

            t.start();
        }
    }

    public static List<String> list() {
        // Copied so callers cannot modify the shared list.
        return new ArrayList<String>(StorageState.INSTANCE.storageDirectories);
    }

    static final class StorageState {
        final static StorageState INSTANCE = new StorageState();

        long lastFetchTime = 0;
        ArrayList<String> storageDirectories;

        private StorageState() {
            ArrayList<String> v = new ArrayList<String>();

            String state = Environment.getExternalStorageState();
            boolean available =
                Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

            if (available) {
                v.add(Environment.getExternalStorageDirectory().getPath());
            }

            this.storageDirectories = v;
        }
    }
}
