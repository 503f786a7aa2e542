/*
 * Defines a Room database at schema version 2 with three tables: downloaded items, per-part
 * playback resume points, and a temporary download table keyed by a text id. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, migrates and validates these tables and
 * relays lifecycle events to registered callbacks. createInvalidationTracker lists the same three
 * tables so observers hear about writes to them. clearAllTables empties all three in one
 * transaction and then compacts the file. Each of the three DAO getters builds its implementation
 * lazily, once per database instance, and passes it the database itself.
 */
package com.galratix.app.vrplayer;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO, null until downloadDao first runs; it is volatile so that the unlocked null check
  // in the getter sees an instance another thread has fully published.
  private volatile DownloadContentDao _downloadContentDao;

  // Cached resume DAO, filled lazily by playerResumeDao under the same volatile and lock rules as
  // the field above.
  private volatile PlayerResumeDao _playerResumeDao;

  // Cached temporary-download DAO, filled lazily by downloadTmpDao under the same rules.
  private volatile DownloadTmpContentDao _downloadTmpContentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 given to the delegate is the schema version. The two strings after the delegate are
    // the identity hash and the legacy hash, which RoomOpenHelper compares with the value stored
    // in room_master_table to decide whether the file on disk matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Rows are keyed by an autoincrement integer. The TEXT columns may hold NULL while every
        // INTEGER column is NOT NULL, and the validation below mirrors these flags exactly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_content` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content_id` TEXT, `mylibrary_id` TEXT, `title` TEXT, `is_monthly` INTEGER NOT NULL, `part` INTEGER NOT NULL, `quality` INTEGER NOT NULL, `recommend_viewing_type` TEXT, `thumbnail_url` TEXT, `destination` INTEGER NOT NULL, `is_separate` INTEGER NOT NULL, `error_code` INTEGER NOT NULL, `folder_path` TEXT, `downloaded_at` INTEGER NOT NULL)");
        // Rejects a second row with the same content_id, quality, part, destination and
        // folder_path. SQLite treats NULLs as distinct in unique indexes, so two rows that both
        // have a NULL content_id or folder_path do not collide.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_download_content_content_id_quality_part_destination_folder_path` ON `download_content` (`content_id`, `quality`, `part`, `destination`, `folder_path`)");
        // The composite key allows one resume point per content_id and part pair, so writing the
        // same pair again conflicts instead of adding a row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `player_resume` (`content_id` TEXT NOT NULL, `part` INTEGER NOT NULL, `resume_point` REAL NOT NULL, PRIMARY KEY(`content_id`, `part`))");
        // Uses the same descriptive columns as download_content but is keyed by a caller-supplied
        // text id, and has no folder_path, no downloaded_at and no unique index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_tmp_content` (`id` TEXT NOT NULL, `content_id` TEXT, `mylibrary_id` TEXT, `title` TEXT, `is_monthly` INTEGER NOT NULL, `part` INTEGER NOT NULL, `quality` INTEGER NOT NULL, `recommend_viewing_type` TEXT, `thumbnail_url` TEXT, `destination` INTEGER NOT NULL, `is_separate` INTEGER NOT NULL, `error_code` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash. It must equal the hash passed to RoomOpenHelper below
        // for later opens to accept this file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '84e2c2f24b94ff9bb595937a1a5dc5cc')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the entity tables. room_master_table survives and is rewritten by
        // createAllTables, which Room runs next during a destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `download_content`");
        _db.execSQL("DROP TABLE IF EXISTS `player_resume`");
        _db.execSQL("DROP TABLE IF EXISTS `download_tmp_content`");
        // mCallbacks is null when no callbacks were registered, so each relay loop is guarded, and
        // callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // This runs after createAllTables on a fresh file, so callbacks already see the tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the callbacks run, so a callback
        // that queries or observes through this database finds it ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before any migration step runs; onPostMigrate below
        // adds nothing back for these tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // For each table, an expected TableInfo is built from each column's name, type, NOT NULL
        // flag and primary-key position (0 means the column is not in the key). It is then
        // compared with what TableInfo.read finds on disk, and the first table that differs ends
        // validation with a failure showing both versions.
        final HashMap<String, TableInfo.Column> _columnsDownloadContent = new HashMap<String, TableInfo.Column>(14);
        _columnsDownloadContent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("content_id", new TableInfo.Column("content_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("mylibrary_id", new TableInfo.Column("mylibrary_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("is_monthly", new TableInfo.Column("is_monthly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("part", new TableInfo.Column("part", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("quality", new TableInfo.Column("quality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("recommend_viewing_type", new TableInfo.Column("recommend_viewing_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("destination", new TableInfo.Column("destination", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("is_separate", new TableInfo.Column("is_separate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("folder_path", new TableInfo.Column("folder_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadContent.put("downloaded_at", new TableInfo.Column("downloaded_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadContent = new HashSet<TableInfo.Index>(1);
        _indicesDownloadContent.add(new TableInfo.Index("index_download_content_content_id_quality_part_destination_folder_path", true, Arrays.asList("content_id", "quality", "part", "destination", "folder_path")));
        final TableInfo _infoDownloadContent = new TableInfo("download_content", _columnsDownloadContent, _foreignKeysDownloadContent, _indicesDownloadContent);
        final TableInfo _existingDownloadContent = TableInfo.read(_db, "download_content");
        // For example, if the download_content table on disk lacks downloaded_at, its column map
        // has 13 entries, equals is false, and the message prints both descriptions.
        if (!_infoDownloadContent.equals(_existingDownloadContent)) {
          return new RoomOpenHelper.ValidationResult(false, "download_content(com.galratix.app.vrplayer.DownloadContentEntity).\n"
                  + " Expected:\n" + _infoDownloadContent + "\n"
                  + " Found:\n" + _existingDownloadContent);
        }
        final HashMap<String, TableInfo.Column> _columnsPlayerResume = new HashMap<String, TableInfo.Column>(3);
        // Positions 1 and 2 record the order of the composite key, content_id before part,
        // matching the PRIMARY KEY clause.
        _columnsPlayerResume.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerResume.put("part", new TableInfo.Column("part", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerResume.put("resume_point", new TableInfo.Column("resume_point", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayerResume = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayerResume = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayerResume = new TableInfo("player_resume", _columnsPlayerResume, _foreignKeysPlayerResume, _indicesPlayerResume);
        final TableInfo _existingPlayerResume = TableInfo.read(_db, "player_resume");
        if (!_infoPlayerResume.equals(_existingPlayerResume)) {
          return new RoomOpenHelper.ValidationResult(false, "player_resume(com.galratix.app.vrplayer.PlayerResumeEntity).\n"
                  + " Expected:\n" + _infoPlayerResume + "\n"
                  + " Found:\n" + _existingPlayerResume);
        }
        final HashMap<String, TableInfo.Column> _columnsDownloadTmpContent = new HashMap<String, TableInfo.Column>(12);
        _columnsDownloadTmpContent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTmpContent.put("content_id", new TableInfo.Column("content_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTmpContent.put("mylibrary_id", new TableInfo.Column("mylibrary_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTmpContent.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTmpContent.put("is_monthly", new TableInfo.Column("is_monthly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTmpContent.put("part", new TableInfo.Column("part", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTmpContent.put("quality", new TableInfo.Column("quality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTmpContent.put("recommend_viewing_type", new TableInfo.Column("recommend_viewing_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTmpContent.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTmpContent.put("destination", new TableInfo.Column("destination", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTmpContent.put("is_separate", new TableInfo.Column("is_separate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTmpContent.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadTmpContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadTmpContent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadTmpContent = new TableInfo("download_tmp_content", _columnsDownloadTmpContent, _foreignKeysDownloadTmpContent, _indicesDownloadTmpContent);
        final TableInfo _existingDownloadTmpContent = TableInfo.read(_db, "download_tmp_content");
        if (!_infoDownloadTmpContent.equals(_existingDownloadTmpContent)) {
          return new RoomOpenHelper.ValidationResult(false, "download_tmp_content(com.galratix.app.vrplayer.DownloadTmpContentEntity).\n"
                  + " Expected:\n" + _infoDownloadTmpContent + "\n"
                  + " Found:\n" + _existingDownloadTmpContent);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "84e2c2f24b94ff9bb595937a1a5dc5cc", "0c5973186287c8ca2a4345f40b1560a8");
    // The database file name and context come from the Room configuration. The callback is the
    // RoomOpenHelper built above, so table creation and validation run when the returned helper
    // first opens the database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views, so only writes to
    // the three named tables notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "download_content","player_resume","download_tmp_content");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, since the deletes, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `download_content`");
      _db.execSQL("DELETE FROM `player_resume`");
      _db.execSQL("DELETE FROM `download_tmp_content`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs whether or not the deletes succeeded. The checkpoint writes WAL contents back into
      // the main file, and its cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when this call is nested inside another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DownloadContentDao downloadDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // second check inside the lock stops two threads from each building an instance.
    if (_downloadContentDao != null) {
      return _downloadContentDao;
    } else {
      synchronized(this) {
        if(_downloadContentDao == null) {
          _downloadContentDao = new DownloadContentDao_Impl(this);
        }
        return _downloadContentDao;
      }
    }
  }

  @Override
  public PlayerResumeDao playerResumeDao() {
    // Same lazy single-instance pattern as downloadDao, locking on this database object.
    if (_playerResumeDao != null) {
      return _playerResumeDao;
    } else {
      synchronized(this) {
        if(_playerResumeDao == null) {
          _playerResumeDao = new PlayerResumeDao_Impl(this);
        }
        return _playerResumeDao;
      }
    }
  }

  @Override
  public DownloadTmpContentDao downloadTmpDao() {
    // Same pattern again; all three getters share the one lock.
    if (_downloadTmpContentDao != null) {
      return _downloadTmpContentDao;
    } else {
      synchronized(this) {
        if(_downloadTmpContentDao == null) {
          _downloadTmpContentDao = new DownloadTmpContentDao_Impl(this);
        }
        return _downloadTmpContentDao;
      }
    }
  }
}
