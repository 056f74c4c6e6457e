/*
 * Task that inserts a record list through an EntityInsertionAdapter inside one database
 * transaction and returns Unit for a coroutine caller.
 */
package dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import java.util.List;
import java.util.concurrent.Callable;

// Inserts the given records inside a single transaction.
final class InsertRecordsCallable implements Callable {
    final RoomDatabase database;
    final EntityInsertionAdapter adapter;
    final List records;

    InsertRecordsCallable(RoomDatabase database, EntityInsertionAdapter adapter, List records) {
        this.database = database;
        this.adapter = adapter;
        this.records = records;
    }

    @Override
    public final Object call() {
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction in finally
        // rolls back the whole batch and none of the records are kept.
        this.database.beginTransaction();
        try {
            this.adapter.insert(records);
            this.database.setTransactionSuccessful();
            return kotlin.Unit.INSTANCE;
        } finally {
            this.database.endTransaction();
        }
    }
}
