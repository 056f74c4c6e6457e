package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ProgramPlayRecord;

import java.util.ArrayList;

/**
 * Reads program_play rows by play date and deletes them by id. Only len is read as an int; the
 * other columns are nullable strings.
 */
public final class ProgramPlayRecordDaoImpl implements ProgramPlayRecordDao {
    final RoomDatabase database;
    final v1.b_2<ProgramPlayRecord> deleteAdapter;

    public ProgramPlayRecordDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        new ProgramPlayRecordInsertAdapter(roomDatabase);
        this.deleteAdapter = new ProgramPlayRecordDeleteAdapter(roomDatabase);
        new ProgramPlayRecordDeleteAllQuery(roomDatabase);
    }

    @Override
    public final Object deleteProgramPlayRecords(ArrayList programPlayRecords, b6.c_2 continuation) throws Exception {
        return androidx.room.b_2.a(this.database, new DeleteProgramPlayRecordsCallable(this, programPlayRecords), continuation);
    }

    @Override
    public final ArrayList getProgramPlayRecordsByPlayDate(String playDate) {
        v1.d_2 query = v1.d_2.i(1, "SELECT * FROM program_play WHERE playDate = ?");
        // A null playDate binds NULL, which = never matches, so the result is an empty list.
        if (playDate == null) {
            query.v(1);
        } else {
            query.p(1, playDate);
        }
        this.database.b();
        Cursor cursor = this.database.u(query);
        try {
            // Columns are found by name, so the column order of SELECT * does not matter.
            int columnIndexOrThrow = x1.b_2.a(cursor, "id");
            int columnIndexOrThrow2 = x1.b_2.a(cursor, "programId");
            int columnIndexOrThrow3 = x1.b_2.a(cursor, "programName");
            int columnIndexOrThrow4 = x1.b_2.a(cursor, "pageId");
            int columnIndexOrThrow5 = x1.b_2.a(cursor, "pageName");
            int columnIndexOrThrow6 = x1.b_2.a(cursor, "len");
            int columnIndexOrThrow7 = x1.b_2.a(cursor, "beginTime");
            int columnIndexOrThrow8 = x1.b_2.a(cursor, "playDate");
            // An empty result gives an empty list, never null.
            ArrayList list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // len is read with getInt and has no null check. Every string column maps SQL NULL
                // to null.
                list.add(new ProgramPlayRecord(!cursor.isNull(columnIndexOrThrow) ? cursor.getString(columnIndexOrThrow) : null, !cursor.isNull(columnIndexOrThrow2) ? cursor.getString(columnIndexOrThrow2) : null, !cursor.isNull(columnIndexOrThrow3) ? cursor.getString(columnIndexOrThrow3) : null, !cursor.isNull(columnIndexOrThrow4) ? cursor.getString(columnIndexOrThrow4) : null, !cursor.isNull(columnIndexOrThrow5) ? cursor.getString(columnIndexOrThrow5) : null, cursor.getInt(columnIndexOrThrow6), !cursor.isNull(columnIndexOrThrow7) ? cursor.getString(columnIndexOrThrow7) : null, !cursor.isNull(columnIndexOrThrow8) ? cursor.getString(columnIndexOrThrow8) : null));
            }
            return list;
        } finally {
            // Runs even when a row throws, so the cursor is always closed.
            cursor.close();
            query.j();
        }
    }
}
