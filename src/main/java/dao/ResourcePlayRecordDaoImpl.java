package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ResourcePlayRecord;

import java.util.ArrayList;

/**
 * Reads resource_play rows by play date and deletes them by id. type and len are ints; the other
 * twelve columns are nullable strings.
 */
public final class ResourcePlayRecordDaoImpl implements ResourcePlayRecordDao {
    final RoomDatabase database;
    final v1.b_2<ResourcePlayRecord> deleteAdapter;

    public ResourcePlayRecordDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        new ResourcePlayRecordInsertAdapter(roomDatabase);
        this.deleteAdapter = new ResourcePlayRecordDeleteAdapter(roomDatabase);
        new ResourcePlayRecordDeleteAllQuery(roomDatabase);
    }

    @Override
    public final Object deleteResourcePlayRecords(ArrayList resourcePlayRecords, b6.c_2 continuation) throws Exception {
        return androidx.room.b_2.a(this.database, new DeleteResourcePlayRecordsCallable(this, resourcePlayRecords), continuation);
    }

    @Override
    public final ArrayList getResourcePlayRecordsByPlayDate(String playDate) {
        v1.d_2 query = v1.d_2.i(1, "SELECT * FROM resource_play WHERE playDate = ?");
        // A null playDate binds NULL, which = never matches, so the result is empty. Non-null
        // dates must equal the stored text exactly.
        if (playDate == null) {
            query.v(1);
        } else {
            query.p(1, playDate);
        }
        this.database.b();
        Cursor cursor = this.database.u(query);
        try {
            // All fourteen columns are looked up by name, so the column order of SELECT * does not
            // matter. The names must match the table's columns.
            int columnIndexOrThrow = x1.b_2.a(cursor, "id");
            int columnIndexOrThrow2 = x1.b_2.a(cursor, "fileId");
            int columnIndexOrThrow3 = x1.b_2.a(cursor, "fileName");
            int columnIndexOrThrow4 = x1.b_2.a(cursor, "url");
            int columnIndexOrThrow5 = x1.b_2.a(cursor, "type");
            int columnIndexOrThrow6 = x1.b_2.a(cursor, "len");
            int columnIndexOrThrow7 = x1.b_2.a(cursor, "beginTime");
            int columnIndexOrThrow8 = x1.b_2.a(cursor, "programId");
            int columnIndexOrThrow9 = x1.b_2.a(cursor, "programName");
            int columnIndexOrThrow10 = x1.b_2.a(cursor, "pageId");
            int columnIndexOrThrow11 = x1.b_2.a(cursor, "pageName");
            int columnIndexOrThrow12 = x1.b_2.a(cursor, "elementId");
            int columnIndexOrThrow13 = x1.b_2.a(cursor, "elementName");
            int columnIndexOrThrow14 = x1.b_2.a(cursor, "playDate");
            // An empty result gives an empty list, never null.
            ArrayList list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The arguments follow the lookup order above. type and len are read with getInt
                // and have no null check, while every string column turns SQL NULL into null.
                list.add(new ResourcePlayRecord(!cursor.isNull(columnIndexOrThrow) ? cursor.getString(columnIndexOrThrow) : null, !cursor.isNull(columnIndexOrThrow2) ? cursor.getString(columnIndexOrThrow2) : null, !cursor.isNull(columnIndexOrThrow3) ? cursor.getString(columnIndexOrThrow3) : null, !cursor.isNull(columnIndexOrThrow4) ? cursor.getString(columnIndexOrThrow4) : null, cursor.getInt(columnIndexOrThrow5), cursor.getInt(columnIndexOrThrow6), !cursor.isNull(columnIndexOrThrow7) ? cursor.getString(columnIndexOrThrow7) : null, !cursor.isNull(columnIndexOrThrow8) ? cursor.getString(columnIndexOrThrow8) : null, !cursor.isNull(columnIndexOrThrow9) ? cursor.getString(columnIndexOrThrow9) : null, !cursor.isNull(columnIndexOrThrow10) ? cursor.getString(columnIndexOrThrow10) : null, !cursor.isNull(columnIndexOrThrow11) ? cursor.getString(columnIndexOrThrow11) : null, !cursor.isNull(columnIndexOrThrow12) ? cursor.getString(columnIndexOrThrow12) : null, !cursor.isNull(columnIndexOrThrow13) ? cursor.getString(columnIndexOrThrow13) : null, !cursor.isNull(columnIndexOrThrow14) ? cursor.getString(columnIndexOrThrow14) : null));
            }
            return list;
        } finally {
            // Runs even when building a row throws, so the cursor is always closed.
            cursor.close();
            query.j();
        }
    }
}
