/*
 * Stores, finds and removes click records in the click_record table through Room. The constructor
 * builds an insert adapter and a delete adapter over one shared RoomDatabase. The two suspending
 * methods wrap those adapters in callables and pass them to CoroutinesRoom.execute, which runs
 * each batch in a transaction. The date lookup runs on the caller's thread, maps each row of the
 * result cursor to a ClickRecord and returns the list; queryByDate simply forwards to it.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ClickRecord;

import java.util.ArrayList;

public final class ClickRecordDaoImpl implements ClickRecordDao {
    /**
     * This is package-visible because the delete callable begins, marks and ends transactions on
     * this same database itself.
     */
    final RoomDatabase database;
    final androidx.room.EntityInsertionAdapter<ClickRecord> insertAdapter;
    /**
     * The delete callable reads this adapter straight from the DAO. It deletes by id only, running
     * one statement for each record in the batch.
     */
    final androidx.room.EntityDeletionOrUpdateAdapter<ClickRecord> deleteAdapter;

    public ClickRecordDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new ClickRecordInsertAdapter(roomDatabase);
        this.deleteAdapter = new ClickRecordDeleteAdapter(roomDatabase);
        new ClickRecordDeleteAllQuery(roomDatabase);
    }

    @Override
    public final Object insertAll(ArrayList records, kotlin.coroutines.Continuation continuation) {
        // The true flag asks Room to run the callable inside a transaction. The caller suspends
        // until the callable returns, and the continuation then resumes with its result.
        return androidx.room.CoroutinesRoom.execute(this.database, true,
                new InsertRecordsCallable(this.database, this.insertAdapter, records), continuation);
    }

    @Override
    public final ArrayList queryByDate(String playDate) {
        return getClickRecordsByPlayDate(playDate);
    }

    @Override
    public final Object deleteClickRecords(ArrayList clickRecords, kotlin.coroutines.Continuation continuation) {
        return androidx.room.CoroutinesRoom.execute(this.database, true, new DeleteClickRecordsCallable(this, clickRecords), continuation);
    }

    @Override
    public final ArrayList getClickRecordsByPlayDate(String playDate) {
        // The query comes from Room's pool with one argument slot. It must be released in the
        // finally block so the pooled object can be used again.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM click_record WHERE playDate = ?", 1);
        // A null date binds SQL NULL. In SQL, playDate = NULL is never true, so a null date
        // returns an empty list.
        if (playDate == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, playDate);
        }
        // This throws if the blocking read is made on a thread that is inside a suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = this.database.query(query);
        try {
            // Each column index is looked up by name once, before the loop. A missing column
            // throws here rather than reading the wrong field.
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int programIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "programId");
            int programNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "programName");
            int pageIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pageId");
            int pageNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pageName");
            int btnIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "btnId");
            int btnNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "btnName");
            int clickTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "clickTime");
            int playDateIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "playDate");
            // The list is sized to the row count, so it does not grow while it is filled; zero
            // rows give an empty list.
            ArrayList list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Arguments follow the same order as the index lookups above. Each cell is checked
                // with isNull first, so an SQL NULL becomes a Java null and not a string.
                list.add(new ClickRecord(!cursor.isNull(idIndex) ? cursor.getString(idIndex) : null, !cursor.isNull(programIdIndex) ? cursor.getString(programIdIndex) : null, !cursor.isNull(programNameIndex) ? cursor.getString(programNameIndex) : null, !cursor.isNull(pageIdIndex) ? cursor.getString(pageIdIndex) : null, !cursor.isNull(pageNameIndex) ? cursor.getString(pageNameIndex) : null, !cursor.isNull(btnIdIndex) ? cursor.getString(btnIdIndex) : null, !cursor.isNull(btnNameIndex) ? cursor.getString(btnNameIndex) : null, !cursor.isNull(clickTimeIndex) ? cursor.getString(clickTimeIndex) : null, !cursor.isNull(playDateIndex) ? cursor.getString(playDateIndex) : null));
            }
            return list;
        } finally {
            // Both calls run even if a column lookup throws, so neither the cursor nor the pooled
            // query is left open.
            cursor.close();
            query.release();
        }
    }
}
