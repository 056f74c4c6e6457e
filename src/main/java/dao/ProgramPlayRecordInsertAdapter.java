package dao;

import androidx.room.RoomDatabase;

import com.obreria.h5player.models.ProgramPlayRecord;

/**
 * Binds one ProgramPlayRecord into an eight-column INSERT. Index n is the n-th column in the SQL,
 * e.g. 6 is len and 7 is beginTime.
 */
final class ProgramPlayRecordInsertAdapter extends v1.c_2 {
    ProgramPlayRecordInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // OR ABORT means a constraint violation fails the insert with an error instead of skipping
        // or replacing.
        return "INSERT OR ABORT INTO `program_play` (`id`,`programId`,`programName`,`pageId`,`pageName`,`len`,`beginTime`,`playDate`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void d(z1.e_2 statement, Object item) {
        ProgramPlayRecord entity = (ProgramPlayRecord) item;
        // String fields may be null and then take the other binding call.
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
        // len is bound directly, with no null branch, unlike the string fields.
        statement.K(6, entity.getLen());
        if (entity.getBeginTime() == null) {
            statement.v(7);
        } else {
            statement.p(7, entity.getBeginTime());
        }
        if (entity.getPlayDate() == null) {
            statement.v(8);
        } else {
            statement.p(8, entity.getPlayDate());
        }
    }
}
