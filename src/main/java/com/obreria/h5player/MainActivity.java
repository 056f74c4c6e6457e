/*
 * Hosts the player: a full-screen web view plus ad overlay views inside one frame, with a hidden
 * expiry banner on top. On create it registers itself with App as the player and starts in the
 * mode the app's run level picks. The PlayerControl methods may be called from other threads; each
 * posts its work to the UI thread through a runner, and the static run helpers are the steps those
 * runners and this class use. The menu key opens the menu behind a password.
 */
package com.obreria.h5player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obreria.h5player.models.LocalModelFactory;
import com.obreria.h5player.script.ScriptRegistry;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.AttributeService;
import com.obreria.h5player.sqlite.service.TaxiAdvertisementService;
import com.obreria.h5player.xwalk.CusWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import app.player.AdOverlayManager;
import app.player.ScheduleManager;

/**
 * The player screen: the program's page in a full-screen web view, with the ad areas laid over it.
 * PlayerControl calls come from any thread and run on the UI thread through the runners.
 */
public class MainActivity extends Activity implements PlayerControl {
    private FrameLayout mainView;
    private CusWebView webView;
    private TextView expiredView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_main);
        mainView = findViewById(IdResources.main_view);
        webView = findViewById(IdResources.webview);
        // The registry's scripts are attached before the run-level switch below loads any page.
        ScriptRegistry.attachAll(webView);

        expiredView = new TextView(this);
        expiredView.setText(R.string.expired);
        expiredView.setTextColor(Color.WHITE);
        expiredView.setBackgroundColor(Color.rgb(176, 0, 32));
        expiredView.setGravity(Gravity.CENTER);
        expiredView.setTextSize(32);
        expiredView.setVisibility(View.GONE);
        // Added last to the frame, so it covers the web view; -1 for both sizes fills the frame.
        mainView.addView(expiredView, new FrameLayout.LayoutParams(-1, -1));

        App app = App.getInstance();
        // The key is the current web view provider's version name, or "" when no provider is
        // reported.
        app.setKey(WebView.getCurrentWebViewPackage() == null ? "" : WebView.getCurrentWebViewPackage().versionName);
        // From here the app can drive this screen through the PlayerControl methods.
        app.setPlayer(this);
        hideActionBar(this);
        // Run levels other than 3, 2 and 1 leave the view as the layout set it.
        switch (app.getRunLevel()) {
            case 3:
                runPlay(this);
                break;
            case 2:
                runBlank(this);
                break;
            case 1:
                runInit(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if this activity is still the registered one, so a newer instance that
        // already registered keeps its place.
        if (App.getInstance().getPlayer() == this) {
            App.getInstance().setPlayer(null);
        }
        super.onDestroy();
    }

    /** The menu key opens the password dialog, then the menu. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showPasswordDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showPasswordDialog() {
        View view = getLayoutInflater().inflate(LayoutResources.passwordlayout, null);
        EditText password = view.findViewById(IdResources.edtPassword);
        Dialog dialog = new AlertDialog.Builder(this).setTitle(StringResources.login).setView(view).create();
        view.findViewById(IdResources.loginCancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(IdResources.loginConfirm).setOnClickListener(v -> {
            String expected = DatabaseManager.instance().getService(AttributeService.class).findByName("password");
            // Compared against the "password" attribute; a missing attribute never matches, since
            // equals(null) is false.
            if (password.getText().toString().equals(expected)) {
                dialog.dismiss();
                new MenuFragment().show(getFragmentManager(), "menu");
            } else {
                Toast.makeText(this, StringResources.incorrect_password, Toast.LENGTH_SHORT).show();
            }
        });
        App.getInstance().setDialog(dialog);
        dialog.show();
    }

    @Override
    public void init() {
        runOnUiThread(new MainActivityActionRunner(this, 0));
    }

    @Override
    public void play() {
        // play and contentChanged post the same runner case, so both do the same thing.
        runOnUiThread(new MainActivityUiRunner(this, 4));
    }

    @Override
    public void pause() {
        runOnUiThread(new MainActivityActionRunner(this, 1));
    }

    @Override
    public void stop() {
        runOnUiThread(new MainActivityUiRunner(this, 3));
    }

    @Override
    public void blank() {
        runOnUiThread(new MainActivityActionRunner(this, 2));
    }

    @Override
    public void close() {
        // finish is posted too, so close can be called from any thread.
        runOnUiThread(this::finish);
    }

    @Override
    public void updateView() {
        runOnUiThread(new MainActivityUiRunner(this, 2));
    }

    @Override
    public void contentChanged() {
        runOnUiThread(new MainActivityUiRunner(this, 4));
    }

    /** The page with each ad area drawn at its place. */
    @Override
    public Bitmap screenshot() {
        // Unlike the other calls, this one runs on the caller's thread. The page is the base; each
        // capturable child is drawn in child order, so later ones cover earlier ones, offset by
        // its position relative to the web view.
        Bitmap bitmap = webView.screenshot();
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < mainView.getChildCount(); i++) {
            View child = mainView.getChildAt(i);
            if (child != webView && child instanceof ScreenCapturable) {
                Bitmap area = ((ScreenCapturable) child).screenshot();
                // A child that gives no image is skipped.
                if (area != null) {
                    canvas.drawBitmap(area, child.getX() - webView.getX(), child.getY() - webView.getY(), null);
                }
            }
        }
        return bitmap;
    }

    @Override
    public void playAd(String areaId) {
        runOnUiThread(() -> AdOverlayManager.fetchSchedule(areaId));
    }

    /** The licence expiry notice over the program. */
    @Override
    public void showExpired(Boolean visibility) {
        runOnUiThread(() -> {
            // A null flag hides the banner; bringToFront keeps it above overlays added after it.
            expiredView.setVisibility(Boolean.TRUE.equals(visibility) ? View.VISIBLE : View.GONE);
            expiredView.bringToFront();
        });
    }

    /** Hands the face frames to the page's showFaceFrame. */
    @Override
    public void showFaceFrame(List<String> droplets) {
        // The list goes as the text of a JSON array, e.g. ["a","b"].
        execute("showFaceFrame", new JSONArray(droplets).toString());
    }

    @Override
    public void execute(String script, String text) {
        runOnUiThread(new FaceImageSaver(this, script, text, 0));
    }

    static void runInit(MainActivity activity) {
        // runInit and runBlank both first clear the overlays and unload the page; they differ only
        // in whether the empty web view stays visible.
        runStop(activity);
        activity.webView.setVisibility(View.VISIBLE);
    }

    static void runPause(MainActivity activity) {
        // Only pauses the web view; the overlays and the loaded page stay.
        activity.webView.onPause();
    }

    static void runBlank(MainActivity activity) {
        runStop(activity);
        activity.webView.setVisibility(View.INVISIBLE);
    }

    static void hideActionBar(MainActivity activity) {
        if (activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        // Hides the status and navigation bars; the sticky immersive flag lets a swipe bring them
        // back only briefly.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Reloads the taxi ads from their table. */
    static void runRestoreTaxi(MainActivity activity) {
        DatabaseManager.instance().getService(TaxiAdvertisementService.class).updateList();
    }

    /** Hands the taxi ads, as local play items, to the page's locationNotify. */
    static void runLocationNotify(MainActivity activity) {
        runScript(activity, "locationNotify", taxiItems());
    }

    /** Hands the taxi ads, as local play items, to the page's locationUpdate. */
    static void runLocationUpdate(MainActivity activity) {
        runScript(activity, "locationUpdate", taxiItems());
    }

    private static String taxiItems() {
        // Read fresh on each call; the rows are turned into local play items and serialized with
        // Gson.
        return new Gson().toJson(LocalModelFactory.getInstance().translateModelList(
                DatabaseManager.instance().getService(TaxiAdvertisementService.class).list()));
    }

    static void runUpdate(MainActivity activity) {
        AdOverlayManager.getInstance().showOverlays(activity, activity.mainView, activity.webView);
    }

    static void runStop(MainActivity activity) {
        AdOverlayManager.getInstance().clearOverlays(activity.mainView, activity.webView);
        // Loading about:blank unloads the current page.
        activity.webView.loadUrl("about:blank");
    }

    /** Plays the program's homepage, or the local set-up page when there is none. */
    static void runPlay(MainActivity activity) {
        String url = ScheduleManager.getInstance().getHomepageUrl();
        // A homepage URL wins; with none, the set-up page is used once the state is non-zero.
        if (url == null && App.getInstance().getState() == 0) {
            // The local web server takes its port on its own thread; the set-up page waits for it.
            activity.webView.postDelayed(() -> runPlay(activity), 500);
            return;
        }
        if (url == null) {
            runUserViewport(activity);
            return;
        }
        activity.webView.setVisibility(View.VISIBLE);
        activity.webView.onResume();
        activity.webView.loadUrl(url);
        // Overlays are shown once the page load has been started.
        runUpdate(activity);
    }

    static void runUserViewport(MainActivity activity) {
        activity.webView.setVisibility(View.VISIBLE);
        activity.webView.onResume();
        // The state is used as the local server's port, so state 8080 loads /viewport on port 8080
        // of this device.
        activity.webView.loadUrl("http://127.0.0.1:" + App.getInstance().getState() + "/viewport");
    }

    /** Calls the page's function `script` with `text` as its argument. */
    static void runScript(MainActivity activity, String script, String text) {
        // quote makes the text a JavaScript string literal: text a"b runs script("a\"b"). The
        // script's result is discarded.
        activity.webView.evaluateJavascript(script + "(" + JSONObject.quote(text) + ")", null);
    }
}
