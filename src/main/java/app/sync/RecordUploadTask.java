/*
 * Uploads interaction records in batches, one JSON array POST per record type. execute seeds a
 * buffer for each type and adds the record passed as params 0 (type) and 1 (content). It then adds
 * each file in the interaction folder that was modified before the current hour began and whose
 * name prefix matches a type. Each non-empty buffer goes through postRecord; on success its
 * gathered files are deleted, and on failure the passed-in record is handed to the reporter hub
 * again.
 */
package app.sync;

import app.device.DeviceControl;
import app.command.Task;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ConfigService;
import report.ReporterHub;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import app.stats.HourlyInteractionLog;
import interaction.LotteryInteractionRecord;
import interaction.InteractionRecord;
import net.HttpRequester;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.FileUtils;

public final class RecordUploadTask extends Task {

    /**
     * body starts as "[" and collects entries that each end with a comma, and files lists the
     * local files whose contents went into body, so they can be deleted once the post succeeds.
     */
    private static final class RecordBuffer {
        ArrayList<File> files;
        StringBuilder body;
        String url;

        RecordBuffer(String url) {
            this.url = url;
            this.files = new ArrayList<File>();
            this.body = new StringBuilder();
            body.append("[");
        }

    }

    @Override
    public final void cancel() {
        // nothing
    }

    @Override
    public final Object getResult() {
        return null;
    }

    @Override
    public final boolean execute() {
        String formRecordUrl = FileUtils.buildApiUrl("/s/formRecord/upload");
        String lotteryRecordUrl = FileUtils.buildApiUrl("/s/lotteryRecord/upload");
        String voteRecordUrl = FileUtils.buildApiUrl("/s/voteRecord/upload");

        // The keys must match both the values of param 0 and file name prefixes up to the first
        // dot.
        HashMap<String, RecordBuffer> recordUploadConfig = new HashMap<String, RecordBuffer>();
        recordUploadConfig.put("FormRecord", new RecordBuffer(formRecordUrl));
        recordUploadConfig.put("LotteryRecord", new RecordBuffer(lotteryRecordUrl));
        recordUploadConfig.put("VoteRecord", new RecordBuffer(voteRecordUrl));

        // First we append the current sync record
        String currentRecordType = this.getParam(0);
        // A non-null type must be one of the three keys; any other value gives a null buffer and
        // throws on the next lines, which lie outside the try.
        if (currentRecordType != null) {
            String currentRecord = this.getParam(1);
            RecordBuffer currentBuffer = recordUploadConfig.get(currentRecordType);
            currentBuffer.body.append(currentRecord).append(",");
        }

        try {
            // Next we gather all local records last modified before the start of the current hour
            File uploadDir = new File(FileUtils.getLocalPath("/pure_app/interaction"));
            if (uploadDir.exists()) {
                for (File file : uploadDir.listFiles()) {
                    Date now = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // The cutoff is the top of the current hour: at 14:37, files modified before
                    // 14:00:00.000 are taken and newer ones wait for a later run.
                    if (calendar.getTimeInMillis() > file.lastModified()) {
                        // Look for the category in the file name and add it to
                        // appropriate buffer
                        String fileContent = FileUtils.readText(file.getAbsolutePath());
                        // For a name such as "FormRecord.json", tokens[0] is "FormRecord"; a
                        // prefix matching no key leaves the file untouched.
                        String[] tokens = file.getName().split("\\.");
                        RecordBuffer buffer = recordUploadConfig.get(tokens[0]);
                        if (buffer != null) {
                            buffer.body.append(fileContent).append(",");
                            buffer.files.add(file);
                        }
                    }
                }
            }

            // Send one post for each record buffer
            for (Map.Entry<String, RecordBuffer> uploadEntry : recordUploadConfig.entrySet()) {
                RecordBuffer recordBuffer = uploadEntry.getValue();
                int bodyLen = recordBuffer.body.length();
                // A buffer holding only "[" has length 1, so it is left alone and skipped below;
                // "[a,b," becomes "[a,b]" once its trailing comma is replaced.
                if (bodyLen > 1) {
                    recordBuffer.body.replace(bodyLen - 1, bodyLen, "]");
                }
                if (recordBuffer.body.length() > 1) {
                    String url = recordBuffer.url;
                    String body = recordBuffer.body.toString();
                    String recordKey = uploadEntry.getKey();
                    // Only the files gathered into this buffer are deleted; the passed-in record
                    // has no file of its own.
                    if (postRecord(url, body)) {
                        for (File file : recordBuffer.files) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } else {
                        // Upload failed: hand the current record to the interaction reporter again
                        // when it was in this buffer
                        currentRecordType = this.getParam(0);
                        // On failure only the passed-in record is re-reported, and only when its
                        // type is this buffer's key; gathered files stay on disk for the next run.
                        if (recordKey.equals(currentRecordType)) {
                            String currentRecord = this.getParam(1);
                            HourlyInteractionLog logEntry = null;
                            // recordKey equals one of the three keys here, so one of these cases
                            // always sets logEntry.
                            switch (currentRecordType) {
                                case "VoteRecord":
                                    logEntry = new InteractionRecord(currentRecord, 1);
                                    break;
                                case "FormRecord":
                                    logEntry = new InteractionRecord(currentRecord, 0);
                                    break;
                                case "LotteryRecord":
                                    logEntry = new LotteryInteractionRecord(currentRecord);
                                    break;
                            }
                            ReporterHub.getInstance().record(logEntry);
                        }
                    }
                }
            }
            // Returns true once every buffer has been tried, even if some posts failed; an
            // exception, such as a malformed reply in postRecord, stops the remaining posts and
            // returns false.
            return true;
        } catch (Exception ex) {
            ex.toString();
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Posts a record to a specific URL
     *
     * @param url  Request URL
     * @param body Record contents
     * @return Whether the posting succeeded or not
     */
    private static boolean postRecord(String url, String body) throws JSONException {
        boolean success = false;
        // The terminal name sent with each post is the "name" entry from the config service.
        ConfigService configService = DatabaseManager.instance().getService(ConfigService.class);
        HttpRequester httpRequester = new HttpRequester(url);
        httpRequester.addFormField("deviceId", DeviceControl.getDeviceId());
        httpRequester.addFormField("terminalName", configService.findByName("name"));
        httpRequester.addFormField("content", body);
        String result = httpRequester.fetchPostText();
        // An unreachable server answers nothing: the records wait for a later run.
        if (result.isEmpty()) {
            return false;
        }
        // A reply that is not JSON or lacks a boolean "success" throws JSONException here, which
        // reaches execute and ends that run.
        JSONObject resultObject = new JSONObject(result);

        boolean status = resultObject.getBoolean("success");
        if (status) {
            success = true;
        } else {
            String errorMessage = null;
            try {
                errorMessage = resultObject.getString("message");
                String errorStatus = resultObject.getString("value");
            } catch (JSONException jex) {
                try {
                    errorMessage = resultObject.getString("message");
                } catch (JSONException ignored) {
                    // ignored
                }
            }
        }
        return success;
    }
}
