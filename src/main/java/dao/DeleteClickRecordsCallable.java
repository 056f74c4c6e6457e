package dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// Deletes the given records inside a single transaction.
final class DeleteClickRecordsCallable implements Callable {
    final ClickRecordDaoImpl dao;
    final List records;

    /**
     * Keeps the caller's list itself, not a copy, so changes made before call() runs are seen.
     */
    DeleteClickRecordsCallable(ClickRecordDaoImpl dao, ArrayList records) {
        this.dao = dao;
        this.records = records;
    }

    @Override
    public final Object call() {
        this.dao.database.beginTransaction();
        try {
            // If this throws, setTransactionSuccessful is skipped and only endTransaction runs.
            this.dao.deleteAdapter.handleMultiple(records);
            this.dao.database.setTransactionSuccessful();
            return kotlin.Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
