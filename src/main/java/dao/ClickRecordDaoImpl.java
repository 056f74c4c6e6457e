package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ClickRecord;

import java.util.ArrayList;

/**
 * Reads click_record rows by play date and deletes them by id. Every column maps to a nullable
 * string field of ClickRecord.
 */
public final class ClickRecordDaoImpl implements ClickRecordDao {
    final RoomDatabase database;
    final androidx.room.EntityInsertionAdapter<ClickRecord> insertAdapter;
    final androidx.room.EntityDeletionOrUpdateAdapter<ClickRecord> deleteAdapter;

    public ClickRecordDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new ClickRecordInsertAdapter(roomDatabase);
        this.deleteAdapter = new ClickRecordDeleteAdapter(roomDatabase);
        new ClickRecordDeleteAllQuery(roomDatabase);
    }

    @Override
    public final Object insertAll(ArrayList records, kotlin.coroutines.Continuation continuation) {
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
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM click_record WHERE playDate = ?", 1);
        // SQL compares with =, so a null playDate binds NULL and matches no row, giving an empty
        // list. Non-null dates must match the stored text exactly.
        if (playDate == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, playDate);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = this.database.query(query);
        try {
            // Columns are found by name, so the column order that SELECT * returns does not
            // matter.
            int columnIndexOrThrow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "programId");
            int columnIndexOrThrow3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "programName");
            int columnIndexOrThrow4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pageId");
            int columnIndexOrThrow5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pageName");
            int columnIndexOrThrow6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "btnId");
            int columnIndexOrThrow7 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "btnName");
            int columnIndexOrThrow8 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "clickTime");
            int columnIndexOrThrow9 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "playDate");
            // Sized from the row count. An empty result gives an empty list, never null.
            ArrayList list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // SQL NULL in any column becomes a null field rather than a string.
                list.add(new ClickRecord(!cursor.isNull(columnIndexOrThrow) ? cursor.getString(columnIndexOrThrow) : null, !cursor.isNull(columnIndexOrThrow2) ? cursor.getString(columnIndexOrThrow2) : null, !cursor.isNull(columnIndexOrThrow3) ? cursor.getString(columnIndexOrThrow3) : null, !cursor.isNull(columnIndexOrThrow4) ? cursor.getString(columnIndexOrThrow4) : null, !cursor.isNull(columnIndexOrThrow5) ? cursor.getString(columnIndexOrThrow5) : null, !cursor.isNull(columnIndexOrThrow6) ? cursor.getString(columnIndexOrThrow6) : null, !cursor.isNull(columnIndexOrThrow7) ? cursor.getString(columnIndexOrThrow7) : null, !cursor.isNull(columnIndexOrThrow8) ? cursor.getString(columnIndexOrThrow8) : null, !cursor.isNull(columnIndexOrThrow9) ? cursor.getString(columnIndexOrThrow9) : null));
            }
            return list;
        } finally {
            // Runs even when reading a row throws, so the cursor is not left open.
            cursor.close();
            query.release();
        }
    }
}
