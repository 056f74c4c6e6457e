package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ResourcePlayRecord;

/**
 * Deletes one row per record, chosen by id alone. Other fields are not read.
 */
final class ResourcePlayRecordDeleteAdapter extends v1.b_2 {
    ResourcePlayRecordDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        return "DELETE FROM `resource_play` WHERE `id` = ?";
    }

    @Override
    public final void d(z1.e_2 statement, Object item) {
        ResourcePlayRecord entity = (ResourcePlayRecord) item;
        // id = NULL is never true in SQL, so a record with a null id deletes no row.
        if (entity.getId() == null) {
            statement.v(1);
        } else {
            statement.p(1, entity.getId());
        }
    }
}
