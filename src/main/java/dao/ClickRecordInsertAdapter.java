/*
 * Writes a ClickRecord as one new click_record row. The SQL names nine columns, and bind fills the
 * nine placeholders from the entity's getters in the same order.
 */
package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ClickRecord;

final class ClickRecordInsertAdapter extends androidx.room.EntityInsertionAdapter {
    ClickRecordInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // With OR ABORT, a constraint violation makes SQLite undo this statement and Room throw.
        // The row is neither skipped nor replaced.
        return "INSERT OR ABORT INTO `click_record` (`id`,`programId`,`programName`,`pageId`,`pageName`,`btnId`,`btnName`,`clickTime`,`playDate`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Placeholder numbers start at 1 and must match the column list: id is 1, btnName 7, clickTime
     * 8, playDate 9. If a column moves in one place but not the other, values land in the wrong
     * fields.
     */
    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object item) {
        ClickRecord entity = (ClickRecord) item;
        // Every field gets the same null check, because a null must be bound with bindNull and not
        // bindString. A null field is stored as SQL NULL.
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
        if (entity.getBtnId() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, entity.getBtnId());
        }
        if (entity.getBtnName() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, entity.getBtnName());
        }
        if (entity.getClickTime() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, entity.getClickTime());
        }
        // playDate goes in the last slot, 9. The date lookup in the DAO filters on exactly this
        // column.
        if (entity.getPlayDate() == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, entity.getPlayDate());
        }
    }
}
