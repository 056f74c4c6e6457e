package dao;

import androidx.room.RoomDatabase;

/**
 * Clears every row of the table. The statement takes no parameters.
 */
final class ProgramPlayRecordDeleteAllQuery extends v1.e_2 {
    ProgramPlayRecordDeleteAllQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        return "DELETE FROM program_play";
    }
}
