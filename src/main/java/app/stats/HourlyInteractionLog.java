/*
 * Appends the subclass's entry text to a log file named from getLogName and the current clock
 * hour, inside the interaction directory. An empty entry writes nothing yet still counts as
 * success, and any exception makes submit return false.
 */
package app.stats;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.report.Reporter;

import app.util.FileUtils;

public abstract class HourlyInteractionLog implements Reporter {
    /**
     * The pattern stops at the hour, so every submit within one clock hour writes to the same
     * file.
     */
    private static final SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
    protected String entry = "";

    public final String getEntry() { return entry; }
    public abstract String getLogName();

    @Override
    public final boolean submit() {
        try {
            String dir = FileUtils.resolveDir("/pure_app/interaction");

            StringBuilder builder = new StringBuilder();
            // For example, a log name of x during hour 09 gives x.<yyyyMMdd>09.log.
            String fileName = getLogName() + "." + hourFormat.format(new Date(System.currentTimeMillis()))+ ".log";

            if (entry.length() > 0) {
                String path = FileUtils.joinPath(dir, fileName);
                // Entries in an existing file are separated by commas
                if (TextUtils.isEmpty(FileUtils.readText(path))) {
                    builder.append(entry);
                } else {
                    builder.append(",");
                    builder.append(entry);
                }

                FileUtils.appendText(path, builder.toString());
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

}
