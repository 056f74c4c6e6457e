/*
 * Builds a delete of the program_play row with the matching id from a ProgramPlayRecord; no other
 * field is bound.
 */
package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ProgramPlayRecord;

final class ProgramPlayRecordDeleteAdapter extends androidx.room.EntityDeletionOrUpdateAdapter {
    ProgramPlayRecordDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `program_play` WHERE `id` = ?";
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object item) {
        ProgramPlayRecord entity = (ProgramPlayRecord) item;
        // A null id binds SQL NULL, which matches no row, so nothing is deleted for that record.
        if (entity.getId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entity.getId());
        }
    }
}
