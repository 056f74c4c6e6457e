/*
 * A ContentProvider used as a remote control channel through call(). Its query, insert, update,
 * delete and getType methods return only 0 or null. call() switches on the method name, changes or
 * reads App's run level, and returns the answer in a Bundle. The methods that change the level
 * report the level held before the change.
 */
package com.obreria.h5player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class MainProvider extends ContentProvider {
    public MainProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();

        // Unknown method names match no case and get an empty bundle.
        switch (method) {
            case "exit": {
                try {
                    // The level is read before setRunLevel, so arg0 and the message describe the
                    // previous level: "exit" while running returns arg0 3 and "application is
                    // running". If App has no instance, the NullPointerException is caught and the
                    // bundle comes back empty.
                    int level = App.getInstance().getRunLevel();
                    App.getInstance().setRunLevel(0);
                    bundle.putBoolean("result", true);
                    bundle.putInt("arg0", level);
                    bundle.putString("message", "application is " + App.getLevelName(level));
                } catch (Exception e) {
                    // the bundle is returned as filled so far
                }
            }
            break;
            case "background": {
                try {
                    int level = App.getInstance().getRunLevel();
                    // Level 1 is background. App starts MainService and, when no player exists,
                    // MainActivity.
                    App.getInstance().setRunLevel(1);
                    bundle.putBoolean("result", true);
                    bundle.putInt("arg0", level);
                    bundle.putString("message", "application is " + App.getLevelName(level));
                } catch (Exception e) {
                    // the bundle is returned as filled so far
                }
            }
            break;
            case "wakeup": {
                try {
                    int level = App.getInstance().getRunLevel();
                    // Level 3 is running. When a player exists, App calls play on it.
                    App.getInstance().setRunLevel(3);
                    bundle.putBoolean("result", true);
                    bundle.putInt("arg0", level);
                    bundle.putString("message", "application is " + App.getLevelName(level));
                } catch (Exception e) {
                    // the bundle is returned as filled so far
                }
            }
            break;
            case "sleep": {
                try {
                    int level = App.getInstance().getRunLevel();
                    // Level 2 is sleeping. When a player exists, App blanks its screen.
                    App.getInstance().setRunLevel(2);
                    bundle.putBoolean("result", true);
                    bundle.putInt("arg0", level);
                    bundle.putString("message", "application is " + App.getLevelName(level));
                } catch (Exception e) {
                    // the bundle is returned as filled so far
                }
            }
            break;
            case "get.run.level": {
                try {
                    int level = App.getInstance().getRunLevel();
                    // Unlike the other methods, "result" here holds the level as an int rather
                    // than a boolean.
                    bundle.putInt("result", level);
                    bundle.putString("message", "run level is " + App.getLevelName(level));
                } catch (Exception e) {
                    // the bundle is returned as filled so far
                }
            }
            break;
            case "is.ui.active": {
                try {
                    PlayerControl player = App.getInstance().getPlayer();
                    // The UI counts as active exactly when a PlayerControl is registered in App.
                    boolean result = player != null;
                    bundle.putBoolean("result", result);
                    bundle.putString("message", "ui is " + (result ? "visible" : "invisible"));
                } catch (Exception e) {
                    // the bundle is returned as filled so far
                }
            }
            break;
        }

        return bundle;
    }
}
