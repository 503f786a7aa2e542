/*
 * Stores, reads and deletes rows of the download_tmp_content table through Room. One
 * insert-or-replace adapter and two shared delete statements are built once in the constructor and
 * reused; each read method builds its own pooled query. Writes return Completables that do nothing
 * until subscribed, then run inside a transaction. Reads run synchronously on the caller's thread
 * and map each cursor row to a DownloadTmpContentEntity. The three array reads and the single-row
 * read share one column mapping and differ only in their WHERE clause and result shape.
 */
package com.galratix.app.vrplayer;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadTmpContentDao_Impl implements DownloadTmpContentDao {
  // Database that every statement is compiled against and whose transactions wrap each write.
  private final RoomDatabase __db;

  // With INSERT OR REPLACE, inserting an entity whose id already exists replaces the whole row
  // instead of failing, so the same call serves as both insert and update.
  private final EntityInsertionAdapter<DownloadTmpContentEntity> __insertionAdapterOfDownloadTmpContentEntity;

  // Shared compiled statement handed out by acquire; each caller must release it when done, as
  // deleteContentById does in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteContentById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteContentAll;

  // Builds the insert adapter and both shared statements once; each one's SQL text is only
  // compiled when it is first acquired.
  public DownloadTmpContentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadTmpContentEntity = new EntityInsertionAdapter<DownloadTmpContentEntity>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order here fixes the bind indexes below, 1 for id through 12 for
        // error_code, so adding a column means changing this list and every index after it.
        return "INSERT OR REPLACE INTO `download_tmp_content` (`id`,`content_id`,`mylibrary_id`,`title`,`is_monthly`,`part`,`quality`,`recommend_viewing_type`,`thumbnail_url`,`destination`,`is_separate`,`error_code`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadTmpContentEntity value) {
        // Each nullable string field is bound as SQL NULL when it is null and as text otherwise.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.contentId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.contentId);
        }
        if (value.mylibraryId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mylibraryId);
        }
        if (value.title == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.title);
        }
        // Booleans are stored as integers, true as 1 and false as 0; the read methods turn any
        // non-zero value back into true.
        final int _tmp;
        _tmp = value.isMonthly ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // part and quality are primitive ints, so they are bound directly and never stored as
        // NULL.
        stmt.bindLong(6, value.part);
        stmt.bindLong(7, value.quality);
        if (value.recommendedViewingType == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.recommendedViewingType);
        }
        if (value.thumbnailUrl == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.thumbnailUrl);
        }
        // Stored as-is; getAllContentsOnlyInternalStorage later selects only rows where this
        // equals 0.
        stmt.bindLong(10, value.destination);
        final int _tmp_1;
        _tmp_1 = value.isSeparate ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        // Stored as-is; getErrorContents later selects only rows where this is non-zero.
        stmt.bindLong(12, value.errorCode);
      }
    };
    // Deletes at most one row; the id is bound on each call in deleteContentById.
    this.__preparedStmtOfDeleteContentById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_tmp_content WHERE id = ?";
        return _query;
      }
    };
    // No WHERE clause, so this removes every row of the table.
    this.__preparedStmtOfDeleteContentAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_tmp_content";
        return _query;
      }
    };
  }

  @Override
  public Completable insertOrUpdateContent(final DownloadTmpContentEntity content) {
    // Nothing is written when this method returns; the Callable runs only once the Completable is
    // subscribed, on whatever scheduler the subscriber chooses.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back, while the exception reaches the subscriber as an error.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDownloadTmpContentEntity.insert(content);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable deleteContentById(final String id) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is acquired before the transaction and released in finally, so it goes
        // back to the shared slot even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContentById.acquire();
        // A null id binds SQL NULL, and id = NULL never matches in SQL, so nothing is deleted.
        if (id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, id);
        }
        __db.beginTransaction();
        try {
          // The count of removed rows is discarded, so deleting an id that is not present still
          // completes normally.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteContentById.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable deleteContentAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Same acquire, transaction and release order as deleteContentById, with nothing to bind.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContentAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteContentAll.release(_stmt);
        }
      }
    });
  }

  @Override
  public DownloadTmpContentEntity[] getAllContents() {
    final String _sql = "SELECT * FROM download_tmp_content";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's check that this blocking read is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Neither a cursor copy nor a cancellation signal is requested.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws here rather than yielding -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfMylibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "mylibrary_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsMonthly = CursorUtil.getColumnIndexOrThrow(_cursor, "is_monthly");
      final int _cursorIndexOfPart = CursorUtil.getColumnIndexOrThrow(_cursor, "part");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfRecommendedViewingType = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend_viewing_type");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfDestination = CursorUtil.getColumnIndexOrThrow(_cursor, "destination");
      final int _cursorIndexOfIsSeparate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_separate");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
      // The array is sized from the row count before iterating, so an empty table gives a
      // zero-length array and never null.
      final DownloadTmpContentEntity[] _result = new DownloadTmpContentEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        final String _tmpMylibraryId;
        _tmpMylibraryId = _cursor.getString(_cursorIndexOfMylibraryId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final boolean _tmpIsMonthly;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMonthly);
        // Any non-zero stored value reads as true; for example 1 and 2 both give true, and only 0
        // gives false.
        _tmpIsMonthly = _tmp != 0;
        final int _tmpPart;
        _tmpPart = _cursor.getInt(_cursorIndexOfPart);
        final int _tmpQuality;
        _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
        final String _tmpRecommendedViewingType;
        _tmpRecommendedViewingType = _cursor.getString(_cursorIndexOfRecommendedViewingType);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final int _tmpDestination;
        _tmpDestination = _cursor.getInt(_cursorIndexOfDestination);
        final boolean _tmpIsSeparate;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSeparate);
        _tmpIsSeparate = _tmp_1 != 0;
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        // The constructor takes mylibraryId and isMonthly before contentId, so values must follow
        // its parameter list and not the column order of the INSERT.
        _result[_index] = new DownloadTmpContentEntity(_tmpId,_tmpMylibraryId,_tmpIsMonthly,_tmpContentId,_tmpTitle,_tmpPart,_tmpQuality,_tmpRecommendedViewingType,_tmpThumbnailUrl,_tmpDestination,_tmpIsSeparate,_tmpErrorCode);
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadTmpContentEntity[] getAllContentsOnlyInternalStorage() {
    final String _sql = "SELECT * FROM download_tmp_content WHERE destination = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfMylibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "mylibrary_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsMonthly = CursorUtil.getColumnIndexOrThrow(_cursor, "is_monthly");
      final int _cursorIndexOfPart = CursorUtil.getColumnIndexOrThrow(_cursor, "part");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfRecommendedViewingType = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend_viewing_type");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfDestination = CursorUtil.getColumnIndexOrThrow(_cursor, "destination");
      final int _cursorIndexOfIsSeparate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_separate");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
      final DownloadTmpContentEntity[] _result = new DownloadTmpContentEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        final String _tmpMylibraryId;
        _tmpMylibraryId = _cursor.getString(_cursorIndexOfMylibraryId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final boolean _tmpIsMonthly;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMonthly);
        _tmpIsMonthly = _tmp != 0;
        final int _tmpPart;
        _tmpPart = _cursor.getInt(_cursorIndexOfPart);
        final int _tmpQuality;
        _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
        final String _tmpRecommendedViewingType;
        _tmpRecommendedViewingType = _cursor.getString(_cursorIndexOfRecommendedViewingType);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final int _tmpDestination;
        _tmpDestination = _cursor.getInt(_cursorIndexOfDestination);
        final boolean _tmpIsSeparate;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSeparate);
        _tmpIsSeparate = _tmp_1 != 0;
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _result[_index] = new DownloadTmpContentEntity(_tmpId,_tmpMylibraryId,_tmpIsMonthly,_tmpContentId,_tmpTitle,_tmpPart,_tmpQuality,_tmpRecommendedViewingType,_tmpThumbnailUrl,_tmpDestination,_tmpIsSeparate,_tmpErrorCode);
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadTmpContentEntity getContentById(final String id) {
    final String _sql = "SELECT * FROM download_tmp_content WHERE id = ?";
    // 1 is the number of ? placeholders and sizes the binding slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfMylibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "mylibrary_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsMonthly = CursorUtil.getColumnIndexOrThrow(_cursor, "is_monthly");
      final int _cursorIndexOfPart = CursorUtil.getColumnIndexOrThrow(_cursor, "part");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfRecommendedViewingType = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend_viewing_type");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfDestination = CursorUtil.getColumnIndexOrThrow(_cursor, "destination");
      final int _cursorIndexOfIsSeparate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_separate");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
      final DownloadTmpContentEntity _result;
      // Only the first row is read; id is the primary key, so at most one row can match.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        final String _tmpMylibraryId;
        _tmpMylibraryId = _cursor.getString(_cursorIndexOfMylibraryId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final boolean _tmpIsMonthly;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMonthly);
        _tmpIsMonthly = _tmp != 0;
        final int _tmpPart;
        _tmpPart = _cursor.getInt(_cursorIndexOfPart);
        final int _tmpQuality;
        _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
        final String _tmpRecommendedViewingType;
        _tmpRecommendedViewingType = _cursor.getString(_cursorIndexOfRecommendedViewingType);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final int _tmpDestination;
        _tmpDestination = _cursor.getInt(_cursorIndexOfDestination);
        final boolean _tmpIsSeparate;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSeparate);
        _tmpIsSeparate = _tmp_1 != 0;
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _result = new DownloadTmpContentEntity(_tmpId,_tmpMylibraryId,_tmpIsMonthly,_tmpContentId,_tmpTitle,_tmpPart,_tmpQuality,_tmpRecommendedViewingType,_tmpThumbnailUrl,_tmpDestination,_tmpIsSeparate,_tmpErrorCode);
      } else {
        // An absent id gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadTmpContentEntity[] getErrorContents() {
    final String _sql = "SELECT * FROM download_tmp_content WHERE error_code != 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfMylibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "mylibrary_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsMonthly = CursorUtil.getColumnIndexOrThrow(_cursor, "is_monthly");
      final int _cursorIndexOfPart = CursorUtil.getColumnIndexOrThrow(_cursor, "part");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfRecommendedViewingType = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend_viewing_type");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfDestination = CursorUtil.getColumnIndexOrThrow(_cursor, "destination");
      final int _cursorIndexOfIsSeparate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_separate");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
      final DownloadTmpContentEntity[] _result = new DownloadTmpContentEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        final String _tmpMylibraryId;
        _tmpMylibraryId = _cursor.getString(_cursorIndexOfMylibraryId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final boolean _tmpIsMonthly;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMonthly);
        _tmpIsMonthly = _tmp != 0;
        final int _tmpPart;
        _tmpPart = _cursor.getInt(_cursorIndexOfPart);
        final int _tmpQuality;
        _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
        final String _tmpRecommendedViewingType;
        _tmpRecommendedViewingType = _cursor.getString(_cursorIndexOfRecommendedViewingType);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final int _tmpDestination;
        _tmpDestination = _cursor.getInt(_cursorIndexOfDestination);
        final boolean _tmpIsSeparate;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSeparate);
        _tmpIsSeparate = _tmp_1 != 0;
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _result[_index] = new DownloadTmpContentEntity(_tmpId,_tmpMylibraryId,_tmpIsMonthly,_tmpContentId,_tmpTitle,_tmpPart,_tmpQuality,_tmpRecommendedViewingType,_tmpThumbnailUrl,_tmpDestination,_tmpIsSeparate,_tmpErrorCode);
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
