/*
 * Static facade over the resume DAO that never lets database errors reach its caller.
 */
package com.galratix.app.vrplayer;

import android.content.Context;

public class PlayerResumePlugin {
    public static float getResumePoint(Context context, String contentId, int part) {
        try {
            AppDatabase appDatabase = AppDatabaseSingleton.getInstance(context);
            PlayerResumeDao dao = appDatabase.playerResumeDao();
            PlayerResumeEntity resumeEntity = dao.getResumePoint(contentId, part);
            // A stored 0.0f, a missing row and any exception all return the same 0.0f, so callers
            // cannot tell them apart.
            return resumeEntity == null ? 0.0f : resumeEntity.resumePoint;
        }
        catch(Exception e) {
            return 0.0f;
        }
    }

    public static void setResumePoint(Context context, String contentId, int part, float resumePoint) {
        try {
            AppDatabase db = AppDatabaseSingleton.getInstance(context);
            PlayerResumeDao resumeDao = db.playerResumeDao();
            PlayerResumeEntity resumePointEntity = new PlayerResumeEntity(contentId, part, resumePoint);
            // Replaces any earlier position for the same content id and part; any failure is
            // silently dropped.
            resumeDao.insertOrUpdateResumePoint(resumePointEntity);
        }
        catch (Exception ignored) {

        }
    }
}
