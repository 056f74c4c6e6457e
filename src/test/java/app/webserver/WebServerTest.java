/*
 * Runs the embedded HTTP server end to end inside Robolectric. setUp starts a CloudServer on a
 * temporary directory, registers the device provider and its broadcast receiver, builds
 * MainActivity at run level 3 and starts HttpServer. It then waits until the app reports a nonzero
 * state, which every test reads as the listening port. Requests go over java.net, either through
 * get, which gathers status, content type, Location and body into an Answer, or through
 * UrlConnection so HtmlUnit can drive the set-up page. Tests check the answers against the config
 * database, the app's run level, the provider's recorded actions and the cloud server's received
 * requests.
 */
package app.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obreria.devicebase.DeviceBaseProvider;
import com.obreria.h5player.App;
import com.obreria.h5player.MainActivity;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ConfigService;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.entity.StringEntity;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.util.NameValuePair;
import org.htmlunit.html.HtmlButton;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.player.LogWriter;
import app.util.FileUtils;
import cloud.CloudServer;
import app.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
    private CloudServer cloud;
    private MainActivity player;
    private HttpServer server;

    /**
     * Raw parts of one response as read by get; body is an empty array, never null, when the
     * connection offers no stream.
     */
    private static final class Answer {
        int code;
        String type;
        String location;
        byte[] body;

        /**
         * Decodes with the platform default charset, so tests only match ASCII text against it.
         */
        String text() {
            return new String(body);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Ports 80 and 81 match the serverPort and udpPort values the settings test sends, so a
        // settings change reaches this server.
        cloud = new CloudServer(Files.createTempDirectory("cloud").toFile(), 80, 81);
        cloud.start();
        // The provider is registered under its authority before the activity is built, so the app
        // can query it during start-up.
        Robolectric.setupContentProvider(DeviceBaseProvider.class, "com.obreria.devicebase.Provider");
        // Receiver for the provider's broadcast action; the action test waits on
        // DeviceBaseProvider.actions, which this path fills.
        App.getInstance().registerReceiver(new DeviceBaseProvider.Receiver(), new IntentFilter("obreria.intent.action.BROADCAST"));
        // The level must be set before the activity is built; the action test expects wakeup to
        // return it to 3.
        App.getInstance().setRunLevel(3);
        player = Robolectric.buildActivity(MainActivity.class).setup().get();
        server = new HttpServer();
        server.start();
        // Until the state is positive there is no port to build URLs from, so no test may run
        // earlier.
        waitFor(() -> App.getInstance().getState() > 0);
    }

    @After
    public void tearDown() {
        // setUp starts fresh instances for each test, so both are stopped after every test to free
        // their ports.
        server.stop();
        cloud.stop();
    }

    /**
     * Robolectric's main looper is paused, so posted callbacks only run when it is idled. Each
     * pass idles it and sleeps 50 ms, for at most 200 passes (about 10 s). The final assert fails
     * the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Answer get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + App.getInstance().getState() + path).openConnection();
        // Redirects are not followed, so a 301 and its Location header stay visible to the caller.
        connection.setInstanceFollowRedirects(false);
        Answer answer = new Answer();
        answer.code = connection.getResponseCode();
        answer.type = connection.getContentType();
        answer.location = connection.getHeaderField("Location");
        // HttpURLConnection throws from getInputStream on error codes, so bodies of 400 and above
        // come from the error stream.
        InputStream in = answer.code < 400 ? connection.getInputStream() : connection.getErrorStream();
        answer.body = in == null ? new byte[0] : in.readAllBytes();
        return answer;
    }

    /**
     * HtmlUnit's requests through java.net: in Robolectric's sandbox android-all's
     * org.apache.http.conn.ssl classes take the place of those HtmlUnit's own client needs.
     */
    private static final class UrlConnection implements WebConnection {
        /**
         * Copies method, body (as UTF-8), status, headers and body bytes between HtmlUnit's
         * request and response types. Redirects are left to HtmlUnit.
         */
        @Override
        public WebResponse getResponse(WebRequest request) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(request.getHttpMethod().name());
            if (request.getRequestBody() != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(request.getRequestBody().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            List<NameValuePair> headers = new ArrayList<>();
            connection.getHeaderFields().forEach((name, values) -> values.forEach(value -> {
                // HttpURLConnection lists the status line under a null key; NameValuePair needs a
                // name, so it is skipped.
                if (name != null) {
                    headers.add(new NameValuePair(name, value));
                }
            }));
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            // The load time is given as 0 because no test reads it.
            return new WebResponse(new WebResponseData(body, code, connection.getResponseMessage(), headers), request, 0);
        }

        @Override
        public void close() {
        }
    }

    private static ConfigService config() {
        return DatabaseManager.instance().getService(ConfigService.class);
    }

    @Test
    public void listensOnTheFirstPortAndAnswersUnknownPathsWith404() throws Exception {
        // 1080 is the port the server is expected to bind first.
        assertEquals(1080, App.getInstance().getState());
        Answer answer = get("/nothing/here");
        assertEquals(404, answer.code);
        assertTrue(answer.text().contains("404 not found /nothing/here"));
        // An unknown /data path answers 200 rather than 404, unlike unknown static paths.
        assertEquals(200, get("/data/unknown").code);
    }

    @Test
    public void viewportRedirectsToTheSetUpPage() throws Exception {
        Answer redirect = get("/viewport");
        assertEquals(301, redirect.code);
        assertEquals("/viewport/user/index.htm", redirect.location);
        Answer page = get("/viewport/user/index.htm");
        assertEquals(200, page.code);
        assertEquals("text/html", page.type);
        assertTrue(page.text().contains("pure_basic.wakeup"));
        // A missing file under the viewport folder yields 404 even though /viewport itself
        // redirects.
        assertEquals(404, get("/viewport/user/missing.js").code);
    }

    @Test
    public void setUpPageShowsTheSummaryAndSavesTheSettings() throws Exception {
        // The name is stored before the page loads, so the summary and form must show it.
        config().updateByName("name", "Lobby");
        try (WebClient browser = new WebClient()) {
            browser.setWebConnection(new UrlConnection());
            HtmlPage page = browser.getPage("http://127.0.0.1:" + App.getInstance().getState() + "/viewport");
            // The page fills the summary and form from script, so assertions wait for background
            // jobs first.
            browser.waitForBackgroundJavaScript(5000);
            assertTrue(page.getElementById("summary").asNormalizedText().contains("name\tLobby"));
            assertTrue(page.getElementById("qr").getAttribute("src").startsWith("/data/qrcode?text=http://"));
            HtmlForm form = (HtmlForm) page.getElementById("settings");
            assertEquals("Lobby", form.getInputByName("name").getValue());
            assertEquals(config().findByName("server"), form.getInputByName("server").getValue());
            assertEquals(config().findByName("udpPort"), form.getInputByName("udpPort").getValue());

            form.getInputByName("name").setValue("Hall");
            ((HtmlButton) form.getElementsByTagName("button").get(0)).click();
            browser.waitForBackgroundJavaScript(5000);
            assertEquals("ok", page.getElementById("message").getTextContent());
            assertTrue(get("/data/setting/get").text().contains("name:\"Hall\""));
        }
    }

    @Test
    public void summaryAndDetailDescribeTheDevice() throws Exception {
        config().updateByName("name", "Lobby");
        String summary = get("/data/summary").text();
        assertTrue(summary.contains("name:\"Lobby\""));
        assertTrue(summary.contains("deviceId:\"devicebase-0001\""));
        assertTrue(summary.contains(":1080/viewport"));
        // German formatting uses a comma as decimal separator. The regex below requires a dot and
        // two decimals, so the detail must format the timezone independently of the default
        // locale. The finally block restores US so later tests see a known locale.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        String detail;
        try {
            detail = get("/data/detail").text();
        } finally {
            java.util.Locale.setDefault(java.util.Locale.US);
        }
        assertTrue(detail.contains("deviceId") && detail.contains("Lobby"));
        // (?s) lets .* span line breaks; the text must end with the timezone value followed by a
        // closing brace, e.g. "timezone: -5.00}".
        assertTrue(detail.matches("(?s).*timezone: -?[0-9]+\\.[0-9]{2}}"));
        assertEquals("Lobby", get("/data/device/name").text());
    }

    @Test
    public void actionsChangeTheRunLevelAndReachThePlayerAndDevice() throws Exception {
        // sleep gives 2, wakeup 3, background 1 and exit 0, each read straight after the request
        // returns.
        assertEquals(200, get("/data/action/sleep").code);
        assertEquals(2, App.getInstance().getRunLevel());
        get("/data/action/wakeup");
        assertEquals(3, App.getInstance().getRunLevel());
        get("/data/action/background");
        assertEquals(1, App.getInstance().getRunLevel());
        get("/data/action/stop");
        get("/data/action/pause");
        get("/data/action/play");
        // reboot and shutdown answer with their own names; they reach the provider asynchronously,
        // hence the waitFor.
        assertEquals("reboot", get("/data/action/reboot").text());
        assertEquals("shutdown", get("/data/action/shutdown").text());
        waitFor(() -> DeviceBaseProvider.actions.contains("reboot") && DeviceBaseProvider.actions.contains("shutdown"));
        get("/data/action/exit");
        assertEquals(0, App.getInstance().getRunLevel());
    }

    @Test
    public void logsAreListedAndRead() throws Exception {
        LogWriter.getInstance().log("Probe", "line one");
        assertTrue(get("/data/log/tags").text().contains("\"Probe\""));
        assertTrue(get("/data/log/tag/Probe").text().contains("line one"));
    }

    @Test
    public void settingsAreReadAndWrittenAndTheCompanyGoesThroughTheServer() throws Exception {
        // companyId starts empty, so a stored ACME afterwards can only come from this request.
        config().updateByName("companyId", "");
        Answer set = get("/data/setting/set?name=Hall&company=ACME&server=localhost&serverPort=80&udpPort=81&group=g1&category=c1&boot=true");
        assertTrue(set.text().contains("\"code\":\"1\""));
        // cloud.received holds request lines; the change must be posted to changeAttributes
        // carrying the new value.
        assertTrue(cloud.received.stream().anyMatch(l -> l.startsWith("POST /s/terminal/changeAttributes") && l.contains("value=ACME")));
        assertEquals("ACME", config().findByName("companyId"));
        String settings = get("/data/setting/get").text();
        assertTrue(settings.contains("name:\"Hall\"") && settings.contains("groupCode:\"g1\"") && settings.contains("releaseType:\"release\""));

        get("/data/setting/disable");
        assertEquals("false", config().findByName("boot"));
        get("/data/setting/enable");
        assertEquals("true", config().findByName("boot"));
    }

    @Test
    public void qrCodeDecodesToTheSummaryUrl() throws Exception {
        String url = "http://127.0.0.1:1080/viewport";
        Answer image = get("/data/qrcode?text=" + url + "&width=200&height=200");
        assertEquals("image/jpeg", image.type);
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image.body));
        // ARGB pixels are turned into luminance, then binarized, so ZXing can read the JPEG
        // despite compression noise.
        int[] pixels = picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
        assertEquals(url, text);
        // Without a text parameter there is nothing to encode, and the server answers 403.
        assertEquals(403, get("/data/qrcode?width=200").code);
    }

    @Test
    public void wifiIsReportedAndSwitched() throws Exception {
        WifiManager wifi = (WifiManager) App.getInstance().getSystemService("wifi");
        get("/data/wifi/disable");
        // The state is read back from the system WifiManager as well as from the server's own
        // report.
        assertTrue(!wifi.isWifiEnabled());
        assertTrue(get("/data/wifi/get").text().contains("enabled:false"));
        get("/data/wifi/enable");
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void downloadsAreReported() throws Exception {
        // The p2p module is started before the download endpoints are asked; stat must be a JSON
        // object and the list empty.
        com.obreria.p2p.ModuleInterface.begin(App.getInstance());
        assertTrue(get("/data/download/stat").text().startsWith("{"));
        assertEquals("[]", get("/data/download/list").text());
    }

    @Test
    public void parametersComeFromTheQueryAndTheForm() throws Exception {
        // parseParams merges query and form body. It turns '+' into a space, percent-decodes
        // values, and gives "" both to "d=" and to a bare "e". A GET with no query and no body
        // yields an empty map.
        BasicHttpEntityEnclosingRequest post = new BasicHttpEntityEnclosingRequest("POST", "/data/setting/set?a=1&b=x+y", HttpVersion.HTTP_1_1);
        post.setEntity(new StringEntity("c=%E4%B8%AD&d=&e"));
        HashMap<String, String> params = FileUtils.parseParams(post);
        assertEquals("1", params.get("a"));
        assertEquals("x y", params.get("b"));
        assertEquals("中", params.get("c"));
        assertEquals("", params.get("d"));
        assertEquals("", params.get("e"));
        assertTrue(FileUtils.parseParams(new BasicHttpRequest("GET", "/data/summary")).isEmpty());
    }
}
