package dao;

import androidx.room.RoomDatabase;

/**
 * Clears every row of the table. The statement takes no parameters.
 */
final class ClickRecordDeleteAllQuery extends v1.e_2 {
    ClickRecordDeleteAllQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        return "DELETE FROM click_record";
    }
}
