/*
 * Drives MainActivity under Robolectric and checks what it shows. player sets a run level and
 * builds the activity. saveProgram writes a page and stores a schedule through ScheduleManager,
 * returning the file URL the web view should load. Tests cover program playback, ad areas laid
 * over the page, origin rules, the expiry notice, the password dialog, binder calls into
 * RemoteService, script evaluation and USB import. The main looper is paused, so every step that
 * posts to the UI thread is followed by an idle or idleUntil before asserting.
 */
package com.obreria.h5player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreria.h5player.advertisement.AdArea;
import com.obreria.h5player.external.RemoteService;
import com.obreria.h5player.models.AdAreaModel;
import com.obreria.h5player.models.ScheduleModel;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.AdvertisementService;
import com.obreria.h5player.sqlite.service.AttributeService;
import com.obreria.h5player.xwalk.CusWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.player.AdCacheStore;
import app.player.ScheduleManager;
import app.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Polls up to 100 times with 50 ms sleeps (about 5 s), idling the main looper each pass; fails
     * if the condition never holds.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The run level is set before the build so the activity is created under it; the idle flushes
     * work posted during setup.
     */
    private static MainActivity player(int level) {
        App.getInstance().setRunLevel(level);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ShadowWebView web(MainActivity activity) {
        return Shadows.shadowOf((CusWebView) activity.findViewById(IdResources.webview));
    }

    /**
     * The schedule's homepage index.html resolves inside /pure_app/schedule, so the returned file
     * URL is what playback should load. It has no resources.
     */
    private static String saveProgram() throws Exception {
        FileUtils.writeText(FileUtils.resolvePath("/pure_app/schedule/index.html"), "<html>program</html>");
        String json = new JSONObject().put("homepage", "index.html").put("scheduleId", "s1").put("name", "Program")
                .put("updatedTime", "1").put("resources", new org.json.JSONArray()).toString();
        ScheduleModel model = ScheduleModel.parse(json);
        model.setJson(json);
        ScheduleManager.getInstance().saveSchedule(model);
        return "file://" + FileUtils.resolvePath("/pure_app/schedule/index.html");
    }

    @Test
    public void playsTheProgramWithTheBridge() throws Exception {
        MainActivity activity = player(3);
        // The page bridge must be registered under both script names before any program loads.
        assertNotNull(web(activity).getJavascriptInterface("pure_basic"));
        assertNotNull(web(activity).getJavascriptInterface("pure_stats"));

        String url = saveProgram();
        // contentChanged makes the activity reload from the saved schedule; the idle lets the
        // posted load run.
        activity.contentChanged();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, web(activity).getLastLoadedUrl());

        // stop loads about:blank, blank hides the view as INVISIBLE (not GONE), play reloads the
        // saved program, close finishes the activity.
        activity.stop();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", web(activity).getLastLoadedUrl());
        activity.blank();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(IdResources.webview).getVisibility());
        activity.play();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, web(activity).getLastLoadedUrl());
        activity.close();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adAreasAreLaidOverThePageAndRotateTheirItems() throws Exception {
        // One area covering 0,0 to 100,100 is stored so the activity builds an AdArea for it at
        // start-up.
        AdAreaModel area = AdAreaModel.parse(new JSONObject().put("id", "area1").put("name", "left")
                .put("startX", 0).put("startY", 0).put("endX", 100).put("endY", 100));
        DatabaseManager.instance().getService(AdvertisementService.class).update(Collections.singletonList(area));
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(FileUtils.resolveDir("/pure_app/ad_schedule/area1"), "a.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The area's schedule has no ads and one base sheet naming a.png, the image written just
        // above into the same area folder.
        FileUtils.writeText(FileUtils.resolvePath("/pure_app/ad_schedule/area1/json/schedule.json"),
                "{\"areaId\":\"area1\",\"cycleLength\":60,\"ads\":[],\"baseSheets\":[{\"url\":\"a.png\",\"type\":2,\"length\":10}]}");
        saveProgram();
        MainActivity activity = player(3);
        FrameLayout main = activity.findViewById(IdResources.main_view);
        AdArea[] found = new AdArea[1];
        // The loop keeps the last AdArea found among the main view's children; it waits because
        // areas are added after start-up.
        idleUntil(() -> {
            for (int i = 0; i < main.getChildCount(); i++) {
                if (main.getChildAt(i) instanceof AdArea) {
                    found[0] = (AdArea) main.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        // playAd puts one container in the area; its first child is the ImageView.
        activity.playAd("area1");
        idleUntil(() -> found[0].getChildCount() == 1);
        ImageView picture = (ImageView) ((ViewGroup) found[0].getChildAt(0)).getChildAt(0);
        idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        // A red pixel at (5,5) shows the bitmap came from the PNG on disk, not a placeholder.
        assertEquals(Color.RED, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(5, 5));
        activity.stop();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After stop the area is no longer a child of the main view.
        assertEquals(-1, main.indexOfChild(found[0]));
    }

    @Test
    public void anAdAreaInsideAnotherLeavesThePageTheRest() throws Exception {
        AdCacheStore.getInstance().removeStaleAds(new java.util.ArrayList<>(Collections.singletonList(new AdAreaModel())));
        android.graphics.Point size = new android.graphics.Point();
        // The display size comes from an activity that is only built, not started, so both areas
        // can span the full screen height.
        Robolectric.buildActivity(MainActivity.class).get().getWindowManager().getDefaultDisplay().getRealSize(size);
        // outer spans x 0 to 60 and inner x 10 to 20, so inner lies wholly inside outer.
        AdAreaModel outer = AdAreaModel.parse(new JSONObject().put("id", "a1").put("name", "left")
                .put("startX", 0).put("startY", 0).put("endX", 60).put("endY", size.y));
        AdAreaModel inner = AdAreaModel.parse(new JSONObject().put("id", "a2").put("name", "inner")
                .put("startX", 10).put("startY", 0).put("endX", 20).put("endY", size.y));
        DatabaseManager.instance().getService(AdvertisementService.class).update(Arrays.asList(outer, inner));
        saveProgram();
        MainActivity activity = player(3);
        FrameLayout.LayoutParams page = (FrameLayout.LayoutParams) activity.findViewById(IdResources.webview).getLayoutParams();
        // Only the outer area shrinks the page. On a 320-wide screen the page is 260 wide with a
        // 60 left margin; inner takes nothing more.
        assertEquals(size.x - 60, page.width);
        assertEquals(60, page.leftMargin);
    }

    @Test
    public void webPagesKeepToTheirOrigins() {
        CusWebView view = (CusWebView) player(3).findViewById(IdResources.webview);
        // Pages from files may not reach other origins, and https pages may not load http content.
        assertTrue(!view.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        boolean[] granted = new boolean[2];
        android.webkit.WebChromeClient client = Shadows.shadowOf(view).getWebChromeClient();
        client.onGeolocationPermissionsShowPrompt("https://elsewhere.example", (o, allow, retain) -> granted[0] = allow);
        client.onGeolocationPermissionsShowPrompt("file://", (o, allow, retain) -> granted[1] = allow);
        assertTrue(!granted[0] && granted[1]);
    }

    @Test
    public void expiryNoticeShowsAndHides() {
        MainActivity activity = player(3);
        FrameLayout main = activity.findViewById(IdResources.main_view);
        // The notice is the last TextView among the main view's children.
        View notice = null;
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof TextView) {
                notice = main.getChildAt(i);
            }
        }
        activity.showExpired(true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Showing the notice moves it to the last child slot, so it draws above the page and ad
        // areas; hiding sets GONE.
        assertEquals(notice, main.getChildAt(main.getChildCount() - 1));
        activity.showExpired(false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void menuKeyAsksThePasswordThenShowsTheMenu() {
        // The stored password is what the dialog compares against; a wrong entry leaves the dialog
        // open.
        DatabaseManager.instance().getService(AttributeService.class).add("password", "1234");
        MainActivity activity = player(3);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(IdResources.edtPassword);
        password.setText("0000");
        dialog.findViewById(IdResources.loginConfirm).performClick();
        assertTrue(dialog.isShowing());
        password.setText("1234");
        dialog.findViewById(IdResources.loginConfirm).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        // A correct entry closes the dialog and adds the fragment tagged menu.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("menu"));
    }

    @Test
    public void faceCameraSavesSnapshotsAndShowsFrames() throws Exception {
        MainActivity activity = player(3);
        // Transactions are written as an AIDL caller would: interface token first, then the
        // arguments in order.
        IBinder binder = Robolectric.buildService(RemoteService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.obreria.h5player.IPlayAidl");
        data.writeStringList(Arrays.asList("0-0-10-10-face7-best"));
        data.writeByteArray(new byte[]{1, 2, 3});
        // Rewinds the parcel so the binder reads from the start of what was written.
        data.setDataPosition(0);
        // Code 3 takes a list of frame strings plus image bytes and saves a snapshot under today's
        // yyyyMMdd folder; its file name ends with the last two dash-separated fields.
        binder.transact(3, data, Parcel.obtain(), 0);
        File dir = new File(FileUtils.resolvePath("/pure_app/face/" + new SimpleDateFormat("yyyyMMdd").format(new Date())));
        idleUntil(() -> dir.list() != null && dir.list().length == 1 && dir.list()[0].endsWith("_face7_best.jpg"));

        Parcel frames = Parcel.obtain();
        frames.writeInterfaceToken("com.obreria.h5player.IPlayAidl");
        frames.writeStringList(Arrays.asList("0-0-10-10-face7-best"));
        frames.setDataPosition(0);
        // Code 7 carries only the frame list; the page receives it as a JSON array string passed
        // to showFaceFrame.
        binder.transact(7, frames, Parcel.obtain(), 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("showFaceFrame(\"[\\\"0-0-10-10-face7-best\\\"]\")", web(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void scriptRunsInThePage() {
        MainActivity activity = player(3);
        // execute(name, arg) evaluates name("arg") in the page, e.g. show("hello").
        activity.execute("show", "hello");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("show(\"hello\")", web(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void usbMediumWithAProgramIsImportedAndPlayed() throws Exception {
        MainActivity activity = player(3);
        File medium = new File(FileUtils.resolvePath("/usb"));
        medium.mkdirs();
        // The medium holds res.zip with schedule.json at its root and the page under schedule/,
        // the layout the import expects.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(medium, "res.zip")))) {
            zip.putNextEntry(new ZipEntry("schedule.json"));
            zip.write("{\"homepage\":\"usb.html\",\"scheduleId\":\"u1\",\"name\":\"USB\",\"updatedTime\":\"2\",\"resources\":[]}".getBytes());
            zip.putNextEntry(new ZipEntry("schedule/usb.html"));
            zip.write("<html>usb</html>".getBytes());
        }
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(medium));
        // The receiver is called directly with a mounted intent pointing at the medium folder. The
        // import then copies the page into /pure_app/schedule and loads it, asynchronously, hence
        // idleUntil.
        new MainReceiver().onReceive(activity, mounted);
        String url = "file://" + FileUtils.resolvePath("/pure_app/schedule/usb.html");
        idleUntil(() -> url.equals(web(activity).getLastLoadedUrl()));
    }
}
