/*
 * Writes a ProgramPlayRecord as a new program_play row. The eight listed columns are filled in
 * order from the entity's getters.
 */
package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ProgramPlayRecord;

final class ProgramPlayRecordInsertAdapter extends androidx.room.EntityInsertionAdapter {
    ProgramPlayRecordInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint violation undo this statement and throw, instead of
        // replacing or skipping the row.
        return "INSERT OR ABORT INTO `program_play` (`id`,`programId`,`programName`,`pageId`,`pageName`,`len`,`beginTime`,`playDate`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object item) {
        ProgramPlayRecord entity = (ProgramPlayRecord) item;
        // String fields are checked for null so that absent values are stored as SQL NULL.
        if (entity.getId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entity.getId());
        }
        if (entity.getProgramId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.getProgramId());
        }
        if (entity.getProgramName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.getProgramName());
        }
        if (entity.getPageId() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.getPageId());
        }
        if (entity.getPageName() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, entity.getPageName());
        }
        // len is an int widened to long for bindLong, so it is always bound as a number and never
        // as NULL.
        statement.bindLong(6, entity.getLen());
        if (entity.getBeginTime() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, entity.getBeginTime());
        }
        if (entity.getPlayDate() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, entity.getPlayDate());
        }
    }
}
