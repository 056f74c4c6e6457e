/*
 * Holds a reusable Room statement that empties click_record, because its DELETE has no WHERE
 * clause.
 */
package dao;

import androidx.room.RoomDatabase;

final class ClickRecordDeleteAllQuery extends androidx.room.SharedSQLiteStatement {
    ClickRecordDeleteAllQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM click_record";
    }
}
