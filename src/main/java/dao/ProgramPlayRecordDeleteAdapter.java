package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ProgramPlayRecord;

/**
 * Deletes one row per record, chosen by id alone. Other fields are ignored.
 */
final class ProgramPlayRecordDeleteAdapter extends v1.b_2 {
    ProgramPlayRecordDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        return "DELETE FROM `program_play` WHERE `id` = ?";
    }

    @Override
    public final void d(z1.e_2 statement, Object item) {
        ProgramPlayRecord entity = (ProgramPlayRecord) item;
        // id = NULL is never true in SQL, so a record with a null id deletes no row.
        if (entity.getId() == null) {
            statement.v(1);
        } else {
            statement.p(1, entity.getId());
        }
    }
}
