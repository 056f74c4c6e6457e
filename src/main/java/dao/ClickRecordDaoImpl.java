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
    final v1.b_2<ClickRecord> deleteAdapter;

    public ClickRecordDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        new ClickRecordInsertAdapter(roomDatabase);
        this.deleteAdapter = new ClickRecordDeleteAdapter(roomDatabase);
        new ClickRecordDeleteAllQuery(roomDatabase);
    }

    @Override
    public final Object deleteClickRecords(ArrayList clickRecords, b6.c_2 continuation) throws Exception {
        return androidx.room.b_2.a(this.database, new DeleteClickRecordsCallable(this, clickRecords), continuation);
    }

    @Override
    public final ArrayList getClickRecordsByPlayDate(String playDate) {
        v1.d_2 query = v1.d_2.i(1, "SELECT * FROM click_record WHERE playDate = ?");
        // SQL compares with =, so a null playDate binds NULL and matches no row, giving an empty
        // list. Non-null dates must match the stored text exactly.
        if (playDate == null) {
            query.v(1);
        } else {
            query.p(1, playDate);
        }
        this.database.b();
        Cursor cursor = this.database.u(query);
        try {
            // Columns are found by name, so the column order that SELECT * returns does not
            // matter.
            int columnIndexOrThrow = x1.b_2.a(cursor, "id");
            int columnIndexOrThrow2 = x1.b_2.a(cursor, "programId");
            int columnIndexOrThrow3 = x1.b_2.a(cursor, "programName");
            int columnIndexOrThrow4 = x1.b_2.a(cursor, "pageId");
            int columnIndexOrThrow5 = x1.b_2.a(cursor, "pageName");
            int columnIndexOrThrow6 = x1.b_2.a(cursor, "btnId");
            int columnIndexOrThrow7 = x1.b_2.a(cursor, "btnName");
            int columnIndexOrThrow8 = x1.b_2.a(cursor, "clickTime");
            int columnIndexOrThrow9 = x1.b_2.a(cursor, "playDate");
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
            query.j();
        }
    }
}
