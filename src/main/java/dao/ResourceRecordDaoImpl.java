/*
 * Stores lists of ResourceRecord and fetches the rows of one play date through Room. Both methods
 * share the database and an insert adapter made once in the constructor. insertAll passes the list
 * and that adapter to a callable, which Room's coroutine helper runs, resuming the continuation
 * with its result. queryByDate runs synchronously on the caller's thread and maps each cursor row
 * back to a ResourceRecord.
 */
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
        // The true flag asks Room to run the callable inside a transaction; the call suspends, and
        // its result comes back through the continuation.
        return androidx.room.CoroutinesRoom.execute(this.database, true,
                new InsertRecordsCallable(this.database, this.insertAdapter, records), continuation);
    }

    @Override
    public final ArrayList queryByDate(String playDate) {
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM resource_record WHERE playDate = ?", 1);
        // SQL treats a comparison with NULL as unknown, so a null date matches no row and the
        // result is an empty list.
        if (playDate == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, playDate);
        }
        // Room rejects this blocking query when the thread is inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = this.database.query(query);
        try {
            // Every index is resolved once, before the loop, so a missing column throws here,
            // before any row is read.
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int fileIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
            int fileNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int urlIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int typeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int lenIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "len");
            int beginTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "beginTime");
            int programIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "programId");
            int programNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "programName");
            int pageIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pageId");
            int pageNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pageName");
            int elementIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "elementId");
            int elementNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "elementName");
            int playDateIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "playDate");
            ArrayList list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Arguments follow the constructor's order, id first and playDate last, which
                // matches the INSERT column order. Each string column is checked for NULL first,
                // while type and len are read straight as ints.
                list.add(new ResourceRecord(!cursor.isNull(idIndex) ? cursor.getString(idIndex) : null, !cursor.isNull(fileIdIndex) ? cursor.getString(fileIdIndex) : null, !cursor.isNull(fileNameIndex) ? cursor.getString(fileNameIndex) : null, !cursor.isNull(urlIndex) ? cursor.getString(urlIndex) : null, cursor.getInt(typeIndex), cursor.getInt(lenIndex), !cursor.isNull(beginTimeIndex) ? cursor.getString(beginTimeIndex) : null, !cursor.isNull(programIdIndex) ? cursor.getString(programIdIndex) : null, !cursor.isNull(programNameIndex) ? cursor.getString(programNameIndex) : null, !cursor.isNull(pageIdIndex) ? cursor.getString(pageIdIndex) : null, !cursor.isNull(pageNameIndex) ? cursor.getString(pageNameIndex) : null, !cursor.isNull(elementIdIndex) ? cursor.getString(elementIdIndex) : null, !cursor.isNull(elementNameIndex) ? cursor.getString(elementNameIndex) : null, !cursor.isNull(playDateIndex) ? cursor.getString(playDateIndex) : null));
            }
            return list;
        } finally {
            // This runs on success and on any exception: the cursor is closed, then the query goes
            // back to Room's pool, so neither may be used afterwards.
            cursor.close();
            query.release();
        }
    }
}
