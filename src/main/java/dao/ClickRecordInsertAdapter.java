package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ClickRecord;

/**
 * Binds one ClickRecord into a nine-column INSERT. Bind index n is the n-th column named in the
 * SQL, e.g. 8 is clickTime and 9 is playDate.
 */
final class ClickRecordInsertAdapter extends v1.c_2 {
    ClickRecordInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // OR ABORT means a row that breaks a table constraint fails with an error. It is not
        // skipped and does not replace the existing row.
        return "INSERT OR ABORT INTO `click_record` (`id`,`programId`,`programName`,`pageId`,`pageName`,`btnId`,`btnName`,`clickTime`,`playDate`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void d(z1.e_2 statement, Object item) {
        ClickRecord entity = (ClickRecord) item;
        // Every field may be null. A null takes the other binding call, so no null reaches the
        // string binding.
        if (entity.getId() == null) {
            statement.v(1);
        } else {
            statement.p(1, entity.getId());
        }
        if (entity.getProgramId() == null) {
            statement.v(2);
        } else {
            statement.p(2, entity.getProgramId());
        }
        if (entity.getProgramName() == null) {
            statement.v(3);
        } else {
            statement.p(3, entity.getProgramName());
        }
        if (entity.getPageId() == null) {
            statement.v(4);
        } else {
            statement.p(4, entity.getPageId());
        }
        if (entity.getPageName() == null) {
            statement.v(5);
        } else {
            statement.p(5, entity.getPageName());
        }
        if (entity.getBtnId() == null) {
            statement.v(6);
        } else {
            statement.p(6, entity.getBtnId());
        }
        if (entity.getBtnName() == null) {
            statement.v(7);
        } else {
            statement.p(7, entity.getBtnName());
        }
        if (entity.getClickTime() == null) {
            statement.v(8);
        } else {
            statement.p(8, entity.getClickTime());
        }
        if (entity.getPlayDate() == null) {
            statement.v(9);
        } else {
            statement.p(9, entity.getPlayDate());
        }
    }
}
