package com.galratix.app.vrplayer;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** What reached Unity: the stand-in's UnitySendMessage lines, as "Object.method(text)". */
final class Unity {
    private Unity() {}

    /** Lets the host run until the condition holds, for ten seconds at most. */
    static void await(UnityHost host, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            host.waitFor(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    /** Starts the app's singletons afresh, as a new process does. */
    static void newProcess() {
        for (Class<?> type : new Class<?>[]{DownloadClient.class, FileMoveClient.class, DownloadFolderManager.class,
                DownloadNetworkObserver.class, DownloadTmpContentsManager.class, DownloadedContentsManager.class,
                PlayerPrefsUtil.class}) {
            ReflectionHelpers.setStaticField(type, "Instance", null);
        }
        ReflectionHelpers.setStaticField(DownloadClient.class, "mExecutorService", null);
        ReflectionHelpers.setStaticField(FileMoveClient.class, "mExecutorService", null);
        ReflectionHelpers.setStaticField(AppDatabaseSingleton.class, "instance", null);
        com.galratix.app.vrplayer.common.DownloadUtil.clearDirPath();
    }

    /** A file of that size (its bytes unwritten) in the folder, which is made when missing. */
    static File file(File dir, String name, long size) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    static List<String> messages() {
        return ShadowLog.getLogsForTag("Unity").stream()
                .map(item -> item.msg.substring("UnitySendMessage ".length()))
                .collect(Collectors.toList());
    }
}
