package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ResourcePlayRecord;

/**
 * Binds one ResourcePlayRecord into a fourteen-column INSERT. Index n is the n-th column named in
 * the SQL, e.g. 5 is type, 8 is programId and 14 is playDate. Columns and placeholders must stay
 * the same count.
 */
final class ResourcePlayRecordInsertAdapter extends v1.c_2 {
    ResourcePlayRecordInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // OR ABORT means a row breaking a table constraint fails with an error. It is neither
        // skipped nor replaced.
        return "INSERT OR ABORT INTO `resource_play` (`id`,`fileId`,`fileName`,`url`,`type`,`len`,`beginTime`,`programId`,`programName`,`pageId`,`pageName`,`elementId`,`elementName`,`playDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void d(z1.e_2 statement, Object item) {
        ResourcePlayRecord entity = (ResourcePlayRecord) item;
        // String fields may be null and then take the other binding call.
        if (entity.getId() == null) {
            statement.v(1);
        } else {
            statement.p(1, entity.getId());
        }
        if (entity.getFileId() == null) {
            statement.v(2);
        } else {
            statement.p(2, entity.getFileId());
        }
        if (entity.getFileName() == null) {
            statement.v(3);
        } else {
            statement.p(3, entity.getFileName());
        }
        if (entity.getUrl() == null) {
            statement.v(4);
        } else {
            statement.p(4, entity.getUrl());
        }
        // type and len are bound directly with no null branch, unlike the string fields.
        statement.K(5, entity.getType());
        statement.K(6, entity.getLen());
        if (entity.getBeginTime() == null) {
            statement.v(7);
        } else {
            statement.p(7, entity.getBeginTime());
        }
        if (entity.getProgramId() == null) {
            statement.v(8);
        } else {
            statement.p(8, entity.getProgramId());
        }
        if (entity.getProgramName() == null) {
            statement.v(9);
        } else {
            statement.p(9, entity.getProgramName());
        }
        if (entity.getPageId() == null) {
            statement.v(10);
        } else {
            statement.p(10, entity.getPageId());
        }
        if (entity.getPageName() == null) {
            statement.v(11);
        } else {
            statement.p(11, entity.getPageName());
        }
        if (entity.getElementId() == null) {
            statement.v(12);
        } else {
            statement.p(12, entity.getElementId());
        }
        if (entity.getElementName() == null) {
            statement.v(13);
        } else {
            statement.p(13, entity.getElementName());
        }
        if (entity.getPlayDate() == null) {
            statement.v(14);
        } else {
            statement.p(14, entity.getPlayDate());
        }
    }
}
