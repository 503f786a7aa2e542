/*
 * Holds one file move request without changing it and builds its paths through DownloadUtil. The
 * original file, the final target file and the ".moving" temporary file share one name, built from
 * the content attributes and the download time. The target and temporary files also share the
 * target directory, so their rename stays within that directory. FileMoveTask uses isSameStorage
 * to choose between renaming and copying, and the getters supply the keys for the database update.
 */
package com.galratix.app.vrplayer;

import android.content.Context;

import com.galratix.app.vrplayer.common.DownloadUtil;

import java.io.File;

public class FileMoveTaskInfo
{
    private final String mContentId;
    private final int mQuality;
    private final int mPart;
    private final String mRecommendedViewingType;
    private final boolean mIsMonthly;
    // コンテンツダウンロード日時(ダウンロードしたファイル名の生成に使用する)
    private final long mDownloadedAt;

    /**
     * Each dest code and folder name pair selects a directory through getDownloadDirPath and, in
     * the database, identifies the row before and after the move.
     */
    private final int mOriginalDest;
    private final String mOriginalFolderName;
    private final int mTargetDest;
    private final String mTargetFolderName;

    public String getContentId() {
        return mContentId;
    }

    public int getQuality() {
        return mQuality;
    }

    public int getPart() {
        return mPart;
    }

    public int getOriginalDest() {
        return mOriginalDest;
    }

    public String getOriginalFolderName() {
        return mOriginalFolderName;
    }

    public int getTargetDest() {
        return mTargetDest;
    }

    public String getTargetFolderName() {
        return mTargetFolderName;
    }

    public FileMoveTaskInfo(String contentId, int quality, int part, String recommendedViewingType, boolean isMonthly, long downloadedAt,
                            int originalDest, String originalFolderName, int targetDest, String targetFolderName) {
        mContentId = contentId;
        mQuality = quality;
        mPart = part;
        mRecommendedViewingType = recommendedViewingType;
        mIsMonthly = isMonthly;
        mDownloadedAt = downloadedAt;
        mOriginalDest = originalDest;
        mOriginalFolderName = originalFolderName;
        mTargetDest = targetDest;
        mTargetFolderName = targetFolderName;
    }

    public File getOriginalFile(Context context) {
        File dir = DownloadUtil.getDownloadDirPath(context, mOriginalDest, mOriginalFolderName);
        String wsFileName = DownloadUtil.getWsFileName(mContentId, mQuality, mPart, mRecommendedViewingType, mIsMonthly, mDownloadedAt);
        return new File(dir, wsFileName);
    }

    public File getTargetFile(Context context) {
        File dir = DownloadUtil.getDownloadDirPath(context, mTargetDest, mTargetFolderName);
        String wsFileName = DownloadUtil.getWsFileName(mContentId, mQuality, mPart, mRecommendedViewingType, mIsMonthly, mDownloadedAt);
        return new File(dir, wsFileName);
    }

    public File getTargetMovingFile(Context context) {
        File dir = DownloadUtil.getDownloadDirPath(context, mTargetDest, mTargetFolderName);
        // The ".moving" suffix is the one deleteMovedFiles filters on when it clears temporary
        // files.
        String wsFileName = DownloadUtil.getWsFileName(mContentId, mQuality, mPart, mRecommendedViewingType, mIsMonthly, mDownloadedAt) + ".moving";
        return new File(dir, wsFileName);
    }

    public File getTargetDir(Context context) {
        return DownloadUtil.getDownloadDirPath(context, mTargetDest, mTargetFolderName);
    }

    /**
     * The prefix is built without the download time, so it matches copies of the same content
     * whatever their download time.
     */
    public String getWsFileNamePrefix() {
        return DownloadUtil.getWsFileNamePrefix(mContentId, mQuality, mPart, mRecommendedViewingType, mIsMonthly);
    }

    public long getFileSizeByte(Context context) {
        // File.length gives 0 when the original file is missing.
        return getOriginalFile(context).length();
    }

    /**
     * Compares only the dest codes, so a move between two folders on the same dest is done as a
     * rename.
     */
    public boolean isSameStorage() {
        if (mOriginalDest == mTargetDest) {
            return true;
        }
        return false;
    }
}
