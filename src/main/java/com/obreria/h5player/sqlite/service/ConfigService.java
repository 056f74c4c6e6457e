/*
 * Stores device configuration as name/value strings in the config table and caches them in a map.
 * findByName returns the stored value; when none is stored it writes a default for the known keys
 * and returns it. For the server port and the protocol, findByName also rewrites a stored value
 * that disagrees with the build-time HTTPS flag. updateByName writes through to the table and the
 * cache, and also passes the start-on-boot setting to the device.
 */
package com.obreria.h5player.sqlite.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.obreria.h5player.App;
import com.obreria.h5player.StringResources;
import com.obreria.h5player.sqlite.DatabaseServiceBase;

import app.device.DeviceControl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ConfigService extends DatabaseServiceBase {
    public static final String SERVER = "server";
    /**
     * The server, HTTPS and company defaults come from app string resources, read once when this
     * class is first loaded, so App.getInstance must already return the application by then.
     */
    public static final String DEFAULT_SERVER = App.getInstance().getResources().getString(StringResources.gradleServer);
    public static final String SERVER_PORT = "serverPort";
    public static final String UDP_PORT = "udpPort";
    private static final String DEFAULT_UDP_PORT = "81";
    public static final String HTTPS = "https";
    public static final boolean DEFAULT_HTTPS = Boolean.parseBoolean(App.getInstance().getResources().getString(StringResources.https));
    public static final String CATEGORY_CODE = "categoryCode";
    private static final String DEFAULT_CATEGORY_CODE = "0";
    public static final String COMPANY_ID = "companyId";
    public static final String DEFAULT_COMPANY = App.getInstance().getResources().getString(StringResources.gradleCompany);
    public static final String START_ON_BOOT = "boot";
    public static final String GROUP_CODE = "groupCode";
    private static final String DEFAULT_GROUP_CODE = "0";
    public static final String NAME = "name";
    public static final String SQL = "CREATE TABLE IF NOT EXISTS config(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, value VARCHAR)";
    public static final String DEFAULT_NET_UDP_PORT = "7081";
    private HashMap<String, String> tableCache;

    ConfigService() {
        tableCache = new HashMap<>();
    }

    // return empty string when `name` not found
    private String findByNameInner(String name) {
        if (tableCache.containsKey(name)) return tableCache.get(name);
        // Missing names are not cached, so each later lookup for them queries the table again.
        String value = "";
        final SQLiteDatabase db = super.getDatabase();
        final Cursor query = db.rawQuery("select * from config where name=?", new String[]{name});
        if (query.moveToNext()) {
            value = query.getString(query.getColumnIndex("value"));
            tableCache.put(name, value);
        }
        query.close();
        return value;
    }

    public String findByName(String name) {
        String value = findByNameInner(name);
        // An absent row and a stored empty string both count as unset and get the default written
        // back. Names outside these cases return the empty string and nothing is written.
        if (TextUtils.isEmpty(value)) {
            switch (name) {
                case START_ON_BOOT:
                    updateByName(START_ON_BOOT, "true");
                    value = "true";
                    break;
                case GROUP_CODE:
                    updateByName(GROUP_CODE, DEFAULT_GROUP_CODE);
                    value = DEFAULT_GROUP_CODE;
                    break;
                case NAME:
                    // The device product name followed by the current local time in the form
                    // _yyMMdd_HHmmss. Because the result is stored, later calls return the same
                    // name.
                    value = Build.PRODUCT + new SimpleDateFormat("_yyMMdd_HHmmss").format(new Date());
                    updateByName(NAME, value);
                    break;
                case SERVER:
                    updateByName(SERVER, DEFAULT_SERVER);
                    value = DEFAULT_SERVER;
                    break;
                case CATEGORY_CODE:
                    updateByName(CATEGORY_CODE, DEFAULT_CATEGORY_CODE);
                    value = DEFAULT_CATEGORY_CODE;
                    break;
                case SERVER_PORT:
                    // The default port follows the build flag: 443 when HTTPS is on, 80 otherwise.
                    value = DEFAULT_HTTPS ? "443" : "80";
                    updateByName(SERVER_PORT, value);
                    break;
                case UDP_PORT:
                    updateByName(UDP_PORT, DEFAULT_UDP_PORT);
                    value = DEFAULT_UDP_PORT;
                    break;
                case HTTPS:
                    value = DEFAULT_HTTPS ? "https" : "http";
                    updateByName(HTTPS, value);
                    break;
            }
        } else {
            // A stored port or protocol that disagrees with the build flag is overwritten in the
            // table and the cache, but this call still returns the value it read. The corrected
            // value is returned from the next call on.
            if (name.equals(SERVER_PORT)) {
                if (DEFAULT_HTTPS) {
                    if (!value.equals("443")) {
                        updateByName(SERVER_PORT, "443");
                    }
                } else {
                    if (!value.equals("80")) {
                        updateByName(SERVER_PORT, "80");
                    }
                }
            }
            if (name.equals(HTTPS)) {
                if (DEFAULT_HTTPS) {
                    if (!value.equals("https")) {
                        updateByName(HTTPS, "https");
                    }
                } else {
                    if (!value.equals("http")) {
                        updateByName(HTTPS, "http");
                    }
                }
            }
        }
        return value;
    }

    public boolean updateByName(String name, String value) {
        // An equal cached value skips the write, and the boot call below is then skipped too.
        final String oldValue = tableCache.containsKey(name) ? tableCache.get(name) : null;
        if (oldValue != null) {
            if (oldValue.equals(value)) {
                return true;
            }
        }
        final SQLiteDatabase db = super.getDatabase();
        final ContentValues values = new ContentValues();
        values.put("value", value);
        boolean result = true;
        // Updates the row with this name, or inserts one when no row matched.
        if (db.update("config", values, "name=?", new String[]{name}) == 0) {
            values.put("name", name);
            if (db.insert("config", null, values) < 0) {
                result = false;
            }
        }
        if (result) {
            tableCache.put(name, value);
        }
        if (result) {
            // The start-on-boot value reaches the device only after a successful write. Any string
            // other than "true" (ignoring case) becomes false.
            if (name.equals(START_ON_BOOT)) {
                DeviceControl.setBoot(Boolean.parseBoolean(value));
            }
        }
        return result;
    }
}
