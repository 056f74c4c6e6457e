package com.obreria.h5player.sqlite;

import androidx.room.RoomDatabase;
import androidx.room.i_2;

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
    private volatile ProgramPlayRecordDaoImpl programPlayDao;
    private volatile ClickRecordDaoImpl clickRecordDao;
    private volatile ResourceRecordDaoImpl resourceRecordDao;
    private volatile ResourcePlayRecordDaoImpl resourcePlayDao;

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
    protected final androidx.room.g_2 e() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTablesMap = new HashMap(0);
        return new androidx.room.g_2(this, shadowTablesMap, viewTablesMap, "program_play", "click_record", "resource_record", "resource_play");
    }

    @Override
    protected final z1.b_2 f(androidx.room.c_2 configuration) {
        i_2 openHelper = new i_2(configuration, new i_2.a_2(1) {
            @Override
            public final void a(z1.a_2 db) {
                db.n("CREATE TABLE IF NOT EXISTS `program_play` (`id` TEXT NOT NULL, `programId` TEXT NOT NULL, `programName` TEXT NOT NULL, `pageId` TEXT NOT NULL, `pageName` TEXT NOT NULL, `len` INTEGER NOT NULL, `beginTime` TEXT NOT NULL, `playDate` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.n("CREATE TABLE IF NOT EXISTS `click_record` (`id` TEXT NOT NULL, `programId` TEXT NOT NULL, `programName` TEXT NOT NULL, `pageId` TEXT NOT NULL, `pageName` TEXT NOT NULL, `btnId` TEXT NOT NULL, `btnName` TEXT NOT NULL, `clickTime` TEXT NOT NULL, `playDate` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.n("CREATE TABLE IF NOT EXISTS `resource_record` (`id` TEXT NOT NULL, `fileId` TEXT NOT NULL, `fileName` TEXT NOT NULL, `url` TEXT NOT NULL, `type` INTEGER NOT NULL, `len` INTEGER NOT NULL, `beginTime` TEXT NOT NULL, `programId` TEXT NOT NULL, `programName` TEXT NOT NULL, `pageId` TEXT NOT NULL, `pageName` TEXT NOT NULL, `elementId` TEXT NOT NULL, `elementName` TEXT NOT NULL, `playDate` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.n("CREATE TABLE IF NOT EXISTS `resource_play` (`id` TEXT NOT NULL, `fileId` TEXT NOT NULL, `fileName` TEXT NOT NULL, `url` TEXT NOT NULL, `type` INTEGER NOT NULL, `len` INTEGER NOT NULL, `beginTime` TEXT NOT NULL, `programId` TEXT NOT NULL, `programName` TEXT NOT NULL, `pageId` TEXT NOT NULL, `pageName` TEXT NOT NULL, `elementId` TEXT NOT NULL, `elementName` TEXT NOT NULL, `playDate` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '23407d4bff38b11db3605fef50f2d697')");
            }

            @Override
            public final void b(z1.a_2 db) {
                db.n("DROP TABLE IF EXISTS `program_play`");
                db.n("DROP TABLE IF EXISTS `click_record`");
                db.n("DROP TABLE IF EXISTS `resource_record`");
                db.n("DROP TABLE IF EXISTS `resource_play`");
                int size;
                if (AppDatabase_Impl.this.g != null) {
                    size = AppDatabase_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.b_2) AppDatabase_Impl.this.g.get(i)).getClass();
                    }
                }
            }

            @Override
            protected final void c(z1.a_2 db) {
                int size;
                if (AppDatabase_Impl.this.g != null) {
                    size = AppDatabase_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.b_2) AppDatabase_Impl.this.g.get(i)).a(db);
                    }
                }
            }

            @Override
            public final void d(z1.a_2 db) {
                AppDatabase_Impl.this.a = db;
                AppDatabase_Impl.this.s(db);
                int size;
                if (AppDatabase_Impl.this.g != null) {
                    size = AppDatabase_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.b_2) AppDatabase_Impl.this.g.get(i)).b(db);
                    }
                }
            }

            @Override
            public final void e() {
            }

            @Override
            public final void f(z1.a_2 db) {
                x1.c_2.a(db);
            }

            // 校验现有表结构与实体定义是否一致
            @Override
            protected final i_2.b_2 g(z1.a_2 db) {
                HashMap hashMap = new HashMap(8);
                hashMap.put("id", new x1.d_2.a_2("id", "TEXT", true, 1, null, 1));
                hashMap.put("programId", new x1.d_2.a_2("programId", "TEXT", true, 0, null, 1));
                hashMap.put("programName", new x1.d_2.a_2("programName", "TEXT", true, 0, null, 1));
                hashMap.put("pageId", new x1.d_2.a_2("pageId", "TEXT", true, 0, null, 1));
                hashMap.put("pageName", new x1.d_2.a_2("pageName", "TEXT", true, 0, null, 1));
                hashMap.put("len", new x1.d_2.a_2("len", "INTEGER", true, 0, null, 1));
                hashMap.put("beginTime", new x1.d_2.a_2("beginTime", "TEXT", true, 0, null, 1));
                hashMap.put("playDate", new x1.d_2.a_2("playDate", "TEXT", true, 0, null, 1));
                x1.d_2 programPlayExpected = new x1.d_2("program_play", hashMap, new HashSet(0), new HashSet(0));
                x1.d_2 programPlayFound = x1.d_2.a(db, "program_play");
                if (!programPlayExpected.equals(programPlayFound)) {
                    return new i_2.b_2(false, "program_play(com.obreria.h5player.models.ProgramPlayRecord).\n Expected:\n" + programPlayExpected + "\n Found:\n" + programPlayFound);
                }
                hashMap = new HashMap(9);
                hashMap.put("id", new x1.d_2.a_2("id", "TEXT", true, 1, null, 1));
                hashMap.put("programId", new x1.d_2.a_2("programId", "TEXT", true, 0, null, 1));
                hashMap.put("programName", new x1.d_2.a_2("programName", "TEXT", true, 0, null, 1));
                hashMap.put("pageId", new x1.d_2.a_2("pageId", "TEXT", true, 0, null, 1));
                hashMap.put("pageName", new x1.d_2.a_2("pageName", "TEXT", true, 0, null, 1));
                hashMap.put("btnId", new x1.d_2.a_2("btnId", "TEXT", true, 0, null, 1));
                hashMap.put("btnName", new x1.d_2.a_2("btnName", "TEXT", true, 0, null, 1));
                hashMap.put("clickTime", new x1.d_2.a_2("clickTime", "TEXT", true, 0, null, 1));
                hashMap.put("playDate", new x1.d_2.a_2("playDate", "TEXT", true, 0, null, 1));
                x1.d_2 clickRecordExpected = new x1.d_2("click_record", hashMap, new HashSet(0), new HashSet(0));
                x1.d_2 clickRecordFound = x1.d_2.a(db, "click_record");
                if (!clickRecordExpected.equals(clickRecordFound)) {
                    return new i_2.b_2(false, "click_record(com.obreria.h5player.models.ClickRecord).\n Expected:\n" + clickRecordExpected + "\n Found:\n" + clickRecordFound);
                }
                hashMap = new HashMap(14);
                hashMap.put("id", new x1.d_2.a_2("id", "TEXT", true, 1, null, 1));
                hashMap.put("fileId", new x1.d_2.a_2("fileId", "TEXT", true, 0, null, 1));
                hashMap.put("fileName", new x1.d_2.a_2("fileName", "TEXT", true, 0, null, 1));
                hashMap.put("url", new x1.d_2.a_2("url", "TEXT", true, 0, null, 1));
                hashMap.put("type", new x1.d_2.a_2("type", "INTEGER", true, 0, null, 1));
                hashMap.put("len", new x1.d_2.a_2("len", "INTEGER", true, 0, null, 1));
                hashMap.put("beginTime", new x1.d_2.a_2("beginTime", "TEXT", true, 0, null, 1));
                hashMap.put("programId", new x1.d_2.a_2("programId", "TEXT", true, 0, null, 1));
                hashMap.put("programName", new x1.d_2.a_2("programName", "TEXT", true, 0, null, 1));
                hashMap.put("pageId", new x1.d_2.a_2("pageId", "TEXT", true, 0, null, 1));
                hashMap.put("pageName", new x1.d_2.a_2("pageName", "TEXT", true, 0, null, 1));
                hashMap.put("elementId", new x1.d_2.a_2("elementId", "TEXT", true, 0, null, 1));
                hashMap.put("elementName", new x1.d_2.a_2("elementName", "TEXT", true, 0, null, 1));
                hashMap.put("playDate", new x1.d_2.a_2("playDate", "TEXT", true, 0, null, 1));
                x1.d_2 resourceRecordExpected = new x1.d_2("resource_record", hashMap, new HashSet(0), new HashSet(0));
                x1.d_2 resourceRecordFound = x1.d_2.a(db, "resource_record");
                if (!resourceRecordExpected.equals(resourceRecordFound)) {
                    return new i_2.b_2(false, "resource_record(com.obreria.h5player.models.ResourceRecord).\n Expected:\n" + resourceRecordExpected + "\n Found:\n" + resourceRecordFound);
                }
                hashMap = new HashMap(14);
                hashMap.put("id", new x1.d_2.a_2("id", "TEXT", true, 1, null, 1));
                hashMap.put("fileId", new x1.d_2.a_2("fileId", "TEXT", true, 0, null, 1));
                hashMap.put("fileName", new x1.d_2.a_2("fileName", "TEXT", true, 0, null, 1));
                hashMap.put("url", new x1.d_2.a_2("url", "TEXT", true, 0, null, 1));
                hashMap.put("type", new x1.d_2.a_2("type", "INTEGER", true, 0, null, 1));
                hashMap.put("len", new x1.d_2.a_2("len", "INTEGER", true, 0, null, 1));
                hashMap.put("beginTime", new x1.d_2.a_2("beginTime", "TEXT", true, 0, null, 1));
                hashMap.put("programId", new x1.d_2.a_2("programId", "TEXT", true, 0, null, 1));
                hashMap.put("programName", new x1.d_2.a_2("programName", "TEXT", true, 0, null, 1));
                hashMap.put("pageId", new x1.d_2.a_2("pageId", "TEXT", true, 0, null, 1));
                hashMap.put("pageName", new x1.d_2.a_2("pageName", "TEXT", true, 0, null, 1));
                hashMap.put("elementId", new x1.d_2.a_2("elementId", "TEXT", true, 0, null, 1));
                hashMap.put("elementName", new x1.d_2.a_2("elementName", "TEXT", true, 0, null, 1));
                hashMap.put("playDate", new x1.d_2.a_2("playDate", "TEXT", true, 0, null, 1));
                x1.d_2 resourcePlayExpected = new x1.d_2("resource_play", hashMap, new HashSet(0), new HashSet(0));
                x1.d_2 resourcePlayFound = x1.d_2.a(db, "resource_play");
                if (!resourcePlayExpected.equals(resourcePlayFound)) {
                    return new i_2.b_2(false, "resource_play(com.obreria.h5player.models.ResourcePlayRecord).\n Expected:\n" + resourcePlayExpected + "\n Found:\n" + resourcePlayFound);
                }
                return new i_2.b_2(true, null);
            }
        }, "23407d4bff38b11db3605fef50f2d697", "9a772c63f9abced5267610e26febfec9");
        z1.b_2.b_3.a_2 builder = z1.b_2.b_3.a(configuration.b);
        builder.c(configuration.c);
        builder.b(openHelper);
        return configuration.a.a(builder.a());
    }

    @Override
    public final List h() {
        return Arrays.asList(new w1.b_2[0]);
    }

    @Override
    public final Set<Class<? extends w1.a_2>> m() {
        return new HashSet();
    }

    @Override
    protected final Map<Class<?>, List<Class<?>>> n() {
        HashMap hashMap = new HashMap();
        hashMap.put(ProgramPlayRecordDao.class, Collections.emptyList());
        hashMap.put(ClickRecordDao.class, Collections.emptyList());
        hashMap.put(ResourceRecordDao.class, Collections.emptyList());
        hashMap.put(ResourcePlayRecordDao.class, Collections.emptyList());
        return hashMap;
    }
}
