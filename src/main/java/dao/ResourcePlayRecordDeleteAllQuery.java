/*
 * Holds a reusable Room statement that deletes every resource_play row, because its DELETE has no
 * WHERE clause.
 */
package dao;

import androidx.room.RoomDatabase;

final class ResourcePlayRecordDeleteAllQuery extends androidx.room.SharedSQLiteStatement {
    ResourcePlayRecordDeleteAllQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM resource_play";
    }
}
