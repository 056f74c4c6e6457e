/*
 * Concrete database for four record tables: program_play, click_record, resource_record and
 * resource_play, each served by one DAO built on first use. createOpenHelper wires in a delegate
 * that creates, drops and checks these tables and forwards lifecycle events to registered
 * callbacks. clearAllTables and the invalidation tracker use the same four names. The CREATE
 * statements, the validation maps, the identity hash and the table lists must change together.
 */
package com.obreria.h5player.sqlite;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.ClickRecordDao;
import dao.ClickRecordDaoImpl;
import dao.ProgramPlayRecordDao;
import dao.ProgramPlayRecordDaoImpl;
import dao.ResourcePlayRecordDao;
import dao.ResourcePlayRecordDaoImpl;
import dao.ResourceRecordDao;
import dao.ResourceRecordDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile lets the unlocked null check in each accessor see a fully built DAO that another
     * thread published.
     */
    private volatile ProgramPlayRecordDaoImpl programPlayDao;
    private volatile ClickRecordDaoImpl clickRecordDao;
    private volatile ResourceRecordDaoImpl resourceRecordDao;
    private volatile ResourcePlayRecordDaoImpl resourcePlayDao;

    /**
     * Double-checked locking: once the DAO exists, the fast path skips the lock, and the recheck
     * inside synchronized(this) stops two racing threads from each building one. The other three
     * accessors follow the same pattern.
     */
    @Override
    public final ClickRecordDao clickRecordDao() {
        if (clickRecordDao != null) {
            return clickRecordDao;
        }
        synchronized (this) {
            if (clickRecordDao == null) {
                clickRecordDao = new ClickRecordDaoImpl(this);
            }
            return clickRecordDao;
        }
    }

    @Override
    public final ProgramPlayRecordDao programPlayRecordDao() {
        if (programPlayDao != null) {
            return programPlayDao;
        }
        synchronized (this) {
            if (programPlayDao == null) {
                programPlayDao = new ProgramPlayRecordDaoImpl(this);
            }
            return programPlayDao;
        }
    }

    @Override
    public final ResourcePlayRecordDao resourcePlayRecordDao() {
        if (resourcePlayDao != null) {
            return resourcePlayDao;
        }
        synchronized (this) {
            if (resourcePlayDao == null) {
                resourcePlayDao = new ResourcePlayRecordDaoImpl(this);
            }
            return resourcePlayDao;
        }
    }

    @Override
    public final ResourceRecordDao resourceRecordDao() {
        if (resourceRecordDao != null) {
            return resourceRecordDao;
        }
        synchronized (this) {
            if (resourceRecordDao == null) {
                resourceRecordDao = new ResourceRecordDaoImpl(this);
            }
            return resourceRecordDao;
        }
    }

    @Override
    public final void clearAllTables() {
        // All deletes share one transaction. If any execSQL throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every table back, so the tables are never left half
        // cleared.
        beginTransaction();
        try {
            // This list must name the same tables as createAllTables, because a table missing here
            // keeps its rows.
            for (String table : new String[]{"program_play", "click_record", "resource_record", "resource_play"}) {
                getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    protected final androidx.room.InvalidationTracker createInvalidationTracker() {
        // The empty maps mean there are no shadow tables and no views. The tracker watches exactly
        // the four named tables, so any observer must name one of them.
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTablesMap = new HashMap(0);
        return new androidx.room.InvalidationTracker(this, shadowTablesMap, viewTablesMap, "program_play", "click_record", "resource_record", "resource_play");
    }

    @Override
    protected final androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // The 1 is the schema version. The two strings after the delegate are the identity hash
        // and a legacy hash, and on open a stored hash equal to either one is accepted.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Every column is NOT NULL and id is a TEXT primary key, so each insert needs a
                // unique, non-null id and a value in every field. These definitions must match the
                // maps in onValidateSchema column for column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `program_play` (`id` TEXT NOT NULL, `programId` TEXT NOT NULL, `programName` TEXT NOT NULL, `pageId` TEXT NOT NULL, `pageName` TEXT NOT NULL, `len` INTEGER NOT NULL, `beginTime` TEXT NOT NULL, `playDate` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `click_record` (`id` TEXT NOT NULL, `programId` TEXT NOT NULL, `programName` TEXT NOT NULL, `pageId` TEXT NOT NULL, `pageName` TEXT NOT NULL, `btnId` TEXT NOT NULL, `btnName` TEXT NOT NULL, `clickTime` TEXT NOT NULL, `playDate` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // resource_record and resource_play share the same fourteen-column layout.
                db.execSQL("CREATE TABLE IF NOT EXISTS `resource_record` (`id` TEXT NOT NULL, `fileId` TEXT NOT NULL, `fileName` TEXT NOT NULL, `url` TEXT NOT NULL, `type` INTEGER NOT NULL, `len` INTEGER NOT NULL, `beginTime` TEXT NOT NULL, `programId` TEXT NOT NULL, `programName` TEXT NOT NULL, `pageId` TEXT NOT NULL, `pageName` TEXT NOT NULL, `elementId` TEXT NOT NULL, `elementName` TEXT NOT NULL, `playDate` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `resource_play` (`id` TEXT NOT NULL, `fileId` TEXT NOT NULL, `fileName` TEXT NOT NULL, `url` TEXT NOT NULL, `type` INTEGER NOT NULL, `len` INTEGER NOT NULL, `beginTime` TEXT NOT NULL, `programId` TEXT NOT NULL, `programName` TEXT NOT NULL, `pageId` TEXT NOT NULL, `pageName` TEXT NOT NULL, `elementId` TEXT NOT NULL, `elementName` TEXT NOT NULL, `playDate` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // The master table holds one row under a fixed id. Its identity_hash is the first
                // string passed to RoomOpenHelper, and later opens compare the stored value
                // against it.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '23407d4bff38b11db3605fef50f2d697')");
            }

            @Override
            public final void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // The tables are dropped first, and only then does each registered callback hear
                // onDestructiveMigration. The null check covers a database built without
                // callbacks.
                db.execSQL("DROP TABLE IF EXISTS `program_play`");
                db.execSQL("DROP TABLE IF EXISTS `click_record`");
                db.execSQL("DROP TABLE IF EXISTS `resource_record`");
                db.execSQL("DROP TABLE IF EXISTS `resource_play`");
                int size;
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public final void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                int size;
                // Runs after createAllTables on a new file and passes the event on to each
                // callback's onCreate.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public final void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // mDatabase is set before the tracker is set up and before callbacks run, so both
                // see the open database instead of a null field.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                int size;
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public final void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            }

            @Override
            public final void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Runs before any migration step and drops full-text-search sync triggers from the
                // database.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
            }

            // 校验现有表结构与实体定义是否一致
            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Expected program_play layout, with one Column per CREATE column. The arguments
                // are name, SQL type, not-null flag, primary key position (1 only for id), default
                // value (none) and origin. The map variable is reassigned for each later table.
                HashMap hashMap = new HashMap(8);
                hashMap.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap.put("programId", new androidx.room.util.TableInfo.Column("programId", "TEXT", true, 0, null, 1));
                hashMap.put("programName", new androidx.room.util.TableInfo.Column("programName", "TEXT", true, 0, null, 1));
                hashMap.put("pageId", new androidx.room.util.TableInfo.Column("pageId", "TEXT", true, 0, null, 1));
                hashMap.put("pageName", new androidx.room.util.TableInfo.Column("pageName", "TEXT", true, 0, null, 1));
                hashMap.put("len", new androidx.room.util.TableInfo.Column("len", "INTEGER", true, 0, null, 1));
                hashMap.put("beginTime", new androidx.room.util.TableInfo.Column("beginTime", "TEXT", true, 0, null, 1));
                hashMap.put("playDate", new androidx.room.util.TableInfo.Column("playDate", "TEXT", true, 0, null, 1));
                // The two empty sets declare no foreign keys and no indices, so an index added to
                // the file by hand makes the comparison fail.
                androidx.room.util.TableInfo programPlayExpected = new androidx.room.util.TableInfo("program_play", hashMap, new HashSet(0), new HashSet(0));
                // TableInfo.read loads the live table's layout from the database, and equals
                // compares it with the expected one.
                androidx.room.util.TableInfo programPlayFound = androidx.room.util.TableInfo.read(db, "program_play");
                // The first mismatch returns false at once, with both layouts in the message, and
                // the remaining tables are not checked.
                if (!programPlayExpected.equals(programPlayFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "program_play(com.obreria.h5player.models.ProgramPlayRecord).\n Expected:\n" + programPlayExpected + "\n Found:\n" + programPlayFound);
                }
                // Each map's capacity follows its column count: 8 for program_play, 9 for
                // click_record and 14 for each resource table.
                hashMap = new HashMap(9);
                hashMap.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap.put("programId", new androidx.room.util.TableInfo.Column("programId", "TEXT", true, 0, null, 1));
                hashMap.put("programName", new androidx.room.util.TableInfo.Column("programName", "TEXT", true, 0, null, 1));
                hashMap.put("pageId", new androidx.room.util.TableInfo.Column("pageId", "TEXT", true, 0, null, 1));
                hashMap.put("pageName", new androidx.room.util.TableInfo.Column("pageName", "TEXT", true, 0, null, 1));
                hashMap.put("btnId", new androidx.room.util.TableInfo.Column("btnId", "TEXT", true, 0, null, 1));
                hashMap.put("btnName", new androidx.room.util.TableInfo.Column("btnName", "TEXT", true, 0, null, 1));
                hashMap.put("clickTime", new androidx.room.util.TableInfo.Column("clickTime", "TEXT", true, 0, null, 1));
                hashMap.put("playDate", new androidx.room.util.TableInfo.Column("playDate", "TEXT", true, 0, null, 1));
                androidx.room.util.TableInfo clickRecordExpected = new androidx.room.util.TableInfo("click_record", hashMap, new HashSet(0), new HashSet(0));
                androidx.room.util.TableInfo clickRecordFound = androidx.room.util.TableInfo.read(db, "click_record");
                if (!clickRecordExpected.equals(clickRecordFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "click_record(com.obreria.h5player.models.ClickRecord).\n Expected:\n" + clickRecordExpected + "\n Found:\n" + clickRecordFound);
                }
                hashMap = new HashMap(14);
                hashMap.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap.put("fileId", new androidx.room.util.TableInfo.Column("fileId", "TEXT", true, 0, null, 1));
                hashMap.put("fileName", new androidx.room.util.TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
                hashMap.put("url", new androidx.room.util.TableInfo.Column("url", "TEXT", true, 0, null, 1));
                hashMap.put("type", new androidx.room.util.TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap.put("len", new androidx.room.util.TableInfo.Column("len", "INTEGER", true, 0, null, 1));
                hashMap.put("beginTime", new androidx.room.util.TableInfo.Column("beginTime", "TEXT", true, 0, null, 1));
                hashMap.put("programId", new androidx.room.util.TableInfo.Column("programId", "TEXT", true, 0, null, 1));
                hashMap.put("programName", new androidx.room.util.TableInfo.Column("programName", "TEXT", true, 0, null, 1));
                hashMap.put("pageId", new androidx.room.util.TableInfo.Column("pageId", "TEXT", true, 0, null, 1));
                hashMap.put("pageName", new androidx.room.util.TableInfo.Column("pageName", "TEXT", true, 0, null, 1));
                hashMap.put("elementId", new androidx.room.util.TableInfo.Column("elementId", "TEXT", true, 0, null, 1));
                hashMap.put("elementName", new androidx.room.util.TableInfo.Column("elementName", "TEXT", true, 0, null, 1));
                hashMap.put("playDate", new androidx.room.util.TableInfo.Column("playDate", "TEXT", true, 0, null, 1));
                androidx.room.util.TableInfo resourceRecordExpected = new androidx.room.util.TableInfo("resource_record", hashMap, new HashSet(0), new HashSet(0));
                androidx.room.util.TableInfo resourceRecordFound = androidx.room.util.TableInfo.read(db, "resource_record");
                if (!resourceRecordExpected.equals(resourceRecordFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "resource_record(com.obreria.h5player.models.ResourceRecord).\n Expected:\n" + resourceRecordExpected + "\n Found:\n" + resourceRecordFound);
                }
                hashMap = new HashMap(14);
                hashMap.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap.put("fileId", new androidx.room.util.TableInfo.Column("fileId", "TEXT", true, 0, null, 1));
                hashMap.put("fileName", new androidx.room.util.TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
                hashMap.put("url", new androidx.room.util.TableInfo.Column("url", "TEXT", true, 0, null, 1));
                hashMap.put("type", new androidx.room.util.TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap.put("len", new androidx.room.util.TableInfo.Column("len", "INTEGER", true, 0, null, 1));
                hashMap.put("beginTime", new androidx.room.util.TableInfo.Column("beginTime", "TEXT", true, 0, null, 1));
                hashMap.put("programId", new androidx.room.util.TableInfo.Column("programId", "TEXT", true, 0, null, 1));
                hashMap.put("programName", new androidx.room.util.TableInfo.Column("programName", "TEXT", true, 0, null, 1));
                hashMap.put("pageId", new androidx.room.util.TableInfo.Column("pageId", "TEXT", true, 0, null, 1));
                hashMap.put("pageName", new androidx.room.util.TableInfo.Column("pageName", "TEXT", true, 0, null, 1));
                hashMap.put("elementId", new androidx.room.util.TableInfo.Column("elementId", "TEXT", true, 0, null, 1));
                hashMap.put("elementName", new androidx.room.util.TableInfo.Column("elementName", "TEXT", true, 0, null, 1));
                hashMap.put("playDate", new androidx.room.util.TableInfo.Column("playDate", "TEXT", true, 0, null, 1));
                androidx.room.util.TableInfo resourcePlayExpected = new androidx.room.util.TableInfo("resource_play", hashMap, new HashSet(0), new HashSet(0));
                androidx.room.util.TableInfo resourcePlayFound = androidx.room.util.TableInfo.read(db, "resource_play");
                if (!resourcePlayExpected.equals(resourcePlayFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "resource_play(com.obreria.h5player.models.ResourcePlayRecord).\n Expected:\n" + resourcePlayExpected + "\n Found:\n" + resourcePlayFound);
                }
                // Reached only when all four tables match their expected layouts.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "23407d4bff38b11db3605fef50f2d697", "9a772c63f9abced5267610e26febfec9");
        // The outer SQLite helper takes the database name from configuration and openHelper as its
        // callback, so every create, upgrade and open event passes through the delegate above. The
        // factory chosen in configuration builds the actual helper.
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder builder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecs) {
        // No automatic migrations: the empty Migration array becomes an empty list.
        return Arrays.asList(new androidx.room.migration.Migration[0]);
    }

    @Override
    public final Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration spec classes are required.
        return new HashSet();
    }

    @Override
    protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each of the four DAOs maps to an empty list, so none of them needs a type converter.
        HashMap hashMap = new HashMap();
        hashMap.put(ProgramPlayRecordDao.class, Collections.emptyList());
        hashMap.put(ClickRecordDao.class, Collections.emptyList());
        hashMap.put(ResourceRecordDao.class, Collections.emptyList());
        hashMap.put(ResourcePlayRecordDao.class, Collections.emptyList());
        return hashMap;
    }
}
