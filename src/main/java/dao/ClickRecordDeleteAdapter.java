/*
 * Turns a ClickRecord into a delete of the click_record row whose id matches; only the id is
 * bound.
 */
package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ClickRecord;

final class ClickRecordDeleteAdapter extends androidx.room.EntityDeletionOrUpdateAdapter {
    ClickRecordDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `click_record` WHERE `id` = ?";
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object item) {
        ClickRecord entity = (ClickRecord) item;
        // A null id binds SQL NULL. That matches no row, so the record is left in place and no
        // error is raised.
        if (entity.getId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entity.getId());
        }
    }
}
