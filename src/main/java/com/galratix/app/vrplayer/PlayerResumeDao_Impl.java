/*
 * Room implementation of PlayerResumeDao over the player_resume table. The insert runs an INSERT
 * OR REPLACE statement through an EntityInsertionAdapter inside a transaction. The lookup binds
 * content id and part into a pooled query and maps at most the first row into a
 * PlayerResumeEntity.
 */
package com.galratix.app.vrplayer;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PlayerResumeDao_Impl implements PlayerResumeDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PlayerResumeEntity> __insertionAdapterOfPlayerResumeEntity;

    public PlayerResumeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter compiles the statement from createQuery, and bind fills placeholders 1 to 3
        // in column order.
        this.__insertionAdapterOfPlayerResumeEntity = new EntityInsertionAdapter<PlayerResumeEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `player_resume` (`content_id`,`part`,`resume_point`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlayerResumeEntity value) {
                // A null contentId binds SQL NULL instead of throwing here.
                if (value.contentId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.contentId);
                }
                stmt.bindLong(2, value.part);
                // The float is widened to double for binding and is read back with getFloat.
                stmt.bindDouble(3, value.resumePoint);
            }
        };
    }

    @Override
    public void insertOrUpdateResumePoint(PlayerResumeEntity resumePoint) {
        __db.assertNotSuspendingTransaction();
        // The transaction makes the replace atomic; endTransaction in the finally rolls back if
        // insert throws before setTransactionSuccessful.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPlayerResumeEntity.insert(resumePoint);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public PlayerResumeEntity getResumePoint(String contentId, int part) {
        final String _sql = "SELECT * FROM player_resume WHERE content_id = ? AND part = ?";
        // Takes a statement from Room's shared pool sized for 2 arguments; the release in the
        // finally returns it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (contentId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contentId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, part);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name, so the table's column order does not matter; a
            // missing column throws.
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
            final int _cursorIndexOfPart = CursorUtil.getColumnIndexOrThrow(_cursor, "part");
            final int _cursorIndexOfResumePoint = CursorUtil.getColumnIndexOrThrow(_cursor, "resume_point");
            final PlayerResumeEntity _result;
            // The primary key allows at most one match; when no row is found the result is null,
            // which callers must handle.
            if(_cursor.moveToFirst()) {
                final String _tmpContentId;
                _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
                final int _tmpPart;
                _tmpPart = _cursor.getInt(_cursorIndexOfPart);
                final float _tmpResumePoint;
                _tmpResumePoint = _cursor.getFloat(_cursorIndexOfResumePoint);
                _result = new PlayerResumeEntity(_tmpContentId,_tmpPart,_tmpResumePoint);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and the statement are freed even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
