/*
 * Completes an action once a company-ID request reports back. For a new ID it saves the ID, sets
 * the run level and, on code 1, flags two commands as pending. In every case it then writes the
 * code and message as the JSON response and finishes the task.
 */
package app.webserver;

import com.obreria.h5player.App;

import app.core.CommandRegistry;

import org.apache.http.HttpResponse;

import app.sync.CompanyIdSetter;

import task.ActionTask;

final class ResetResultCallback implements CompanyIdSetter.Callback {
    final HttpResponse response;
    final ActionTask task;
    final CommandRegistry settings;
    /**
     * This string is the value handed to saveCompanyId when the ID is new.
     */
    final String ssid;
    final DataHandler handler;

    ResetResultCallback(DataHandler dataHandler, String str, CommandRegistry config, HttpResponse response, ActionTask task) {
        this.handler = dataHandler;
        this.ssid = str;
        this.settings = config;
        this.response = response;
        this.task = task;
    }

    @Override
    public final void onResult(String code, String message, boolean isNewCompanyId) {
        DataHandler dataHandler;
        if (isNewCompanyId) {
            dataHandler = this.handler;
            DataHandler.saveCompanyId(dataHandler, this.ssid);
            App.getInstance().setRunLevel(3);
            // Only code "1" marks the reset and attribute commands pending. code is dereferenced
            // here, so it must not be null when isNewCompanyId is true.
            if (code.equals("1")) {
                CommandRegistry config = this.settings;
                config.get("reset").setPending(true);
                config.get("attribute").setPending(true);
            }
        }
        dataHandler = this.handler;
        // Runs whether or not the ID is new, and task.finish comes only after the response body
        // has been written.
        DataHandler.writeJson(dataHandler, this.response, code, message);
        this.task.finish();
    }
}
