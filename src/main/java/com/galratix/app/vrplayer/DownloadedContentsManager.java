/*
 * Keeps the app database of downloaded videos in step with the files on internal and external
 * storage, and answers the Unity side with status codes, sizes and a JSON listing. Listing first
 * rescans storage: it inserts a row for each file it can parse and deletes rows whose file no
 * longer resolves. It then returns the database rows, newest first, followed by folder entries.
 * DRM checks read the metadata of a downloaded file and the locally stored rights for it. When
 * those rights are missing or expired, decodeDownloadedFile requests a session ID and then opens
 * DrmMediaHostFragment. The migration methods rename files written under older naming schemes.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.os.Build;

import com.galratix.android.lib.auth.listener.SessionEventCancelReason;
import com.galratix.android.lib.auth.listener.SessionEventListener;
import com.galratix.android.lib.auth.model.HttpError;
import com.galratix.android.lib.auth.model.SessionID;
import com.galratix.app.vrplayer.common.DownloadUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.ixnerex.drm.android.pub.WsdConstraints;
import jp.co.ixnerex.drm.android.pub.WsdMetadata;
import jp.co.ixnerex.drm.android.pub.WsdTerminalStorage;
import jp.co.ixnerex.drm.android.pub.WsdcfPackage;

public class DownloadedContentsManager {
    private final Context context;
    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot build two
     * instances. The context from the first call is kept for the life of the process, and later
     * callers' contexts are ignored.
     */
    private static DownloadedContentsManager Instance;

    public static synchronized DownloadedContentsManager getInstance(Context context) {
        if (Instance == null) {
            Instance = new DownloadedContentsManager(context);
        }
        return Instance;
    }

    private DownloadedContentsManager(Context context) {
        this.context = context;
    }

    /**
     * Converts the task into an entity stamped with downloadedAt, then inserts or updates it on
     * the IO scheduler. The method returns at once, and completion or failure reaches only the
     * given observer.
     */
    public void insertContentDataAsync(DownloadTaskContent content, long downloadedAt,
                                       DisposableCompletableObserver observer) {
        AppDatabase db = AppDatabaseSingleton.getInstance(context);
        DownloadContentDao downloadContentDao = db.downloadDao();
        DownloadContentEntity entity = DownloadUtil.getContentEntityFromTaskContent(content, downloadedAt);
        downloadContentDao.insertOrUpdateContentAsync(entity)
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Returns a JSON array, or null after recording any exception. Rows that have a contentId are
     * file entries and are kept only when their file resolves. Rows with a null contentId are
     * folder entries: their DRM flag is false and their folder flag is true. The order is the one
     * built by getLatestDownloadedContentsEntity.
     */
    public String getDownloadedFilesAndDirectoriesData() {
        try {
            ArrayList<DownloadContent> downloadContents = new ArrayList<>();
            for (DownloadContentEntity contentEntity : getLatestDownloadedContentsEntity()) {
                // contentId==nullの場合はディレクトリのデータとして扱う
                if (contentEntity.contentId != null) {
                    File file = DownloadUtil.getDownloadedFile(
                            context,
                            contentEntity.contentId,
                            contentEntity.quality,
                            contentEntity.part,
                            contentEntity.destination,
                            contentEntity.folderPath
                    );
                    if (file != null) {
                        // The 13th argument runs a full DRM check, reading the file's metadata
                        // once for each listed entry. The 14th argument, false, marks the entry as
                        // a file, not a folder.
                        DownloadContent downloadContent = new DownloadContent(
                                contentEntity.id,
                                contentEntity.mylibraryId,
                                contentEntity.isMonthly,
                                contentEntity.contentId,
                                contentEntity.title,
                                contentEntity.part,
                                contentEntity.quality,
                                contentEntity.recommendedViewingType,
                                contentEntity.thumbnailUrl,
                                contentEntity.destination,
                                contentEntity.isSeparate,
                                contentEntity.errorCode,
                                isAuthDrm(
                                        contentEntity.contentId,
                                        contentEntity.quality,
                                        contentEntity.part,
                                        contentEntity.destination,
                                        contentEntity.folderPath
                                ),
                                false,
                                contentEntity.folderPath,
                                contentEntity.downloadedAt);
                        downloadContents.add(downloadContent);
                    }
                } else {
                    DownloadContent downloadContent = new DownloadContent(
                            contentEntity.id,
                            contentEntity.mylibraryId,
                            contentEntity.isMonthly,
                            contentEntity.contentId,
                            contentEntity.title,
                            contentEntity.part,
                            contentEntity.quality,
                            contentEntity.recommendedViewingType,
                            contentEntity.thumbnailUrl,
                            contentEntity.destination,
                            contentEntity.isSeparate,
                            contentEntity.errorCode,
                            false,
                            true,
                            contentEntity.folderPath,
                            contentEntity.downloadedAt);
                    downloadContents.add(downloadContent);
                }
            }
            return new Gson().toJson(downloadContents);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * True only for status 0, meaning rights exist and have not yet ended. A missing file, an
     * unreadable file, or absent or expired rights all give false.
     */
    public boolean isAuthDrm(String contentId, int quality, int part, int dest, String folderPath) {
        return getDrmAuthStatus(contentId, quality, part, dest, folderPath) == 0;
    }

    /**
     * Removes the file when it resolves, then removes the row by its five-part key. The result is
     * 1 only when an exception is thrown. It stays 0 when the file did not exist, when
     * file.delete() returned false, or when no row matched.
     */
    public int deleteDownloadedFileData(String contentId, int quality, int part, int dest, String folderPath) {
        try {
            File file = DownloadUtil.getDownloadedFile(context, contentId, quality, part, dest, folderPath);
            if (file != null) {
                file.delete();
            }
            AppDatabase db = AppDatabaseSingleton.getInstance(context);
            DownloadContentDao downloadContentDao = db.downloadDao();
            downloadContentDao.deleteContentById(contentId, quality, part, dest, folderPath);
            return 0;
        } catch (Exception error) {
            return 1;
        }
    }

    /**
     * Clears leftover files ending in ".moving" under both download roots and returns how many it
     * tried to delete. A root that resolves to null is skipped, and -1 means an exception was
     * recorded.
     */
    public int deleteCachedMoveFiles() {
        try {
            int deleteCount = 0;
            File dirPath = DownloadUtil.getDownloadDirPath(context, DownloadUtil.DownloadDest.INTERNAL.ordinal());
            if (dirPath != null) {
                deleteCount += deleteFilesRecursive(dirPath, ".moving");
            }
            dirPath = DownloadUtil.getDownloadDirPath(context, DownloadUtil.DownloadDest.EXTERNAL.ordinal());
            if (dirPath != null) {
                deleteCount += deleteFilesRecursive(dirPath, ".moving");
            }
            return deleteCount;
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            return -1;
        }
    }

    /**
     * Walks the tree depth-first and counts each matching file it tries to delete. Folders
     * themselves are never removed. For example, root/a.moving, root/sub/b.moving and root/c.wsdcf
     * give 2.
     */
    private int deleteFilesRecursive(File parent, final String ext) {
        int deleteCount = 0;
        if (parent == null || !parent.isDirectory())
            return deleteCount;
        File[] children = parent.listFiles((file, s) -> {
            // The filter's first argument is the parent folder, so this rebuilds the child's path.
            // Subfolders must pass the filter so that the recursion can reach files nested inside
            // them.
            if (new File(file + "/" + s).isDirectory()) {
                return true;
            }
            if (s.endsWith(ext)) {
                return true;
            }
            return false;
        });
        if (children == null) return deleteCount;
        for (File child : children) {
            if (child.isDirectory()) {
                deleteCount += deleteFilesRecursive(child, ext);
            } else {
                child.delete();
                ++deleteCount;
            }
        }
        return deleteCount;
    }

    /**
     * The return code tells Unity whether playback started. 0 means either the player fragment was
     * shown or a session request was sent; the result of that request arrives later through
     * UnitySendMessage. 1 means the file is missing or the status is unknown, 2 means the file
     * could not be judged a WS file, and 3 means no Unity activity exists to host the fragment.
     */
    public int decodeDownloadedFile(String contentId, int quality, int part, int dest, String folderPath) {
        File file = DownloadUtil.getDownloadedFile(context, contentId, quality, part, dest, folderPath);
        if (file == null || file.toURI() == null) {
            return 1;
        }
        if (UnityPlayer.currentActivity == null) {
            return 3;
        }
        int drmAuthStatus = getDrmAuthStatus(contentId, quality, part, dest, folderPath);
        // The DRM status is remapped for Unity. For example, DRM status 2 (no file) becomes 1, and
        // DRM status 3 (not judgeable) becomes 2.
        switch (drmAuthStatus) {
            case 0:
                transitToDrmMediaHostFragment(file, null, null);
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 1:
                // DRMの認証リクエストの送信
                LoginManager.issueSessionId(new SessionEventListener() {
                    @Override
                    public void onStartSession() {
                        // 特に何もしない
                    }

                    @Override
                    public void onCompleteSession(SessionID sessionID) {
                        // SecureIDが取れたらDRMの認証ダイアログを表示する
                        transitToDrmMediaHostFragment(file, sessionID.getSecureId(), sessionID.getUniqueId());
                    }

                    @Override
                    public void onFailedSession(HttpError error) {
                        // セッションIDのリクエストが失敗した場合には認証に失敗したとみなしてUnity側に失敗の旨を通知
                        // [エラーレポート送信]
                        FirebaseCrashlytics.getInstance().recordException(new Exception(
                                "onFailedSession in DownloadedContentsManager.decodeDownloadFile : " + error.getLogMessage()));
                        UnityPlayer.UnitySendMessage("DownloadManager", "OnFailedIssueSessionIdNative", "1");
                    }

                    @Override
                    public void onCancelSessions(SessionEventCancelReason sessionEvent) {
                        // セッションIDのリクエストがキャンセルされた場合には認証に失敗したとみなしてUnity側に失敗の旨を通知
                        // [エラーレポート送信]
                        FirebaseCrashlytics.getInstance().recordException(new Exception(
                                "onCancelSession in DownloadedContentsManager.decodeDownloadFile : " + sessionEvent.name()));
                        UnityPlayer.UnitySendMessage("DownloadManager", "OnFailedIssueSessionIdNative",
                                sessionEvent == SessionEventCancelReason.NETWORK_INTERRUPT ? "2" : "1");
                    }
                });
                break;
            default:
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("getDrmAuthStatus unknown status code :" + drmAuthStatus));
                return 1;
        }
        return 0;
    }

    /**
     * DRMの認証ダイアログを表示するDrmMediaHostFragmentに遷移する
     * @param file 認証対象のダウンロードファイル
     * @param secureId 認証ダイアログへの送信に用いるSecureID
     * @param uniqueId 認証ダイアログへの送信に用いるUniqueID
     */
    private void transitToDrmMediaHostFragment(File file, String secureId, String uniqueId) {
        // The fragment replaces the activity's whole content view and is added to the back stack,
        // so Back returns to the prior view. When the rights are already valid, both IDs are
        // passed as null.
        UnityPlayer.currentActivity.getFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(android.R.id.content, DrmMediaHostFragment.newInstance(
                        file.toURI().toString(),
                        secureId,
                        uniqueId
                )).commit();
    }

    /**
     * A row with errorCode 0 is reported through DownloadUtil.getStatusCode(DONE). A row with any
     * other errorCode is reported as the FAILED ordinal. When no row matches the five-part key,
     * the result is -1.
     */
    public int getContentStatus(String contentId, int quality, int part, int dest, String folderPath) {
        AppDatabase db = AppDatabaseSingleton.getInstance(context);
        DownloadContentDao downloadContentDao = db.downloadDao();
        DownloadContentEntity downloadContentEntity = downloadContentDao
                .getContentById(contentId, quality, part, dest, folderPath);
        if (downloadContentEntity != null) {
            return downloadContentEntity.errorCode == 0
                    ? DownloadUtil.getStatusCode(DownloadTask.DownloadStatus.DONE)
                    : DownloadTask.DownloadStatus.FAILED.ordinal();
        } else {
            return -1;
        }
    }

    // 0: 権利あり, 1: 権利なし(要認証), 2: ファイルなし, 3: wsdファイルとして判定不能
    public int getDrmAuthStatus(String contentId, int quality, int part, int dest, String folderPath) {
        File file = DownloadUtil.getDownloadedFile(context, contentId, quality, part, dest, folderPath);
        WsdMetadata meta;
        WsdConstraints constraints;
        //ファイルがない場合は権利なしと判断し、サーバー認証処理は行わない
        if (file == null) {
            return 2;
        }
        //ファイルがwsdファイルでない場合は権利なしと判断し、サーバー認証処理は行わない
        if (!DownloadUtil.isWsFile(file)) {
            return 3;
        }
        // Null here means the file passed the WS check but has no readable metadata. That case is
        // reported as 3, the same code as a file that is not a WS file.
        meta = WsdcfPackage.extractor().readMetadataOrNull(file);
        //wsdファイルに権利認証情報がない場合は権利なしと判断し、サーバー認証処理は行わない
        if (meta == null) {
            return 3;
        }
        constraints = WsdTerminalStorage.getRightsStore(context).getConstraintsOrNull(meta, false);
        if (constraints == null) {
            return 1;
        }
        // The term end is read as epoch milliseconds. The check is inclusive: rights ending one
        // day from now give 0, and rights that ended before now give 1.
        Date endDate = new Date(constraints.term.end.longValue());

        if (!new Date().after(endDate)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Divides the byte count by 1,048,576, so 524,288,000 bytes gives 500.0. A file that does not
     * resolve gives 0.
     */
    public float getFileSizeMB(String contentId, int quality, int part, int dest, String folderPath) {
        File file = DownloadUtil.getDownloadedFile(context, contentId, quality, part, dest, folderPath);
        if (file == null) {
            return 0.0F;
        }
        return (float) (file.length() / 1.048576E06);
    }

    public int updateDownloadData(
            String contentId,
            int quality,
            int part,
            int dest,
            String folderPath,
            String newTitle,
            String newThumbnailURL,
            String newRecommendedViewingType
    ) {
        AppDatabase db = AppDatabaseSingleton.getInstance(context);
        DownloadContentDao downloadContentDao = db.downloadDao();
        DownloadContentEntity downloadContentEntity = downloadContentDao
                .getContentById(contentId, quality, part, dest, folderPath);
        // 1 when no row matches, as a failed delete reports.
        if (downloadContentEntity == null) {
            return 1;
        }
        // This must run before the assignments below, because it acts only while the stored
        // viewing type is still "unknown". Its exceptions are recorded and swallowed, so the row
        // update still goes ahead.
        replaceViewingTypeIfNeeded(downloadContentEntity, newRecommendedViewingType);
        downloadContentEntity.thumbnailUrl = newThumbnailURL;
        downloadContentEntity.recommendedViewingType = newRecommendedViewingType;
        downloadContentEntity.title = newTitle;
        db.downloadDao().updateContent(downloadContentEntity);
        return 0;
    }

    /**
     * DBに保存されていたコンテンツの視点情報が "unknown" だった場合 ("unknown" = データが未取得の状態)
     * に引数 newRecommendedViewingType で指定された視点に変更する。
     * 下記処理を行う。
     *  1. 該当コンテンツの現在の視点情報をチェックする
     *  2. ファイルが存在しない場合何もしない
     *  3. entity の recommendedViewingType を更新
     *  4. ダウンロードディレクトリ配下のファイル名を更新
     */
    public void replaceViewingTypeIfNeeded(DownloadContentEntity contentEntity, String newRecommendedViewingType) {
        // Calls file.exists() directly, so a null result from getDownloadedFile throws here. The
        // try block catches that exception and records it.
        if (!contentEntity.recommendedViewingType.equals("unknown")) {
            // 引数で指定されたコンテンツのデータの視点が既に "unknown" 以外だったら処理しない
            return;
        }
        try {
            File file = DownloadUtil.getDownloadedFile(
                    context,
                    contentEntity.contentId,
                    contentEntity.quality,
                    contentEntity.part,
                    contentEntity.destination,
                    contentEntity.folderPath
            );
            if (!file.exists()) {
                // ファイルが存在しなかったら処理しない
                return;
            }
            // The type is set before the rename because getWsFileName builds the new name from
            // this entity. That way the new name already carries the new viewing type.
            contentEntity.recommendedViewingType = newRecommendedViewingType;

            File dir = DownloadUtil.getDownloadDirPath(context, contentEntity.destination, contentEntity.folderPath);
            file.renameTo(new File(dir, DownloadUtil.getWsFileName(contentEntity)));
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    /**
     * Cached folder paths are cleared first, so each root is resolved afresh. Internal storage is
     * skipped when isBackground is true, and external storage is migrated only when it is
     * available. The result is true only if every migration that ran succeeded.
     */
    public boolean migrateDownloadFile(boolean isBackground) {
        DownloadUtil.clearDirPath();
        boolean migratedResultInternal = true;
        if (!isBackground) {
            migratedResultInternal = executeFileMigration(DownloadUtil.DownloadDest.INTERNAL.ordinal());
        }
        boolean migratedResultExternal = true;
        if (DownloadUtil.availableExternalStorage(context)) {
            migratedResultExternal = executeFileMigration(DownloadUtil.DownloadDest.EXTERNAL.ordinal());
        }
        return migratedResultInternal && migratedResultExternal;
    }

    /**
     * Both steps always run, because each result is stored before the && is evaluated. The
     * old-database rename runs first and the filename-pattern rename second.
     */
    private boolean executeFileMigration(int destination) {
        File dirPath = DownloadUtil.getDownloadDirPath(context, destination);
        // migrate to v7 from old app version data
        boolean migratedFileFromOldVersionApp = migrateToV7FileNameFromOldApp(dirPath.getPath());
        // migrate to v7 from V6 or earlier data
        boolean migratedFileFromOldVersionV6OrEarlier = migrateToV7FileNameFromV6OrEarlier(
                dirPath, destination);
        return migratedFileFromOldVersionApp && migratedFileFromOldVersionV6OrEarlier;
    }

    // 旧バージョンのDBに保存されたダウンロード情報からWsファイル名へ移行する
    private boolean migrateToV7FileNameFromOldApp(String downloadedDirPath) {
        final OldVerDownloadContentDao dao;
        final ArrayList<OldVerDownloadContentEntity> entities;
        try {
            dao = new OldVerDownloadContentDao(context);
            if (!dao.isTableExist()) {
                // テーブルが存在しないのであれば移行不要
                return true;
            }
            entities = dao.fetchList(downloadedDirPath);
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            return false;
        }
        if (entities == null || entities.size() == 0) {
            // ダウンロードデータがないのであれば移行不要
            return true;
        }
        boolean successMigration = true;
        for (OldVerDownloadContentEntity entity : entities) {
            // file invalid status or deleted or exists same name file with ws_file_name
            try {
                File file = new File(entity.getFullPath());
                if (!file.exists() || !file.isFile() || !DownloadUtil.isWsFile(file)) {
                    // ws file is invalid
                    continue;
                }
                // The file's modification time is built into the new name, so repeated runs
                // produce the same target name for the same file.
                long renewedAtMillis = file.lastModified();

                final String renamedWsFileName = DownloadUtil.getWsFileNameFromOldData(
                        entity.contentId,
                        entity.bitrate,
                        entity.part,
                        entity.recommendViewType,
                        entity.isMonthly,
                        renewedAtMillis);
                if (renamedWsFileName == null) {
                    throw new RuntimeException("failed convert file name");
                }
                // On API 26 and above, Files.move throws when the move fails. On older versions,
                // renameTo's boolean is checked instead and turned into an exception that carries
                // space and permission details.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android8.0以降ではNIO2で移動する
                    final Path moveFrom = FileSystems.getDefault().getPath(entity.getFullPath());
                    final Path moveTo = FileSystems.getDefault().getPath(downloadedDirPath + "/" + renamedWsFileName);
                    if (Files.exists(moveTo)) {
                        continue;
                    }
                    Files.move(moveFrom, moveTo);
                } else {
                    final File moveTo = new File(downloadedDirPath, renamedWsFileName);
                    if (moveTo.exists()) {
                        continue;
                    }
                    final boolean ok = file.renameTo(moveTo);
                    if (!ok)
                        throw new RuntimeException(String.format("file could not renamed. usable space:%d execute:%s read:%s write:%s from:%s to:%s",
                                file.getFreeSpace(), file.canExecute(), file.canRead(), file.canWrite(), entity.getFullPath(), moveTo.getAbsolutePath()));
                }
                dao.delete(entity.fileName);
            } catch (Exception error) {
                successMigration = false;
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        }
        return successMigration;
    }

    // 旧形式のファイル名からWsファイル名へ移行する
    private boolean migrateToV7FileNameFromV6OrEarlier(File dirPath, int destination) {
        // Matches an ID made of letters, digits, "_" or "-", then four "="-separated integers,
        // then ".wsdcf". For example, "ab_1=2=1=3000=0.wsdcf" gives contentId ab_1, quality 2,
        // part 1, bitrate 3000 and viewingType 0. listFiles returns null when the path is not a
        // readable folder.
        final File[] files = dirPath.listFiles((dir, name) -> name.matches("^[0-9a-zA-Z_\\-]+=\\d+=\\d+=\\d+=\\d+\\.wsdcf$"));
        if (files == null) {
            // 変換対象のファイルが存在しなければ移行不要
            return true;
        }
        boolean successMigration = true;
        DownloadContentDao downloadContentDao = AppDatabaseSingleton.getInstance(context).downloadDao();
        for (File file : files) {
            final String noExtFullName = file.getName().replaceAll("(\\.wsdcf)$", "");
            final String[] contentParams = noExtFullName.split("=");
            final String contentId = contentParams[0];
            final int quality = Integer.parseInt(contentParams[1]);
            final int part = Integer.parseInt(contentParams[2]);
            final int bitrate = Integer.parseInt(contentParams[3]);
            final int viewingType = Integer.parseInt(contentParams[4]);
            final long lastModified = file.lastModified();
            String newFileName = DownloadUtil.generateWsFileName(
                    contentId,
                    quality,
                    part,
                    bitrate,
                    viewingType,
                    lastModified
            );
            try {
                // After a successful rename, the matching row (folderPath "") gets the same
                // timestamp that the new name carries. When the rename fails, no exception is
                // thrown, so only the flag records the failure.
                if (file.renameTo(new File(dirPath, newFileName))) {
                    // folderPathは一律で空にしている
                    downloadContentDao.updateDownloadedAtByAttributes(
                            contentId,
                            quality,
                            part,
                            destination,
                            "",
                            lastModified
                    );
                } else {
                    successMigration = false;
                }
            } catch (Exception error) {
                successMigration = false;
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        }
        return successMigration;
    }

    // ダウンロード済みコンテンツとディレクトリのentityを取得する
    private DownloadContentEntity[] getLatestDownloadedContentsEntity() {
        // The rescan runs first so that the rows match the files now on disk. Rows are sorted
        // newest first. Folder entries from both roots are appended after the rows, unsorted, so
        // they always appear last.
        updateDownloadData();
        DownloadContentEntity[] downloadContentsData;
        if (DownloadUtil.availableExternalStorage(context)) {
            downloadContentsData = AppDatabaseSingleton.getInstance(context).downloadDao().getAllContents();
        } else {
            downloadContentsData = AppDatabaseSingleton.getInstance(context).downloadDao().getAllContentsOnlyInternalStorage();
        }

        Arrays.sort(downloadContentsData, new Comparator<DownloadContentEntity>() {
            @Override
            public int compare(DownloadContentEntity o1, DownloadContentEntity o2) {
                return Long.compare(o2.downloadedAt, o1.downloadedAt);
            }
        });
        List<DownloadContentEntity> downloadContentsList = new ArrayList<>(Arrays.asList(downloadContentsData));
        downloadContentsList.addAll(DownloadUtil.getDownloadDirectoriesAsDownloadContentEntity(
                context,
                DownloadUtil.DownloadDest.INTERNAL.ordinal()
        ));
        downloadContentsList.addAll(DownloadUtil.getDownloadDirectoriesAsDownloadContentEntity(
                context,
                DownloadUtil.DownloadDest.EXTERNAL.ordinal()
        ));
        return downloadContentsList.toArray(new DownloadContentEntity[0]);
    }

    /**
     * External storage is rescanned only when it is available. Its rows then stay in the database,
     * but listing omits them by querying internal rows only.
     */
    private void updateDownloadData() {
        updateFileData(DownloadUtil.DownloadDest.INTERNAL.ordinal());
        if (DownloadUtil.availableExternalStorage(context)) {
            updateFileData(DownloadUtil.DownloadDest.EXTERNAL.ordinal());
        }
    }

    /**
     * Scans the root folder (folderPath "") and then each named subfolder. Rows whose file is gone
     * are deleted only after all inserts, so the cleanup also covers rows just added.
     */
    private void updateFileData(int dest) {
        updateFileDataInFolder(dest, "");
        for (String folderPath : DownloadUtil.getDownloadDirectoryNames(context, dest).keySet()) {
            updateFileDataInFolder(dest, folderPath);
        }
        deleteContentsOnFileNotExist(dest);
    }

    // ディレクトリ単位でDBを更新する
    private void updateFileDataInFolder(int dest, String folderPath) {
        // insert downloaded data into DB
        for (Map.Entry<String, Long> downloadedFileName : DownloadUtil.getDownloadedFileNames(
                context,
                dest,
                folderPath).entrySet())
        {
            // Builds a row from the file name alone. Names that createDownloadData cannot parse
            // give null and are skipped, so they never reach the database.
            DownloadContentEntity entity = DownloadUtil.createDownloadData(context, downloadedFileName.getKey(), dest, folderPath);
            if (entity == null) {
                // 変換ができない場合はnullとなるので無視
                continue;
            }
            AppDatabase db = AppDatabaseSingleton.getInstance(context);
            DownloadContentDao downloadContentDao = db.downloadDao();
            downloadContentDao.insertContent(entity);
        }
    }

    // ディレクトリ単位でDB上のデータ削除を行う
    private void deleteContentsOnFileNotExist(int dest) {
        // delete data that is exists in DB but File not exists in phone.
        DownloadContentEntity[] contentEntities = AppDatabaseSingleton.getInstance(context).downloadDao().getContentsByDest(dest);
        // Checks every row stored for this destination, across all folders, and deletes each row
        // whose file no longer resolves.
        for (DownloadContentEntity contentEntity : contentEntities) {
            File file = DownloadUtil.getDownloadedFile(
                    context,
                    contentEntity.contentId,
                    contentEntity.quality,
                    contentEntity.part,
                    contentEntity.destination,
                    contentEntity.folderPath
            );
            if (file == null) {
                AppDatabase db = AppDatabaseSingleton.getInstance(context);
                DownloadContentDao downloadContentDao = db.downloadDao();
                downloadContentDao.deleteContentById(
                        contentEntity.contentId,
                        contentEntity.quality,
                        contentEntity.part,
                        contentEntity.destination,
                        contentEntity.folderPath
                );
            }
        }
    }
}
