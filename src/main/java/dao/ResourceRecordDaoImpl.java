package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ResourceRecord;

import java.util.ArrayList;

/**
 * Saves resource_record rows and reads them by play date. type and len are ints; the other
 * twelve columns are nullable strings.
 */
public final class ResourceRecordDaoImpl implements ResourceRecordDao {
    final RoomDatabase database;
    final androidx.room.EntityInsertionAdapter<ResourceRecord> insertAdapter;

    public ResourceRecordDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new ResourceRecordInsertAdapter(roomDatabase);
    }

    @Override
    public final Object insertAll(ArrayList records, kotlin.coroutines.Continuation continuation) {
        return androidx.room.CoroutinesRoom.execute(this.database, true,
                new InsertRecordsCallable(this.database, this.insertAdapter, records), continuation);
    }

    @Override
    public final ArrayList queryByDate(String playDate) {
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM resource_record WHERE playDate = ?", 1);
        // A null playDate binds NULL, which = never matches, so the result is empty. Non-null
        // dates must equal the stored text exactly.
        if (playDate == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, playDate);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = this.database.query(query);
        try {
            // All fourteen columns are looked up by name, so the column order of SELECT * does not
            // matter. The names must match the table's columns.
            int columnIndexOrThrow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
            int columnIndexOrThrow3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int columnIndexOrThrow4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int columnIndexOrThrow5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int columnIndexOrThrow6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "len");
            int columnIndexOrThrow7 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "beginTime");
            int columnIndexOrThrow8 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "programId");
            int columnIndexOrThrow9 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "programName");
            int columnIndexOrThrow10 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pageId");
            int columnIndexOrThrow11 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pageName");
            int columnIndexOrThrow12 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "elementId");
            int columnIndexOrThrow13 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "elementName");
            int columnIndexOrThrow14 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "playDate");
            // An empty result gives an empty list, never null.
            ArrayList list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The arguments follow the lookup order above. type and len are read with getInt
                // and have no null check, while every string column turns SQL NULL into null.
                list.add(new ResourceRecord(!cursor.isNull(columnIndexOrThrow) ? cursor.getString(columnIndexOrThrow) : null, !cursor.isNull(columnIndexOrThrow2) ? cursor.getString(columnIndexOrThrow2) : null, !cursor.isNull(columnIndexOrThrow3) ? cursor.getString(columnIndexOrThrow3) : null, !cursor.isNull(columnIndexOrThrow4) ? cursor.getString(columnIndexOrThrow4) : null, cursor.getInt(columnIndexOrThrow5), cursor.getInt(columnIndexOrThrow6), !cursor.isNull(columnIndexOrThrow7) ? cursor.getString(columnIndexOrThrow7) : null, !cursor.isNull(columnIndexOrThrow8) ? cursor.getString(columnIndexOrThrow8) : null, !cursor.isNull(columnIndexOrThrow9) ? cursor.getString(columnIndexOrThrow9) : null, !cursor.isNull(columnIndexOrThrow10) ? cursor.getString(columnIndexOrThrow10) : null, !cursor.isNull(columnIndexOrThrow11) ? cursor.getString(columnIndexOrThrow11) : null, !cursor.isNull(columnIndexOrThrow12) ? cursor.getString(columnIndexOrThrow12) : null, !cursor.isNull(columnIndexOrThrow13) ? cursor.getString(columnIndexOrThrow13) : null, !cursor.isNull(columnIndexOrThrow14) ? cursor.getString(columnIndexOrThrow14) : null));
            }
            return list;
        } finally {
            // Runs even when building a row throws, so the cursor is always closed.
            cursor.close();
            query.release();
        }
    }
}
