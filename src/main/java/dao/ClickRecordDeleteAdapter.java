package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ClickRecord;

/**
 * Deletes one row per record, chosen by id alone. The other fields are never read.
 */
final class ClickRecordDeleteAdapter extends v1.b_2 {
    ClickRecordDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        return "DELETE FROM `click_record` WHERE `id` = ?";
    }

    @Override
    public final void d(z1.e_2 statement, Object item) {
        ClickRecord entity = (ClickRecord) item;
        // id = NULL is never true in SQL, so a record without an id deletes nothing.
        if (entity.getId() == null) {
            statement.v(1);
        } else {
            statement.p(1, entity.getId());
        }
    }
}
