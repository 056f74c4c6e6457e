/*
 * Static helpers for the app's storage and HTTP needs: mapping relative paths onto the storage
 * root, building server URLs from stored config, reading and writing UTF-8 text, deleting, listing
 * and zipping trees, and parsing query and form parameters. Most path helpers are aliases of
 * resolvePath. Failures are mostly reported by a false or empty return after printing the stack
 * trace.
 */
package app.util;

import android.net.Uri;

import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ConfigService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.device.DeviceControl;

/**
 * Files under the storage root ("/pure_app/..." paths), server URLs and request parameters.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Storage root + path. */
    public static String resolvePath(String path) {
        // Plain concatenation with no separator added, so the path needs its leading slash, as in
        // "/pure_app/...".
        return DeviceControl.getStoragePath() + path;
    }

    public static String localPath(String path) {
        return resolvePath(path);
    }

    public static String buildPath(String path) {
        return resolvePath(path);
    }

    public static String buildLocalPath(String path) {
        return resolvePath(path);
    }

    public static String getLocalPath(String path) {
        return resolvePath(path);
    }

    public static String getFullPath(String path) {
        return resolvePath(path);
    }

    public static String getDirectory(String path) {
        return resolvePath(path);
    }

    public static String getStoragePath(String path) {
        return resolvePath(path);
    }

    public static String getPath(String path) {
        return resolvePath(path);
    }

    /** Storage root + path, with the folder made when missing. */
    public static String resolveDir(String path) {
        String dir = resolvePath(path);
        // mkdirs' result is ignored; the path is returned whether or not the folder could be made.
        new File(dir).mkdirs();
        return dir;
    }

    public static String joinPath(String... parts) {
        // Needs at least one part; each later part is resolved under the previous one, so
        // joinPath("a", "b", "c") gives "a/b/c" on Android.
        File file = new File(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            file = new File(file, parts[i]);
        }
        return file.getPath();
    }

    /** The cloud server's URL for a path, from the config `https`, `server` and `serverPort`. */
    public static String buildUrl(String path) {
        ConfigService config = DatabaseManager.instance().getService(ConfigService.class);
        // All three values are read from config on each call; the https value is used as the text
        // before "://", and the port always follows a colon.
        return config.findByName(ConfigService.HTTPS) + "://" + config.findByName(ConfigService.SERVER)
                + ":" + config.findByName(ConfigService.SERVER_PORT) + path;
    }

    public static String buildServerUrl(String path) {
        return buildUrl(path);
    }

    public static String buildApiUrl(String path) {
        return buildUrl(path);
    }

    public static String serverUrl(String path) {
        return buildUrl(path);
    }

    /** The file's text, or "" when it can't be read. */
    public static String readText(String path) {
        try {
            // Reads the whole file into memory and decodes it as UTF-8; a missing or unreadable
            // file gives "".
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean writeText(String path, String text) {
        return write(path, text, false);
    }

    public static boolean appendText(String path, String text) {
        return write(path, text, true);
    }

    private static boolean write(String path, String text, boolean append) {
        File file = new File(path);
        // Makes the parent folders first so a write under a new folder works.
        file.getParentFile().mkdirs();
        // append true adds to the end; false truncates the file first.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes a file or a whole tree. */
    public static boolean delete(String path) {
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a folder must be empty before File.delete removes it;
                // their results are ignored and only the top delete's result is returned.
                delete(child.getPath());
            }
        }
        return file.delete();
    }

    public static boolean deletePath(String path) {
        return delete(path);
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean deleteRecursively(String path) {
        return delete(path);
    }

    /** Adds the path of every file under dir to out. */
    public static void listFiles(String dir, List<String> out) {
        // Depth first; only files are added, never folders, and an unreadable folder is skipped.
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child.getPath(), out);
            } else {
                out.add(child.getPath());
            }
        }
    }

    public static void zipDirectory(String src, String dstZip) throws IOException {
        File root = new File(src);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dstZip))) {
            zipInto(zip, root, "");
        }
    }

    public static void zipFolder(String src, String dstZip) throws IOException {
        zipDirectory(src, dstZip);
    }

    private static void zipInto(ZipOutputStream zip, File file, String prefix) throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                // Folder entries end in "/" and carry no data; they are written so empty folders
                // survive.
                zip.putNextEntry(new ZipEntry(name + "/"));
                zip.closeEntry();
                zipInto(zip, child, name + "/");
            } else {
                zip.putNextEntry(new ZipEntry(name));
                // Streams the file's bytes into the entry opened above.
                Files.copy(child.toPath(), zip);
                zip.closeEntry();
            }
        }
    }

    /** Unpacks the zip into dir; false when it fails or an entry would land outside dir. */
    public static boolean unzip(File zipFile, String dir) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            // Canonical paths resolve "..", so the check below compares real locations.
            File root = new File(dir).getCanonicalFile();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                // Path.startsWith compares whole name parts, so a sibling like "out2" does not
                // pass as under "out". Entries unpacked before a rejected one stay written.
                if (!target.toPath().startsWith(root.toPath())) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(zip, out);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Ends at the entry's end, where read returns -1.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** The query parameters of the request's URI, and the form fields of its body. */
    public static HashMap<String, String> parseParams(HttpRequest request) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        String uri = request.getRequestLine().getUri();
        int query = uri.indexOf('?');
        // The query is the text after the first '?'; without one only the body counts.
        parseQuery(query < 0 ? null : uri.substring(query + 1), params);
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            if (entity != null) {
                // Body fields are read after the query, so a name in both keeps the body's value.
                // The entity is consumed here.
                parseQuery(EntityUtils.toString(entity, "UTF-8"), params);
            }
        }
        return params;
    }

    private static void parseQuery(String query, HashMap<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' maps to an empty value: "a=1&b" gives a="1" and b="".
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // '+' becomes a space before decoding, so an encoded %2B stays a '+'; keys get no '+'
            // handling.
            params.put(Uri.decode(key), Uri.decode(value.replace('+', ' ')));
        }
    }
}
