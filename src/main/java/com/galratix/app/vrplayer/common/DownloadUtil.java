/*
 * Static helpers for the download feature: they resolve the root folder for a destination (primary
 * app storage or a removable card), build and parse the `.wsdcf` file names that encode content
 * id, quality, part, play type, content type and a timestamp, check free space and card size
 * limits, and convert between task, content and temporary entities. Resolved roots are cached in
 * dirPathMap, and the app directory lists in fileDir/fileDirs, until clearDirPath resets them.
 * Names built by generateWsFileName are the ones matched by the filter in getDownloadedFileNames
 * and split apart again by createDownloadData, so all three must keep the same field order and
 * separators.
 */
package com.galratix.app.vrplayer.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.galratix.app.vrplayer.AppDatabaseSingleton;
import com.galratix.app.vrplayer.CapacityPlugin;
import com.galratix.app.vrplayer.DownloadContentEntity;
import com.galratix.app.vrplayer.DownloadTask;
import com.galratix.app.vrplayer.DownloadTaskContent;
import com.galratix.app.vrplayer.DownloadTmpContentEntity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadUtil {
    public final static String UNITY_DOWNLOAD_MANAGER_GO_NAME = "DownloadManager";

    /**
     * Quality codes written into file names and primary keys; QUALITY_UNKNOWN is only a return
     * value that signals no mapping was found.
     */
    private final static int QUALITY_UHQ = 8;
    private final static int QUALITY_HQ = 6;
    private final static int QUALITY_HIGH = 4;
    private final static int QUALITY_MID = 3;
    private final static int QUALITY_LOW = 2;
    private final static int QUALITY_LITE = 0;
    private final static int QUALITY_UNKNOWN = -1;

    /**
     * Legacy values that old records kept in the quality field; changeBitrateToQuality matches
     * them exactly and maps each onto the QUALITY constant with the same suffix, e.g. 12000 to 4
     * and -1 to 0.
     */
    private final static int BITRATE_UHQ = 2;
    private final static int BITRATE_HQ = 1;
    private final static int BITRATE_HIGH = 12000;
    private final static int BITRATE_MID = 6000;
    private final static int BITRATE_LOW = 4000;
    private final static int BITRATE_LITE = -1;

    /**
     * The ordinal of this enum is the int dest used everywhere (INTERNAL 0, EXTERNAL 1) and is
     * embedded in primary keys and sort keys, so reordering it changes stored keys.
     */
    public enum DownloadDest {
        INTERNAL,
        EXTERNAL
    }

    public final static int ERROR_INTERNAL                        = -1;
    public final static int ERROR_NONE                            = 0;
    public final static int ERROR_CAPACITY_SHORTAGE               = 1;
    public final static int ERROR_FILE_BREAKAGE                   = 2;
    public final static int ERROR_FILE_LIMIT                      = 3;
    public final static int ERROR_FOREGROUND_FAILED               = 4;
    public final static int ERROR_BACKGROUND_FAILED               = 5;
    public final static int ERROR_RESUME_DATA_NOT_FOUND           = 6;
    public final static int ERROR_CANNOT_TEMPORARILY_STORED       = 7;
    public final static int ERROR_FAILED_PAST                     = 8;
    public final static int ERROR_FINISHED_WHILE_DOWNLOADING      = 9;
    public final static int ERROR_NOT_PERMIT_EXTERNAL_STORAGE     = 10;
    public final static int ERROR_NOT_NETWORK_CONNECTION          = 11;
    public final static int ERROR_EXTERNAL_STORAGE_OVER_FILE_SIZE = 12;

    /**
     * Play type ints are what the file names store; string names are converted to these before a
     * name is built.
     */
    public static final int PLAY_TYPE_PANORAMA  = 0;
    public static final int PLAY_TYPE_SBS180    = 1;
    public static final int PLAY_TYPE_SBS360    = 2;
    public static final int PLAY_TYPE_TB180     = 3;
    public static final int PLAY_TYPE_TB360     = 4;
    public static final int PLAY_TYPE_UNKNOWN   = 999;

    /**
     * Names are compared after lowercasing; "3d_vertical" is an alias that maps to TB360, so it
     * comes back from a round trip as "3d_vertical_360".
     */
    public static final String PLAY_TYPE_PANORAMA_NAME  = "panorama";
    public static final String PLAY_TYPE_SBS180_NAME    = "3d_horizontal_180";
    public static final String PLAY_TYPE_SBS360_NAME    = "3d_horizontal_360";
    public static final String PLAY_TYPE_TB_NAME        = "3d_vertical";
    public static final String PLAY_TYPE_TB180_NAME     = "3d_vertical_180";
    public static final String PLAY_TYPE_TB360_NAME     = "3d_vertical_360";
    public static final String PLAY_TYPE_UNKNOWN_NAME   = "unknown";

    /**
     * Written as the fifth field of a file name; getContentType picks one from the monthly flag.
     */
    public static final int CONTENT_TYPE_PURCHASE   = 0;
    public static final int CONTENT_TYPE_MONTHLY    = 1;

    /**
     * Null or empty input returns 999 without logging; an unrecognised name is logged to
     * Crashlytics and also returns 999. Example: "3D_Vertical" lowercases to "3d_vertical" and
     * falls through to the TB360 case, giving 4.
     */
    static int changePlayTypeToInt(String type) {
        int result = PLAY_TYPE_UNKNOWN;

        if (type == null || type.isEmpty()) {
            return result;
        }

        switch (type.toLowerCase()) {
            case PLAY_TYPE_PANORAMA_NAME: {
                result = PLAY_TYPE_PANORAMA;
                break;
            }
            case PLAY_TYPE_SBS180_NAME: {
                result = PLAY_TYPE_SBS180;
                break;
            }
            case PLAY_TYPE_SBS360_NAME: {
                result = PLAY_TYPE_SBS360;
                break;
            }
            case PLAY_TYPE_TB180_NAME: {
                result = PLAY_TYPE_TB180;
                break;
            }
            case PLAY_TYPE_TB_NAME:
            case PLAY_TYPE_TB360_NAME: {
                result = PLAY_TYPE_TB360;
                break;
            }
            case PLAY_TYPE_UNKNOWN_NAME: {
                result = PLAY_TYPE_UNKNOWN;
                break;
            }
            default: {
                FirebaseCrashlytics.getInstance().log(String.format("Error changePlayTypeToInt : type=[%s]", type));
            }
        }

        return result;
    }

    /**
     * Unlike the reverse mapping, an unrecognised int falls back to the panorama name after
     * logging, so 7 gives "panorama" while 999 gives "unknown".
     */
    static String changePlayTypeToString(int type) {
        String result = PLAY_TYPE_PANORAMA_NAME;

        switch (type) {
            case PLAY_TYPE_PANORAMA: {
                result = PLAY_TYPE_PANORAMA_NAME;
                break;
            }
            case PLAY_TYPE_SBS180: {
                result = PLAY_TYPE_SBS180_NAME;
                break;
            }
            case PLAY_TYPE_SBS360: {
                result = PLAY_TYPE_SBS360_NAME;
                break;
            }
            case PLAY_TYPE_TB180: {
                result = PLAY_TYPE_TB180_NAME;
                break;
            }
            case PLAY_TYPE_TB360: {
                result = PLAY_TYPE_TB360_NAME;
                break;
            }
            case PLAY_TYPE_UNKNOWN: {
                result = PLAY_TYPE_UNKNOWN_NAME;
                break;
            }
            default: {
                FirebaseCrashlytics.getInstance().log(String.format("Error changePlayTypeToString : type=[%s]", type));
            }
        }

        return result;
    }

    /**
     * Only exact matches convert; e.g. 6000 gives 3, while 5000 is logged and gives -1, which
     * getWsFileNameFromOldData treats as a value it cannot name.
     */
    static int changeBitrateToQuality(int bitrate) {
        switch (bitrate) {
            case BITRATE_UHQ:
                return QUALITY_UHQ;
            case BITRATE_HQ:
                return QUALITY_HQ;
            case BITRATE_HIGH:
                return QUALITY_HIGH;
            case BITRATE_MID:
                return QUALITY_MID;
            case BITRATE_LOW:
                return QUALITY_LOW;
            case BITRATE_LITE:
                return QUALITY_LITE;
            default:
                FirebaseCrashlytics.getInstance().log(String.format("Error changeBitrateToQuality : bitrate=[%s]", bitrate));
        }
        return QUALITY_UNKNOWN;
    }

    public static final int MAX_DOWNLOAD_COUNT = 3;

    /**
     * Root directory per dest ordinal. A lookup counts as a hit only when the stored value is
     * non-null, so a null result is queried again on the next call; a cached card path is returned
     * even after the card goes away, until clearDirPath is called.
     */
    private static Map<Integer, File> dirPathMap = new HashMap<Integer, File>();

    /**
     * Primary app files directory and the per-volume list from getExternalFilesDirs; both are
     * filled together by whichever of getDownloadDirPath or availableExternalStorage runs first.
     */
    private static File fileDir;
    private static File[] fileDirs;
    /**
     * Rewritten by every EXTERNAL lookup that misses the cache.
     */
    private static boolean isAvailableExternalStorage;

    /**
     * Forces the next lookup to query the Context again; isAvailableExternalStorage is not reset
     * because the next EXTERNAL miss recomputes it.
     */
    public static void clearDirPath() {
        fileDir = null;
        fileDirs = null;
        dirPathMap.clear();
    }

    /**
     * INTERNAL resolves to getExternalFilesDir(null). EXTERNAL takes the first non-null per-volume
     * directory that differs from the primary one, then falls back to the first removable mount
     * path found by reflection; both routes require availableExternalStorage to be true, so a
     * false result always ends in null. Any other dest returns null.
     */
    public static File getDownloadDirPath(Context context, int dest) {
        //処理速度向上の為にMapを使用する
        if (dirPathMap.get(dest) != null) return dirPathMap.get(dest);

        if (dest == DownloadDest.INTERNAL.ordinal()) {
            //内部ストレージのfilesディレクトリのパスを同期的に取得する
            dirPathMap.put(dest, context.getExternalFilesDir(null));
            return dirPathMap.get(dest);
        } else if (dest == DownloadDest.EXTERNAL.ordinal()) {
            //外部ストレージのfilesディレクトリのパスを同期的に取得する
            if (fileDir == null || fileDirs == null) {
                fileDir = context.getExternalFilesDir(null);
                fileDirs = context.getExternalFilesDirs(null);
            }
            // Computed once before the loop and tested in both branches below.
            isAvailableExternalStorage = availableExternalStorage(context);

            // 通常の保存領域以外を指し、且つ外部ストレージが利用可能
            for (File file: fileDirs) {
                if (file != null && !fileDir.equals(file) && isAvailableExternalStorage) {
                    dirPathMap.put(dest, file);
                    return dirPathMap.get(dest);
                }
            }
            // マウントポイントを取得する
            List<String> paths = getRemovableStoragePaths(context);
            // Only the first removable path is used when several are found.
            if (!paths.isEmpty() && isAvailableExternalStorage) {
                dirPathMap.put(dest, new File(paths.get(0)));
                return dirPathMap.get(dest);
            }
        }
        return null;
    }

    /**
     * A null or empty folderPath returns the root itself; otherwise the subfolder is resolved
     * under the root.
     */
    public static File getDownloadDirPath(Context context, int dest, String folderPath) {
        File dir = getDownloadDirPath(context, dest);
        if (folderPath == null || folderPath.isEmpty()) {
            return dir;
        } else {
            return new File(dir, folderPath);
        }
    }

    public static boolean availableExternalStorage(Context context) {
        // Returns true only when a removable app directory other than the primary one exists and
        // that card's storage state is "mounted". Any exception is recorded and reported as false.
        try {
            // Shares the same lazily filled fields as getDownloadDirPath, so both see the same
            // directory lists until clearDirPath.
            if (fileDir == null || fileDirs == null) {
                fileDir = context.getExternalFilesDir(null);
                fileDirs = context.getExternalFilesDirs(null);
            }
            for (File file : fileDirs) {
                if (file != null && Environment.isExternalStorageRemovable(file)) {
                    // "mounted" is the value of Environment.MEDIA_MOUNTED; the primary directory
                    // is skipped even if its volume reports removable.
                    if ("mounted".equals(Environment.getExternalStorageState(file)) && !fileDir.equals(file)) {
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Existence is checked on disk only; the database is not consulted.
     */
    public static boolean existDownloadedFile(Context context, String fileName, int dest, String folderPath) {
        File dir = getDownloadDirPath(context, dest, folderPath);
        File file = new File(dir, fileName);
        return file.exists();
    }

    /**
     * downloadDataにあるファイル名一覧を取得する
     * @param context
     * @param dest
     * @return
     */
    public static Map<String, Long> getDownloadedFileNames(Context context, int dest, String folderPath) {
        // Keys are file names, values their last-modified times in milliseconds. An unresolved
        // root or a failed listing gives an empty map.
        Map<String, Long> result = new HashMap<>();
        File dir = getDownloadDirPath(context, dest, folderPath);
        if (dir == null) {
            return result;
        }

        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String fileName) {
                // The id may hold only letters, digits, underscore and hyphen, followed by exactly
                // five unsigned numeric fields; "abc-1=4=2=0=1=12345.wsdcf" matches, while
                // ".wsdcf.tmp" files and names with a negative field such as quality -1 are not
                // listed.
                if (fileName.matches("^[0-9a-zA-Z_\\-]+=\\d+=\\d+=\\d+=\\d+=\\d+\\.wsdcf$")) {
                    return true;
                }
                return false;
            }
        });

        if (files == null) {
            return result;
        }

        for (File file : files) {
            // Directories whose names happen to match are dropped here.
            if (file.isFile()) {
                result.put(file.getName(), file.lastModified());
            }
        }

        return result;
    }

    /**
     * downloadDataにあるフォルダ名一覧を取得する
     * @param context
     * @param dest
     * @return
     */
    public static Map<String, Long> getDownloadDirectoryNames(Context context, int dest) {
        // Only immediate subfolders of the root are listed, minus those getDownloadDirectories
        // ignores; a null listing gives an empty map.
        Map<String, Long> result = new HashMap<>();
        File[] files = getDownloadDirectories(context, dest);
        if (files == null) {
            return result;
        }

        for (File file : files) {
            result.put(file.getName(), file.lastModified());
        }

        return result;
    }

    /**
     * downloadDataにあるフォルダ一覧を取得する
     * @param context
     * @param dest
     * @return
     */
    public static List<DownloadContentEntity> getDownloadDirectoriesAsDownloadContentEntity(Context context, int dest) {
        // Each folder becomes a placeholder entity: its name goes in the same constructor slot
        // where other callers pass the title, dest is kept, and the other fields are null, false,
        // zero or empty.
        List<DownloadContentEntity> result = new ArrayList<>();
        File[] files = getDownloadDirectories(context, dest);
        if (files == null || files.length == 0) {
            return result;
        }

        for (File file : files) {
            DownloadContentEntity directoryInfo = new DownloadContentEntity(null, false, null, file.getName(), 0, 0,
                    null, null, dest, false, 0, "", 0);
            result.add(directoryInfo);
        }

        return result;
    }

    /**
     * ダウンロードファイルのフォルダ一覧を取得する。セーブデータとなるフォルダは除く
     * @param context
     * @param dest
     * @return
     */
    private static File[] getDownloadDirectories(Context context, int dest) {
        // Matching against these names is exact and case-sensitive.
        String[] ignoreList = {"il2cpp", "Unity"};
        File dir = getDownloadDirPath(context, dest);
        if (dir == null) {
            return null;
        }

        File[] files = dir.listFiles((dir1, fileName) -> {
            // Names ending in .wsdcf are rejected before the isDirectory check, so no File is
            // built for them.
            if (fileName.endsWith(".wsdcf")) return false;
            File file = new File(dir1 + "/" + fileName);
            if (file.isDirectory() == false) return false;

            for (String ignore: ignoreList) {
                if (fileName.equals(ignore)) {
                    return false;
                }
            }
            return true;
        });

        return files;
    }

    public static boolean isOverFileSize(Context context, int dest, long fileSize) {
        if (dest == DownloadDest.INTERNAL.ordinal()) {
            // The reported GB figure is scaled by 1024^3 to bytes; a true result means the file
            // does not fit. Example: 2 GB available gives 2147483648 bytes, so a file of exactly
            // that size returns false.
            return !(CapacityPlugin.GetAvailableCapacityGB() * Math.pow(1024, 3) >= fileSize);
        }
        else if (dest == DownloadDest.EXTERNAL.ordinal()) {
            return !(CapacityPlugin.GetAvailableExternalCapacityGB(context) * Math.pow(1024, 3) >= fileSize);
        }

        // An unknown dest is always reported as too large.
        return true;
    }

    // DBのprimary keyを作る
    public static String generatePrimaryKey(String contentId, int quality, int part, int dest) {
        // Produces "id_quality_part_dest", e.g. ("abc", 4, 1, 1) gives "abc_4_1_1".
        return String.format("%s_%s_%s_%s", contentId, quality, part, dest);
    }
    public static String generatePrimaryKey(DownloadTaskContent downloadTaskContent) {
        return generatePrimaryKey(
                downloadTaskContent.contentId,
                downloadTaskContent.quality,
                downloadTaskContent.part,
                downloadTaskContent.destination);
    }
    public static String generateDirectorySortKey(String folderName, int dest) {
        return String.format("%s_%s", folderName, dest);
    }

    //WsFileName作成関係
    static String generateTmpFileName(String contentId, int quality, int part, int playType, int contentType) {
        // Carries no timestamp and ends in .wsdcf.tmp, so the listing regex and isWsFile both
        // reject it; e.g. ("abc", 4, 1, 2, 1) gives "abc=4=1=2=1.wsdcf.tmp".
        return String.format("%s=%s=%s=%s=%s.wsdcf.tmp", contentId, quality, part, playType, contentType);
    }

    /**
     * downloadDataに保存するファイル名を作成
     *
     * @param contentId
     * @param quality
     * @param partNumber
     * @param playType
     * @param contentType
     * @param dateAdded
     * @return
     */
    public static String generateWsFileName(String contentId, int quality, int partNumber, int playType, int contentType, long dateAdded) {
        // Example: ("abc", 4, 1, 2, 1, 12345) gives "abc=4=1=2=1=12345.wsdcf". createDownloadData
        // expects exactly six '='-separated parts after removing the extension.
        String downloadedAt = String.valueOf(dateAdded);
        return String.format("%s=%s=%s=%s=%s=%s.wsdcf",
                contentId, quality, partNumber, playType, contentType, downloadedAt);
    }

    public static String getWsFileName(DownloadTaskContent downloadTaskContent, long dateAdded) {
        // The viewing type name is converted to its int and the monthly flag to a content type
        // before formatting.
        int playType = changePlayTypeToInt(downloadTaskContent.recommendedViewingType);
        int contentType = getContentType(downloadTaskContent.isMonthly);
        return generateWsFileName(
                downloadTaskContent.contentId,
                downloadTaskContent.quality,
                downloadTaskContent.part,
                playType,
                contentType,
                dateAdded);
    }

    /**
     * Uses the entity's stored downloadedAt, so the name matches the saved file only if that
     * timestamp is the one used when it was written.
     */
    public static String getWsFileName(DownloadContentEntity downloadContentEntity) {
        int playType = changePlayTypeToInt(downloadContentEntity.recommendedViewingType);
        int contentType = getContentType(downloadContentEntity.isMonthly);
        return generateWsFileName(
                downloadContentEntity.contentId,
                downloadContentEntity.quality,
                downloadContentEntity.part,
                playType,
                contentType,
                downloadContentEntity.downloadedAt);
    }

    /**
     * dateAddedを使用するため、このメソッドを使う際はdateAdded値を用意する必要があるので注意。
     * @param contentId
     * @param quality
     * @param partNumber
     * @param playType
     * @param isMonthly
     * @param dateAdded
     * @return
     */
    public static String getWsFileName(String contentId, int quality, int partNumber, String playType,
                                       boolean isMonthly, long dateAdded) {

        return generateWsFileName(
                contentId,
                quality,
                partNumber,
                changePlayTypeToInt(playType),
                getContentType(isMonthly),
                dateAdded);
    }

    public static String getWsFileNamePrefix(String contentId, int quality, int partNumber,
                                             String playType, boolean isMonthly) {
        // Leaves off the trailing "=timestamp.wsdcf", so the result is a leading substring of
        // every name generateWsFileName builds from the same values, whatever the timestamp.
        int playTypeFromString = changePlayTypeToInt(playType);
        String downloadType = String.valueOf(getContentType(isMonthly));
        return String.format("%s=%s=%s=%s=%s",
                contentId, quality, partNumber, playTypeFromString, downloadType);
    }

    public static String getWsFileNameFromOldData(String contentId, int quality, int partNumber,
                                                  String playType, boolean isMonthly, long dateAdded) {
        // 旧データのbitrate値をquality値に変換する
        int correctedQuality = changeBitrateToQuality(quality);
        // Returns null instead of a name when the old value has no quality mapping; callers must
        // handle null.
        if (correctedQuality == QUALITY_UNKNOWN) {
            return null;
        }

        return generateWsFileName(
                contentId,
                correctedQuality,
                partNumber,
                changePlayTypeToInt(playType),
                getContentType(isMonthly),
                dateAdded);
    }

    /**
     * The temporary name for the same task omits the timestamp, so it stays the same for a given
     * content, quality, part, play type and content type.
     */
    public static String getWsTmpFileName(DownloadTaskContent downloadTaskContent) {
        int playType = changePlayTypeToInt(downloadTaskContent.recommendedViewingType);
        int contentType = getContentType(downloadTaskContent.isMonthly);
        return generateTmpFileName(
                downloadTaskContent.contentId,
                downloadTaskContent.quality,
                downloadTaskContent.part,
                playType,
                contentType);
    }
    public static String getWsTmpFileName(DownloadTmpContentEntity downloadTmpContentEntity) {
        int playType = changePlayTypeToInt(downloadTmpContentEntity.recommendedViewingType);
        int contentType = getContentType(downloadTmpContentEntity.isMonthly);
        return generateTmpFileName(
                downloadTmpContentEntity.contentId,
                downloadTmpContentEntity.quality,
                downloadTmpContentEntity.part,
                playType,
                contentType);
    }

    public static DownloadContentEntity createDownloadData(Context context, String originFileName, int dest, String folderPath) {
        // Only a trailing ".wsdcf" is removed; the rest is split on '=' and must yield exactly six
        // parts, else null.
        String fileName = originFileName.replaceAll("(\\.wsdcf)$","");
        String[] strings = fileName.split("=");
        if (fileName == null) return null;
        if (strings.length != 6) return null;

        try {
            String contentId = strings[0];
            // A non-numeric field throws NumberFormatException here, which the catch below records
            // before returning null.
            int quality = Integer.parseInt(strings[1]);
            int part = Integer.parseInt(strings[2]);
            int playType = Integer.parseInt(strings[3]);
            int downloadType = Integer.parseInt(strings[4]);
            long downloadedAt = Long.parseLong(strings[5]);

            boolean isMonthly = false;
            if (downloadType == CONTENT_TYPE_MONTHLY) {
                isMonthly = true;
            }

            // DBにあるデータを優先する
            String mylibraryId = AppDatabaseSingleton.getInstance(context).downloadDao().getMylibraryId(contentId, quality, part, dest, folderPath);
            return new DownloadContentEntity(
                    mylibraryId,
                    isMonthly,
                    contentId,
                    "",
                    part,
                    quality,
                    DownloadUtil.changePlayTypeToString(playType),
                    "",
                    dest,
                    false,
                    0,
                    folderPath,
                    downloadedAt);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * ダウンロードが済んでいるファイルのFileオブジェクトを取得する
     * @param context
     * @param contentId
     * @param quality
     * @param part
     * @param dest
     * @param folderPath
     * @return ダウンロード済みのファイルが存在する場合にFileオブジェクトを返す。存在しない場合はnullを返す
     */
    public static File getDownloadedFile(Context context, String contentId, int quality, int part, int dest, String folderPath) {
        // The database row must exist first; the file name is then rebuilt from the row, and
        // existence is checked under the row's folderPath, not the argument.
        DownloadContentEntity entity = AppDatabaseSingleton.getInstance(context).downloadDao().getContentById(contentId, quality, part, dest, folderPath);
        if (entity == null) {
            return null;
        }
        String wsFileName = getWsFileName(entity);
        if (DownloadUtil.existDownloadedFile(context, wsFileName, dest, entity.folderPath)) {
            File dir = getDownloadDirPath(context, dest, entity.folderPath);
            return new File(dir, wsFileName);
        }

        return null;
    }

    public static boolean isWsFile(File file) {
        String fileName = file.getName();
        // Directories return false before the extension is examined.
        if (!file.isFile()) {
            return false;
        }
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex < 0) {
            return false;
        }
        // The extension is taken from the last dot and compared case-sensitively, so "x.wsdcf"
        // passes and "x.wsdcf.tmp" yields ".tmp" and fails.
        String ext = fileName.substring(dotIndex);
        if (!ext.equals(".wsdcf")) {
            return false;
        }
        return true;
    }

    private static List<String> getRemovableStoragePaths(Context context) {
        // Appended to each volume root to form the app's files folder on that volume.
        String rootDir = "/Android/data/" + context.getPackageName() + "/files";
        List<String> result = new ArrayList<>();
        StorageManager manager = null;

        try {
            manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumeList, getPath and isRemovable are not part of the public StorageManager
            // API, so they are looked up by reflection.
            Method getVolumeList = manager.getClass().getDeclaredMethod("getVolumeList");
            Object[] volumes = (Object[]) getVolumeList.invoke(manager);
            for (Object volume : volumes) {
                Method getPath = volume.getClass().getDeclaredMethod("getPath");
                Method isRemovable = volume.getClass().getDeclaredMethod("isRemovable");
                String path = (String) getPath.invoke(volume);
                path += rootDir;
                if ((Boolean) isRemovable.invoke(volume)) {
                    // list() returns null when the path is missing or not a readable directory, so
                    // only existing folders are kept.
                    if (new File(path).list() != null) {
                        result.add(path);
                    }
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static DownloadTaskContent getTaskContentFromTmpContentEntity(DownloadTmpContentEntity entity) {
        // The two fixed arguments 0 and null are the same in both conversions to
        // DownloadTaskContent.
        return new DownloadTaskContent(entity.mylibraryId, entity.isMonthly, 0, null, entity.contentId, entity.title,
                entity.part, entity.quality, entity.recommendedViewingType, entity.thumbnailUrl, entity.destination,
                entity.isSeparate, entity.errorCode);
    }

    public static DownloadTaskContent getTaskContentFromContentEntity(DownloadContentEntity entity) {
        return new DownloadTaskContent(entity.mylibraryId, entity.isMonthly, 0, null, entity.contentId, entity.title,
                entity.part, entity.quality, entity.recommendedViewingType, entity.thumbnailUrl, entity.destination,
                entity.isSeparate, entity.errorCode);
    }

    public static DownloadContentEntity getContentEntityFromTaskContent(DownloadTaskContent entity, long downloadedAt) {
        // The folder argument is set to "", which places the entity at the destination root.
        return new DownloadContentEntity(entity.mylibraryId, entity.isMonthly, entity.contentId, entity.title,
                entity.part, entity.quality, entity.recommendedViewingType, entity.thumbnailUrl, entity.destination,
                entity.isSeparate, entity.errorCode, "", downloadedAt);
    }

    public static DownloadTmpContentEntity getTmpContentEntityFromTaskContent(DownloadTaskContent entity) {
        // The temporary entity's key is generated from the same content id, quality, part and
        // destination as the main entity's primary key.
        return new DownloadTmpContentEntity(generatePrimaryKey(entity), entity.mylibraryId, entity.isMonthly,
                entity.contentId, entity.title, entity.part, entity.quality, entity.recommendedViewingType,
                entity.thumbnailUrl, entity.destination, entity.isSeparate, entity.errorCode);
    }

    public static int getStatusCode(DownloadTask.DownloadStatus status) {
        // The status code is the enum ordinal, so reordering DownloadStatus changes the codes
        // callers see.
        return status.ordinal();
    }

    /**
     * A card of 32 GiB or more allows any size; otherwise files of 4 GiB or more are refused, e.g.
     * 4294967296 bytes gives false and 4294967295 gives true. If no card path resolves, the size
     * rule applies.
     */
    public static boolean canDownloadToSDCard(Context context, long fileSize) {
        // SDXC であれば 4GB 以上のファイルもダウンロード可能
        if (isSDTypeOnSDXC(context)) {
            return true;
        }

        // 4GB 以上のファイルのダウンロードがNG
        if (fileSize >= 0x100000000L) {
            return false;
        }

        return true;
    }

    private static boolean isSDTypeOnSDXC(Context context) {
        // Uses the same cached EXTERNAL root that downloads are written to.
        File path = getDownloadDirPath(context, DownloadDest.EXTERNAL.ordinal());
        if (path == null) {
            return false;
        }
        String cardPath = path.getPath();

        StatFs stat = new StatFs(cardPath);
        long blockSize = stat.getBlockSizeLong();
        long totalBlock = stat.getBlockCountLong();
        // Total capacity is block count times block size, compared against 32 GiB.
        long totalSize = totalBlock * blockSize;
        // 「32GB = 0x800000000L = 34359738368」
        return totalSize >= 0x800000000L;
    }

    /**
     * 定額制ならCONTENT_TYPE_MONTHLY、購入ならCONTENT_TYPE_PURCHASEを返す
     *
     * @param isMonthly
     * @return
     */
     static int getContentType(boolean isMonthly) {
        return isMonthly ? CONTENT_TYPE_MONTHLY : CONTENT_TYPE_PURCHASE;
    }
}
