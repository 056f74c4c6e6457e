package dao;

import androidx.room.RoomDatabase;

/**
 * Clears every row of the table. The statement takes no parameters.
 */
final class ResourcePlayRecordDeleteAllQuery extends v1.e_2 {
    ResourcePlayRecordDeleteAllQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        return "DELETE FROM resource_play";
    }
}
