/*
 * Builds a delete of the resource_play row with the matching id from a ResourcePlayRecord; only
 * the id is bound.
 */
package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ResourcePlayRecord;

final class ResourcePlayRecordDeleteAdapter extends androidx.room.EntityDeletionOrUpdateAdapter {
    ResourcePlayRecordDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `resource_play` WHERE `id` = ?";
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object item) {
        ResourcePlayRecord entity = (ResourcePlayRecord) item;
        // A null id binds SQL NULL. That matches no row, so the record survives without any error.
        if (entity.getId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entity.getId());
        }
    }
}
