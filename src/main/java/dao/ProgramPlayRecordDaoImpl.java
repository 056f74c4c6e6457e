/*
 * Stores, finds and removes program play records in the program_play table through Room. It builds
 * one insert adapter and one delete adapter over a shared database. The two suspending methods run
 * those adapters in transactions through CoroutinesRoom.execute. The date lookup reads rows on the
 * calling thread and turns each one into a ProgramPlayRecord; queryByDate forwards to it.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ProgramPlayRecord;

import java.util.ArrayList;

public final class ProgramPlayRecordDaoImpl implements ProgramPlayRecordDao {
    /**
     * This is package-visible so the delete callable can open and close transactions on this
     * database directly.
     */
    final RoomDatabase database;
    final androidx.room.EntityInsertionAdapter<ProgramPlayRecord> insertAdapter;
    /**
     * The delete callable uses this adapter, which removes rows by id one record at a time.
     */
    final androidx.room.EntityDeletionOrUpdateAdapter<ProgramPlayRecord> deleteAdapter;

    public ProgramPlayRecordDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new ProgramPlayRecordInsertAdapter(roomDatabase);
        this.deleteAdapter = new ProgramPlayRecordDeleteAdapter(roomDatabase);
        new ProgramPlayRecordDeleteAllQuery(roomDatabase);
    }

    @Override
    public final Object insertAll(ArrayList records, kotlin.coroutines.Continuation continuation) {
        // The true flag makes Room run the insert callable in one transaction. The caller suspends
        // until it finishes.
        return androidx.room.CoroutinesRoom.execute(this.database, true,
                new InsertRecordsCallable(this.database, this.insertAdapter, records), continuation);
    }

    @Override
    public final ArrayList queryByDate(String playDate) {
        return getProgramPlayRecordsByPlayDate(playDate);
    }

    @Override
    public final Object deleteProgramPlayRecords(ArrayList programPlayRecords, kotlin.coroutines.Continuation continuation) {
        return androidx.room.CoroutinesRoom.execute(this.database, true, new DeleteProgramPlayRecordsCallable(this, programPlayRecords), continuation);
    }

    @Override
    public final ArrayList getProgramPlayRecordsByPlayDate(String playDate) {
        // The query is taken from Room's pool with a single argument slot and must be released
        // after use.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM program_play WHERE playDate = ?", 1);
        // A null date binds SQL NULL, which no playDate equals, so the result is empty.
        if (playDate == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, playDate);
        }
        // Blocking reads are rejected on a thread that is in a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = this.database.query(query);
        try {
            // Indices are resolved by column name once. A missing column throws before any row is
            // read.
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int programIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "programId");
            int programNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "programName");
            int pageIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pageId");
            int pageNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pageName");
            int lenIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "len");
            int beginTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "beginTime");
            int playDateIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "playDate");
            ArrayList list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // len is read with getInt and has no isNull check, unlike the string columns.
                // Every other cell turns NULL into null.
                list.add(new ProgramPlayRecord(!cursor.isNull(idIndex) ? cursor.getString(idIndex) : null, !cursor.isNull(programIdIndex) ? cursor.getString(programIdIndex) : null, !cursor.isNull(programNameIndex) ? cursor.getString(programNameIndex) : null, !cursor.isNull(pageIdIndex) ? cursor.getString(pageIdIndex) : null, !cursor.isNull(pageNameIndex) ? cursor.getString(pageNameIndex) : null, cursor.getInt(lenIndex), !cursor.isNull(beginTimeIndex) ? cursor.getString(beginTimeIndex) : null, !cursor.isNull(playDateIndex) ? cursor.getString(playDateIndex) : null));
            }
            return list;
        } finally {
            // The finally block closes the cursor and returns the query to the pool even when
            // mapping fails.
            cursor.close();
            query.release();
        }
    }
}
