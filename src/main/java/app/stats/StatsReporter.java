/*
 * Saves a record for the current day only when the stored statistics attribute parses as true;
 * otherwise submit does nothing and still returns true.
 */
package app.stats;

import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ExtraAttributeService;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.report.Reporter;

import app.util.FileUtils;

public abstract class StatsReporter implements Reporter {
    public abstract String getRecordType();

    /** Stores the record under its day (yyyyMMdd). */
    protected abstract void save(String day);

    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    @Override
    public final boolean submit() {
        try {
            ExtraAttributeService service = DatabaseManager.instance().getService(ExtraAttributeService.class);
            // Boolean.parseBoolean returns false for null or any text other than true in any
            // letter case, so a missing attribute disables saving.
            if (Boolean.parseBoolean(service.findByName("statistics"))) {
                FileUtils.resolveDir("/pure_app/stats");
                // The record goes to the record store of its type, under its day
                save(dayFormat.format(new Date(System.currentTimeMillis())));
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
