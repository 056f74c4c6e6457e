/*
 * Room compiles the SQL from createQuery and calls bind with each ResourceRecord to be inserted,
 * filling every placeholder before the statement runs.
 */
package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ResourceRecord;

/**
 * Binds one ResourceRecord into a fourteen-column INSERT. Index n is the n-th column named in
 * the SQL, e.g. 5 is type, 8 is programId and 14 is playDate. Columns and placeholders must stay
 * the same count.
 */
final class ResourceRecordInsertAdapter extends androidx.room.EntityInsertionAdapter {
    ResourceRecordInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // With OR ABORT, a row that breaks a table constraint fails the insert with an error
        // instead of replacing or skipping the existing row.
        return "INSERT OR ABORT INTO `resource_record` (`id`,`fileId`,`fileName`,`url`,`type`,`len`,`beginTime`,`programId`,`programName`,`pageId`,`pageName`,`elementId`,`elementName`,`playDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object item) {
        // Any item that is not a ResourceRecord throws ClassCastException here.
        ResourceRecord entity = (ResourceRecord) item;
        // Each nullable string is bound as NULL or as its text; e.g. a record whose id is null but
        // whose fileId is "42" binds NULL at 1 and "42" at 2.
        if (entity.getId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entity.getId());
        }
        if (entity.getFileId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.getFileId());
        }
        if (entity.getFileName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.getFileName());
        }
        if (entity.getUrl() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.getUrl());
        }
        // type and len are ints widened to long, so they are never null, and a 0 is stored as 0.
        statement.bindLong(5, entity.getType());
        statement.bindLong(6, entity.getLen());
        if (entity.getBeginTime() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, entity.getBeginTime());
        }
        if (entity.getProgramId() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, entity.getProgramId());
        }
        if (entity.getProgramName() == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, entity.getProgramName());
        }
        if (entity.getPageId() == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, entity.getPageId());
        }
        if (entity.getPageName() == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, entity.getPageName());
        }
        if (entity.getElementId() == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, entity.getElementId());
        }
        if (entity.getElementName() == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, entity.getElementName());
        }
        // playDate at 14 is the value that queryByDate matches, so a null here leaves the row
        // unreachable by that query.
        if (entity.getPlayDate() == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, entity.getPlayDate());
        }
    }
}
