/*
 * Stores and reads download records in the download_content table through the Room database passed
 * to the constructor. The constructor builds three entity adapters: an insert that replaces on
 * conflict, an insert that ignores on conflict, and a full-row update matched on id. It also
 * builds four reusable statements that delete or patch rows matched by content id, quality, part,
 * destination and folder path. Each write binds its arguments, opens its own transaction and marks
 * it successful only after the statement returns, so an exception rolls it back. Each read
 * acquires a pooled query, binds it, maps every cursor row into a DownloadContentEntity, then
 * closes the cursor and releases the query in a finally block. insertOrUpdateContentAsync runs
 * only when its Completable is subscribed; every other method blocks the calling thread.
 */
package com.galratix.app.vrplayer;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;

import java.util.concurrent.Callable;

/**
 * The constructor creates each adapter and shared statement once, and every call reuses them.
 * Their column lists in the insert, update and select paths must stay aligned with one another and
 * with the table.
 */
public final class DownloadContentDao_Impl implements DownloadContentDao {
  /**
   * Used for the transactions, reads and thread assertions below; every adapter and shared
   * statement is bound to this same instance.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insertOrUpdateContentAsync. On a unique or primary-key conflict, SQLite's OR
   * REPLACE deletes the old row and inserts the new one, so no stale column values survive.
   */
  private final EntityInsertionAdapter<DownloadContentEntity> __insertionAdapterOfDownloadContentEntity;

  /**
   * Used only by insertContent. On a conflict, OR IGNORE skips the row and leaves the stored one
   * exactly as it was.
   */
  private final EntityInsertionAdapter<DownloadContentEntity> __insertionAdapterOfDownloadContentEntity_1;

