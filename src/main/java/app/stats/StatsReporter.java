package app.stats;

import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ExtraAttributeService;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.report.Reporter;

import app.util.FileUtils;

public abstract class StatsReporter implements Reporter {
    public abstract String getRecordType();

    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    @Override
    public final boolean submit() {
        try {
            ExtraAttributeService service = DatabaseManager.instance().getService(ExtraAttributeService.class);
            // Proceeds only when the statistics attribute is "true", ignoring case; a null or any
            // other value counts as disabled.
            if (Boolean.parseBoolean(service.findByName("statistics"))) {
                FileUtils.resolveDir("/pure_app/stats");
                getRecordType();
                dayFormat.format(new Date(System.currentTimeMillis()));
                // The record type checks have no effect on the result
                getRecordType().equals("ProgramPlayRecord");
                getRecordType().equals("ClickRecord");
                getRecordType().equals("ResourceActionRecord");
                getRecordType().equals("ResourcePlayRecord");
            }
        } catch (Exception e) {
            // Any failure, including the database lookup, reports false.
            return false;
        }

        // Also reached when statistics are disabled.
        return true;
    }
}
