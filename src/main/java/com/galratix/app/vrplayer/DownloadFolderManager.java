/*
 * Creates, renames, deletes and checks download folders under a destination's download directory,
 * keeping the Room table's folder names in step with the disk. Each action works on a File
 * resolved through DownloadUtil from the destination code and folder name, and returns an int
 * status. renameFolder updates database rows only after the disk rename succeeds. deleteFolder
 * removes each file's row before the file itself. Caught exceptions are reported to Crashlytics.
 */
package com.galratix.app.vrplayer;

import android.content.Context;

import com.galratix.app.vrplayer.common.DownloadUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public class DownloadFolderManager {

    private static DownloadFolderManager Instance;
    private final Context context;

    public static synchronized DownloadFolderManager getInstance(Context context) {
        if (Instance == null) {
            Instance = new DownloadFolderManager(context);
        }
        return Instance;
    }

    private DownloadFolderManager(Context context) {
        this.context = context;
    }

    /**
     * フォルダを作成
     *
     * @param folderName フォルダ名
     * @param destination 保存先
     *
     * @return status（0: 作成成功 / 1: 作成失敗 / 2: 既に存在）
     */
    public int createFolder(String folderName, int destination) {

        File dirPath = DownloadUtil.getDownloadDirPath(this.context, destination);
        File folder = new File(dirPath, folderName);

        // exists is also true for a plain file of that name, which likewise yields 2.
        if (folder.exists()) {
            return 2;
        }
        // mkdir creates only the last path segment, so a missing download directory makes this
        // return 1.
        if (folder.mkdir()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * フォルダ名の変更処理
     *
     * @return status（0: 変更成功 / 1: 変更失敗 / 2: 既に存在）
     */
    public int renameFolder(String oldFolderName, String newFolderName, int destination) {

        File dirPath = DownloadUtil.getDownloadDirPath(this.context, destination);
        File oldFile = new File(dirPath, oldFolderName);
        File newFile = new File(dirPath, newFolderName);
        try {
            // An existing target returns 2 before anything on disk or in the database changes.
            if (newFile.exists()) {
                return 2;
            }
            // A missing source folder also makes renameTo return false, which ends in status 1.
            boolean isSuccess  = oldFile.renameTo(newFile);
            if (!isSuccess) {
                // Throwing sends a failed rename into the shared catch, so it is logged and
                // returns 1 without touching the database.
                throw new Exception ("renameToの結果がfalse");
            }
            // DBのフォルダ名をRoomで更新
            AppDatabaseSingleton.getInstance(this.context).downloadDao().updateFolderNameByDestAndOldName(destination, oldFolderName, newFolderName);
        } catch(Exception e) {
            // エラー処理
            FirebaseCrashlytics.getInstance().recordException(e);
            return 1;
        }

        return 0;
    }

    /**
     * フォルダごと削除処理
     * フォルダ内のファイルのデータをRoomから削除し、ファイルとフォルダを削除する
     *
     * @param folderName フォルダ名
     * @param destination 保存先
     *
     * @return status（0: 削除成功 / 1: 削除失敗）
     */
    public int deleteFolder(String folderName, int destination) {
        // 空のフォルダ名は削除しない
        if (folderName.equals("") ) {
            // 不正な値の場合は、正常終了扱いにする。
            return 0;
        }

        try {
            File dirPath = DownloadUtil.getDownloadDirPath(this.context, destination, folderName);
            // listFiles gives null when the path is not a directory or cannot be read; the loop is
            // then skipped and only the folder delete below is tried.
            File[] fileList = dirPath.listFiles();

            if (fileList != null && fileList.length > 0) {
                for (File file : fileList) {
                    // The record is rebuilt from the file name; a null result means no row is
                    // deleted, but the file is still deleted.
                    DownloadContentEntity contentEntity = DownloadUtil.createDownloadData(this.context, file.getName(), destination, folderName);
                    if (contentEntity != null) {
                        String contentId = contentEntity.contentId;
                        int quality = contentEntity.quality;
                        int part = contentEntity.part;
                        // DBのデータを削除
                        AppDatabaseSingleton.getInstance(this.context).downloadDao().deleteContentById(contentId, quality, part, destination, folderName);
                    }
                    // ファイル削除
                    file.delete();
                }
            }
            // フォルダ削除
            if (!dirPath.delete() && dirPath.exists()) {
                // The folder is still there, e.g. with a file that could not be removed.
                return 1;
            }
        }catch(Exception e){
            // エラー処理
            FirebaseCrashlytics.getInstance().recordException(e);
            // This also covers database errors, and files deleted before the failure stay deleted.
            return 1;
        }

        // Also reached when the folder was already absent, because the delete check fails only
        // while the folder still exists.
        return 0;
    }

    public boolean existsFolderInDest(String folderName, int destination) {

        File dirPath = DownloadUtil.getDownloadDirPath(this.context, destination, folderName);
        return dirPath.exists();
    }



}