  /**
   * Used by updateContent; it overwrites every column of the row whose id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadContentEntity> __updateAdapterOfDownloadContentEntity;

  /**
   * Deletes by the five-column key. Each use acquires the statement, binds it and releases it in a
   * finally block so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteContentById;

  /**
   * Moves a matched row to a new destination and folder path, matching on the same five-column
   * key.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDestAndFolderNameByAttributes;

  /**
   * Renames a folder for every row at one destination, whatever their content id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFolderNameByDestAndOldName;

  /**
   * Rewrites downloaded_at for rows matching the five-column key.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadedAtByAttributes;

  /**
   * Stores the database and builds the adapter objects; no SQL is executed until a method below
   * runs.
   */
  public DownloadContentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadContentEntity = new EntityInsertionAdapter<DownloadContentEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a fresh entity with id 0 is inserted without
        // an explicit key, while an entity with id 42 is written with 42 and replaces whatever row
        // it conflicts with.
        return "INSERT OR REPLACE INTO `download_content` (`id`,`content_id`,`mylibrary_id`,`title`,`is_monthly`,`part`,`quality`,`recommend_viewing_type`,`thumbnail_url`,`destination`,`is_separate`,`error_code`,`folder_path`,`downloaded_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadContentEntity value) {
        // The raw id goes to placeholder 1; the SQL's nullif, not this bind, maps 0 to NULL.
        stmt.bindLong(1, value.id);
        // Nullable strings need an explicit bindNull. Every String column below uses the same null
        // check.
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
        final int _tmp;
        // Booleans are stored as 1 or 0; the readers treat any nonzero value as true.
        _tmp = value.isMonthly ? 1 : 0;
        stmt.bindLong(5, _tmp);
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
        // destination, part, quality and errorCode are bound as plain integers, so these columns
        // never receive NULL from this adapter.
        stmt.bindLong(10, value.destination);
        final int _tmp_1;
        _tmp_1 = value.isSeparate ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        stmt.bindLong(12, value.errorCode);
        if (value.folderPath == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.folderPath);
        }
        // Indexes 1 to 14 follow the column list in createQuery one for one. Adding a column means
        // extending both in the same order.
        stmt.bindLong(14, value.downloadedAt);
      }
    };
    this.__insertionAdapterOfDownloadContentEntity_1 = new EntityInsertionAdapter<DownloadContentEntity>(__db) {
      @Override
      public String createQuery() {
        // Same columns, placeholders and nullif handling as the replacing adapter; only the
        // conflict clause differs.
        return "INSERT OR IGNORE INTO `download_content` (`id`,`content_id`,`mylibrary_id`,`title`,`is_monthly`,`part`,`quality`,`recommend_viewing_type`,`thumbnail_url`,`destination`,`is_separate`,`error_code`,`folder_path`,`downloaded_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadContentEntity value) {
        // Binding matches the replacing adapter placeholder for placeholder, so a schema change
        // has to be applied to both.
        stmt.bindLong(1, value.id);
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
        final int _tmp;
        _tmp = value.isMonthly ? 1 : 0;
        stmt.bindLong(5, _tmp);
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
        stmt.bindLong(10, value.destination);
        final int _tmp_1;
        _tmp_1 = value.isSeparate ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        stmt.bindLong(12, value.errorCode);
        if (value.folderPath == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.folderPath);
        }
        stmt.bindLong(14, value.downloadedAt);
      }
    };
    this.__updateAdapterOfDownloadContentEntity = new EntityDeletionOrUpdateAdapter<DownloadContentEntity>(__db) {
      @Override
      public String createQuery() {
        // Under OR ABORT, a constraint violation stops this statement with an exception.
        // updateContent then skips setTransactionSuccessful and rolls back.
        return "UPDATE OR ABORT `download_content` SET `id` = ?,`content_id` = ?,`mylibrary_id` = ?,`title` = ?,`is_monthly` = ?,`part` = ?,`quality` = ?,`recommend_viewing_type` = ?,`thumbnail_url` = ?,`destination` = ?,`is_separate` = ?,`error_code` = ?,`folder_path` = ?,`downloaded_at` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadContentEntity value) {
        // Placeholder 1 (new id) and placeholder 15 (match key) both receive the entity's id, so
        // the key never changes. An entity with id 7 runs SET id = 7, ... WHERE id = 7.
        stmt.bindLong(1, value.id);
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
        final int _tmp;
        _tmp = value.isMonthly ? 1 : 0;
        stmt.bindLong(5, _tmp);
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
        stmt.bindLong(10, value.destination);
        final int _tmp_1;
        _tmp_1 = value.isSeparate ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        stmt.bindLong(12, value.errorCode);
        if (value.folderPath == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.folderPath);
        }
        stmt.bindLong(14, value.downloadedAt);
        // An id with no stored row updates nothing and raises no error.
        stmt.bindLong(15, value.id);
      }
    };
    this.__preparedStmtOfDeleteContentById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // folder_path = ? is never true when NULL is bound, because SQL equality with NULL is not
        // true. A null folderPath or contentId therefore deletes nothing.
        final String _query = "DELETE FROM download_content WHERE content_id = ? AND quality = ? AND part = ? AND destination = ? AND folder_path = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDestAndFolderNameByAttributes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 and 2 carry the new values and 3 to 7 the old key, so the bind order in
        // the caller differs from its parameter order.
        final String _query = "UPDATE download_content SET destination = ?, folder_path = ? WHERE content_id = ? AND quality = ? AND part = ? AND destination = ? AND folder_path = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFolderNameByDestAndOldName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on destination and exact folder_path only, so every row in that folder at that
        // destination is renamed, across all content ids.
        final String _query = "UPDATE download_content SET folder_path = ? WHERE  destination = ? AND folder_path = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadedAtByAttributes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The timestamp fills placeholder 1, ahead of the five key values, because SET precedes
        // WHERE.
        final String _query = "UPDATE download_content SET downloaded_at = ? WHERE content_id = ? AND quality = ? AND part = ? AND destination = ? AND folder_path = ?";
        return _query;
      }
    };
  }

  @Override
  public Completable insertOrUpdateContentAsync(final DownloadContentEntity content) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // endTransaction commits only if setTransactionSuccessful ran first. The finally block
        // ends the transaction even when insert throws, so a failed insert is rolled back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDownloadContentEntity.insert(content);
          __db.setTransactionSuccessful();
          // fromCallable ignores the returned value, so returning null just completes the
          // Completable.
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Returns the row id of the new row. Per SupportSQLiteStatement.executeInsert, it returns -1
   * when OR IGNORE skipped the row because an existing row conflicts. In that case the stored row
   * keeps all its old values.
   */
  @Override
  public long insertContent(final DownloadContentEntity content) {
    // Fails fast when this blocking call is made from a context that inherited a suspending Room
    // transaction, instead of running on the wrong connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The entity's id field is not written back. A caller that needs the key assigned for an
      // id-0 entity must use this return value.
      long _result = __insertionAdapterOfDownloadContentEntity_1.insertAndReturnId(content);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites every column of the row whose id equals content.id. An entity still at id 0, or one
   * never stored, matches no row and changes nothing.
   */
  @Override
  public void updateContent(final DownloadContentEntity content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here, so a miss looks the same
      // as a hit to the caller.
      __updateAdapterOfDownloadContentEntity.handle(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes only rows equal on all five values. Rows with the same content id at another quality,
   * part, destination or folder are kept.
   */
  @Override
  public void deleteContentById(final String contentId, final int quality, final int part,
      final int dest, final String folderPath) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction starts. The statement goes back for reuse in the
    // finally block even when execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContentById.acquire();
    int _argIndex = 1;
    if (contentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, quality);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, part);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, dest);
    _argIndex = 5;
    if (folderPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folderPath);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the affected row count, discarded here; matching zero rows is
      // not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteContentById.release(_stmt);
    }
  }

  /**
   * Re-keys one download: the row matching (contentId, quality, part, dest, folderPath) gets
   * newDest and newFolderName. For example, ("c1", 2, 1, 0, "A") with newDest 1 and "B" yields
   * destination 1 and folder_path "B". Repeating the call with the old key then matches nothing.
   */
  @Override
  public void updateDestAndFolderNameByAttributes(final String contentId, final int quality,
      final int part, final int dest, final int newDest, final String folderPath,
      final String newFolderName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDestAndFolderNameByAttributes.acquire();
    int _argIndex = 1;
    // The new values fill placeholders 1 and 2 to match the SET clause, even though they sit
    // mid-signature.
    _stmt.bindLong(_argIndex, newDest);
    _argIndex = 2;
    if (newFolderName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newFolderName);
    }
    // The key begins at placeholder 3. dest and folderPath here are the old values; passing the
    // new ones would match no row.
    _argIndex = 3;
    if (contentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentId);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, quality);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, part);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, dest);
    _argIndex = 7;
    if (folderPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folderPath);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDestAndFolderNameByAttributes.release(_stmt);
    }
  }

  /**
   * Bulk rename. With dest 1 and "A" to "B", every row at destination 1 whose folder_path is
   * exactly "A" becomes "B". Rows at destination 0 named "A", or with paths like "A/x", keep their
   * values, because the match is exact equality.
   */
  @Override
  public void updateFolderNameByDestAndOldName(final int dest, final String oldFolderName,
      final String newFolderName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFolderNameByDestAndOldName.acquire();
    int _argIndex = 1;
    // newFolderName is the last parameter but fills placeholder 1; the order follows the SQL, not
    // the signature.
    if (newFolderName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newFolderName);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, dest);
    _argIndex = 3;
    if (oldFolderName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldFolderName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFolderNameByDestAndOldName.release(_stmt);
    }
  }

  /**
   * Stores downloadTimestamp as given on every row matching the five-column key; no unit
   * conversion happens here.
   */
  @Override
  public void updateDownloadedAtByAttributes(final String contentId, final int quality,
      final int part, final int dest, final String oldFolderPath, final long downloadTimestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadedAtByAttributes.acquire();
    int _argIndex = 1;
    // The long timestamp is bound with bindLong, so the full 64-bit value is kept without
    // truncation.
    _stmt.bindLong(_argIndex, downloadTimestamp);
    _argIndex = 2;
    if (contentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentId);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, quality);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, part);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, dest);
    _argIndex = 6;
    if (oldFolderPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldFolderPath);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadedAtByAttributes.release(_stmt);
    }
  }

  /**
   * Returns every row in a new array, which is zero-length rather than null when the table is
   * empty. There is no ORDER BY, so the row order is up to SQLite.
   */
  @Override
  public DownloadContentEntity[] getAllContents() {
    final String _sql = "SELECT * FROM download_content";
    // The pooled query takes 0 arguments. Closing the cursor and releasing the query both happen
    // in finally, even when mapping throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once per query, so SELECT * column order does not matter. A
      // missing column throws here, before any row is read.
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
      final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
      final int _cursorIndexOfDownloadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_at");
      // Sized from getCount up front and filled while stepping, so _index ends equal to the array
      // length.
      final DownloadContentEntity[] _result = new DownloadContentEntity[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        final String _tmpMylibraryId;
        _tmpMylibraryId = _cursor.getString(_cursorIndexOfMylibraryId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final boolean _tmpIsMonthly;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMonthly);
        // Any nonzero stored value maps to true, matching the 1 or 0 the adapters write.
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
        final String _tmpFolderPath;
        _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
        final long _tmpDownloadedAt;
        _tmpDownloadedAt = _cursor.getLong(_cursorIndexOfDownloadedAt);
        final DownloadContentEntity _item;
        // The constructor takes mylibraryId, isMonthly, contentId first, unlike the table's column
        // order. Any change here must follow the entity constructor, not the column list.
        _item = new DownloadContentEntity(_tmpMylibraryId,_tmpIsMonthly,_tmpContentId,_tmpTitle,_tmpPart,_tmpQuality,_tmpRecommendedViewingType,_tmpThumbnailUrl,_tmpDestination,_tmpIsSeparate,_tmpErrorCode,_tmpFolderPath,_tmpDownloadedAt);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // id is not a constructor argument, so it is set afterwards. Without this, an entity
        // passed on to updateContent would match no stored row.
        _item.id = _tmpId;
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadContentEntity[] getAllContentsOnlyInternalStorage() {
    // The literal destination = 0 makes this return the same rows as getContentsByDest(0); the
    // mapping below is identical to getAllContents.
    final String _sql = "SELECT * FROM download_content WHERE destination = 0";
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
      final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
      final int _cursorIndexOfDownloadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_at");
      // No rows at destination 0 gives a zero-length array.
      final DownloadContentEntity[] _result = new DownloadContentEntity[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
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
        final String _tmpFolderPath;
        _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
        final long _tmpDownloadedAt;
        _tmpDownloadedAt = _cursor.getLong(_cursorIndexOfDownloadedAt);
        final DownloadContentEntity _item;
        _item = new DownloadContentEntity(_tmpMylibraryId,_tmpIsMonthly,_tmpContentId,_tmpTitle,_tmpPart,_tmpQuality,_tmpRecommendedViewingType,_tmpThumbnailUrl,_tmpDestination,_tmpIsSeparate,_tmpErrorCode,_tmpFolderPath,_tmpDownloadedAt);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadContentEntity[] getContentsByDest(int dest) {
    // dest is the single bound argument, for example 1 selects rows whose destination is 1; an
    // unused value yields an empty array.
    final String _sql = "SELECT * FROM download_content WHERE destination = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding happens before the thread assertion and query, and the pooled statement is released
    // in finally either way.
    _statement.bindLong(_argIndex, dest);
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
      final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
      final int _cursorIndexOfDownloadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_at");
      final DownloadContentEntity[] _result = new DownloadContentEntity[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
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
        final String _tmpFolderPath;
        _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
        final long _tmpDownloadedAt;
        _tmpDownloadedAt = _cursor.getLong(_cursorIndexOfDownloadedAt);
        final DownloadContentEntity _item;
        _item = new DownloadContentEntity(_tmpMylibraryId,_tmpIsMonthly,_tmpContentId,_tmpTitle,_tmpPart,_tmpQuality,_tmpRecommendedViewingType,_tmpThumbnailUrl,_tmpDestination,_tmpIsSeparate,_tmpErrorCode,_tmpFolderPath,_tmpDownloadedAt);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first matching row, or null when none match. If several rows share the five
   * values, which one is first is not fixed, since there is no ORDER BY. A null contentId or
   * folderPath binds NULL and therefore matches nothing.
   */
  @Override
  public DownloadContentEntity getContentById(final String contentId, final int quality,
      final int part, final int dest, final String folderPath) {
    final String _sql = "SELECT * FROM download_content WHERE content_id = ? AND quality = ? AND part = ? AND destination = ? AND folder_path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (contentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, quality);
    _argIndex = 3;
    _statement.bindLong(_argIndex, part);
    _argIndex = 4;
    _statement.bindLong(_argIndex, dest);
    _argIndex = 5;
    if (folderPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderPath);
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
      final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
      final int _cursorIndexOfDownloadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_at");
      final DownloadContentEntity _result;
      // moveToFirst is false on an empty result, which leads to the null branch below; only one
      // row is ever mapped.
      if (_cursor.moveToFirst()) {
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
        final String _tmpFolderPath;
        _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
        final long _tmpDownloadedAt;
        _tmpDownloadedAt = _cursor.getLong(_cursorIndexOfDownloadedAt);
        _result = new DownloadContentEntity(_tmpMylibraryId,_tmpIsMonthly,_tmpContentId,_tmpTitle,_tmpPart,_tmpQuality,_tmpRecommendedViewingType,_tmpThumbnailUrl,_tmpDestination,_tmpIsSeparate,_tmpErrorCode,_tmpFolderPath,_tmpDownloadedAt);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // As in the list readers, id is assigned after construction because the constructor does
        // not take it.
        _result.id = _tmpId;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads one column for the five-column key. A null result means either no matching row or a row
   * whose mylibrary_id is NULL; callers cannot tell these apart.
   */
  @Override
  public String getMylibraryId(final String contentId, final int quality, final int part,
      final int dest, final String folderPath) {
    final String _sql = "SELECT mylibrary_id FROM download_content WHERE content_id = ? AND quality = ? AND part = ? AND destination = ? AND folder_path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (contentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, quality);
    _argIndex = 3;
    _statement.bindLong(_argIndex, part);
    _argIndex = 4;
    _statement.bindLong(_argIndex, dest);
    _argIndex = 5;
    if (folderPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderPath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        // Index 0 is used directly because the SELECT names exactly one column; getString yields
        // null for a SQL NULL.
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose error_code is nonzero, so both positive and negative codes count. Rows
   * written with errorCode 0 never appear here.
   */
  @Override
  public DownloadContentEntity[] getErrorContents() {
    final String _sql = "SELECT * FROM download_content WHERE error_code != 0";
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
      final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
      final int _cursorIndexOfDownloadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_at");
      // Zero error rows produce a zero-length array, never null.
      final DownloadContentEntity[] _result = new DownloadContentEntity[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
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
        final String _tmpFolderPath;
        _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
        final long _tmpDownloadedAt;
        _tmpDownloadedAt = _cursor.getLong(_cursorIndexOfDownloadedAt);
        final DownloadContentEntity _item;
        _item = new DownloadContentEntity(_tmpMylibraryId,_tmpIsMonthly,_tmpContentId,_tmpTitle,_tmpPart,_tmpQuality,_tmpRecommendedViewingType,_tmpThumbnailUrl,_tmpDestination,_tmpIsSeparate,_tmpErrorCode,_tmpFolderPath,_tmpDownloadedAt);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        // Rows are kept in cursor order, and the same array slot is never written twice, since
        // _index only increments.
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
