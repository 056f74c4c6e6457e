/*
 * Holds a reusable Room statement that removes every row from program_play, since its DELETE has
 * no WHERE clause.
 */
package dao;

import androidx.room.RoomDatabase;

final class ProgramPlayRecordDeleteAllQuery extends androidx.room.SharedSQLiteStatement {
    ProgramPlayRecordDeleteAllQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM program_play";
    }
}
