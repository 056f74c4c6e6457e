/*
 * Drives the P2P module end to end on the loopback interface, using a real Tracker and UDP packets
 * built by hand, and also unit-tests the task queue ordering and the piece index file. A second
 * device is simulated in the same JVM: PeerLoader defines a separate copy of the com.obreria.p2p
 * classes, which gives it its own static module state, and secondDevice gives it separate
 * preferences and databases. Because those classes are a different type from the imported
 * ModuleInterface, they are reached only by reflection. Each test starts the module with begin,
 * and tearDown ends it and stops any tracker that was started.
 */
package com.obreria.p2p.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.obreria.p2p.Module;
import com.obreria.p2p.ModuleInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import tracker.Tracker;

@RunWith(RobolectricTestRunner.class)
public class P2PTest {
    /**
     * Kept in a field so that tearDown can stop the tracker even after a failed test.
     */
    private Tracker tracker;

    @After
    public void tearDown() {
        // Ends the module started by the test before the tracker it talks to is stopped.
        ModuleInterface.end();
        if (tracker != null) {
            tracker.stop();
        }
    }

    /**
     * Polls every 100 ms, up to seconds × 10 times (60 gives at most 600 polls, about 60 s), then
     * asserts the condition once more so that a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Loads a second, separate copy of the P2P module's classes, as a second device would have. */
    private static final class PeerLoader extends ClassLoader {
        PeerLoader(ClassLoader parent) {
            super(parent);
        }

        /**
         * Child-first only for com.obreria.p2p.*: those classes are defined again from the
         * parent's .class bytes, so their statics are separate, while everything else, such as
         * Context, is delegated and stays shared, which lets the Context passed by reflection fit.
         */
        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // The per-name lock stops two threads from defining the same class at once, which
            // defineClass would reject as a duplicate.
            synchronized (getClassLoadingLock(name)) {
                if (!name.startsWith("com.obreria.p2p.")) {
                    return super.loadClass(name, resolve);
                }
                // A class this loader has already defined is returned again, so the peer stays one
                // consistent copy.
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    // If the resource is missing, the stream is null and reading it throws; the
                    // catch turns that into ClassNotFoundException.
                    try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        loaded = defineClass(name, bytes, 0, bytes.length);
                    } catch (Exception e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
                return loaded;
            }
        }
    }

    /** The app's context with its own preferences and databases, as a second device would have. */
    private static Context secondDevice(Context base) {
        return new ContextWrapper(base) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                // The prefix keeps the second device's preferences apart from those of the first
                // peer, which uses the same context underneath.
                return super.getSharedPreferences("second_" + name, mode);
            }

            @Override
            public File getDatabasePath(String name) {
                // The databases get the same prefix, so the two peers do not share state on disk.
                return super.getDatabasePath("second_" + name);
            }

            @Override
            public Context getApplicationContext() {
                // Returns the wrapper itself, so code that asks for the application context still
                // gets the prefixed storage instead of the real app's.
                return this;
            }
        };
    }

    private static byte[] sha1(byte[] bytes) throws Exception {
        // SHA-1 gives 20 bytes, which is the hash width in every packet layout below.
        return MessageDigest.getInstance("SHA-1").digest(bytes);
    }

    /** Asks the peer on port for len bytes of the content at offset (53). */
    private static void requestBlock(DatagramSocket socket, int port, byte[] content, long offset, int len) throws Exception {
        // Request: type 53, then the 20-byte hash, the 8-byte total length, the 8-byte offset and
        // the 4-byte length wanted, 41 bytes in all.
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(request);
        out.writeByte(53);
        out.write(sha1(content));
        out.writeLong(content.length);
        out.writeLong(offset);
        out.writeInt(len);
        socket.send(new DatagramPacket(request.toByteArray(), request.size(), new InetSocketAddress("127.0.0.1", port)));
    }

    /** Asks the tracker (21) how many clients hold the content, and reads its answer (22). */
    private static int holders(int trackerPort, byte[] content) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(2000);
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(request);
            out.writeByte(21);
            out.write(sha1(content));
            out.writeLong(content.length);
            socket.send(new DatagramPacket(request.toByteArray(), request.size(), new InetSocketAddress("127.0.0.1", trackerPort)));
            DatagramPacket answer = new DatagramPacket(new byte[512], 512);
            socket.receive(answer);
            // An AssertionError is an Error and not an Exception, so a wrong answer type escapes
            // the catch below and fails the test.
            assertEquals(22, answer.getData()[0]);
            // The answer is 1 type byte, 20 hash bytes and 8 length bytes, followed by 8 bytes per
            // holder; a 45-byte answer gives (45 − 29) / 8 = 2 holders.
            return (answer.getLength() - 1 - 20 - 8) / 8;
        } catch (Exception e) {
            // A timeout or any other failure counts as no holders, so waitFor simply polls again.
            return 0;
        }
    }

    @Test
    public void aFileSharedByOnePeerIsFetchedByAnotherThroughTheTracker() throws Exception {
        tracker = new Tracker(17081);
        tracker.start();
        Context app = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("p2p").toFile();
        // 300 KiB (307200 bytes) from a fixed seed, so the content and its hash are the same on
        // every run.
        byte[] content = new byte[300 * 1024];
        new Random(7).nextBytes(content);
        File shared = new File(root, "a/shared.bin");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), content);

        ModuleInterface.begin(app);
        ModuleInterface.setWorkDirectory(new File(root, "a").getPath());
        ModuleInterface.setDeviceId("peer-a");
        ModuleInterface.setServerAddress("127.0.0.1", 17081);
        // Only the second and fourth slots are limited, to 100000; the timing check later relies
        // on these limits.
        ModuleInterface.setSpeedLimit(-1, 100000, -1, 100000, -1);
        ModuleInterface.addFile(shared.getPath());
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1(content)) {
            hex.append(String.format("%02x", b));
        }
        // getFileHash returns the SHA-1 as lowercase two-digit hex, built here the same way.
        assertEquals(hex.toString(), ModuleInterface.getFileHash(shared.getPath()));

        // Waits up to 60 s for the tracker to list peer-a as holding the content before the second
        // peer asks for it.
        waitFor(() -> holders(17081, content) > 0, 60);

        // The second loader gives peer-b its own module statics in the same JVM.
        ClassLoader second = new PeerLoader(getClass().getClassLoader());
        Class<?> peer = second.loadClass("com.obreria.p2p.ModuleInterface");
        peer.getMethod("begin", Context.class).invoke(null, secondDevice(app));
        peer.getMethod("setWorkDirectory", String.class).invoke(null, new File(root, "b").getPath());
        peer.getMethod("setDeviceId", String.class).invoke(null, "peer-b");
        peer.getMethod("setServerAddress", String.class, int.class).invoke(null, "127.0.0.1", 17081);
        // HTTP off: the file can only come from the other peer.
        peer.getMethod("setSpeedLimit", int.class, int.class, int.class, int.class, int.class).invoke(null, 0, -1, -1, -1, -1);
        Class<?> fileType = second.loadClass("com.obreria.p2p.task.DownloadFile");
        Object download = fileType.getConstructor().newInstance();
        // On another file system than the work folder, so the finished file can't be renamed there.
        File target = new File(Files.createTempDirectory(new File("/dev/shm").toPath(), "p2p").toFile(), "fetched.bin");
        fileType.getMethod("setName", String.class).invoke(download, "fetched.bin");
        fileType.getMethod("setSrc", String.class).invoke(download, "http://127.0.0.1:9/fetched.bin");
        fileType.getMethod("setDst", String.class).invoke(download, target.getPath());
        // The hash and length identify the content, the same pair that the tracker and block
        // requests use.
        fileType.getMethod("setHash", byte[].class).invoke(download, sha1(content));
        fileType.getMethod("setLength", long.class).invoke(download, (long) content.length);
        long start = System.currentTimeMillis();
        peer.getMethod("addDownload", fileType).invoke(null, download);
        Method progress = fileType.getMethod("getProgress");
        // Waits up to 200 s for progress to reach exactly 1.0; a reflective call that fails counts
        // as not finished.
        waitFor(() -> {
            try {
                return (float) progress.invoke(download) == 1.0f;
            } catch (Exception e) {
                return false;
            }
        }, 200);
        long took = System.currentTimeMillis() - start;

        assertArrayEquals(sha1(content), sha1(Files.readAllBytes(target.toPath())));
        // 307200 bytes at 100000 bytes per second takes about 3.1 s, so a transfer faster than 1 s
        // would mean the limit was not applied.
        assertTrue("the 100 KB/s upload limit held: " + took + " ms", took > 1000);
        String sent = ModuleInterface.statJson();
        // The limits can appear as given or with the first -1 shown as Integer.MAX_VALUE.
        assertTrue(sent.contains("limit:[-1,100000,-1,100000,-1]") || sent.contains("limit:[2147483647,100000"));
        assertTrue(((String) peer.getMethod("statJson").invoke(null)).contains("rx:"));
        // peer-a must have sent packets, and peer-b's stats must show received traffic.
        assertFalse(sent.contains("tx:{packets:0"));

        ModuleInterface.removeAllFile();
        // After all files are removed, the hash lookup returns null.
        assertNull(ModuleInterface.getFileHash(shared.getPath()));
        // Ends the second peer; the first one is ended in tearDown.
        peer.getMethod("end").invoke(null);
    }

    @Test
    public void aDownloadRequestIsAnsweredWithTheBlockAndItsChecksum() throws Exception {
        tracker = new Tracker(17082);
        tracker.start();
        File root = Files.createTempDirectory("p2p").toFile();
        byte[] content = new byte[5000];
        new Random(3).nextBytes(content);
        File shared = new File(root, "s.bin");
        Files.write(shared.toPath(), content);
        ModuleInterface.begin(RuntimeEnvironment.getApplication());
        ModuleInterface.setWorkDirectory(root.getPath());
        ModuleInterface.setDeviceId("seeder");
        ModuleInterface.setServerAddress("127.0.0.1", 17082);
        ModuleInterface.addFile(shared.getPath());
        // Block requests go straight to the seeder's LAN port and bypass the tracker.
        int port = Module.instance().server().getLanPort();

        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            requestBlock(socket, port, content, 1024, 1024);
            DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
            socket.receive(answer);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(answer.getData(), 0, answer.getLength()));
            // Reply: type 54, then the hash, total length, offset and length echoed back, a
            // one-byte field equal to 1, the block bytes and a CRC32 of the block.
            assertEquals(54, in.readByte());
            byte[] hash = new byte[20];
            in.readFully(hash);
            assertArrayEquals(sha1(content), hash);
            assertEquals(content.length, in.readLong());
            assertEquals(1024, in.readLong());
            assertEquals(1024, in.readInt());
            assertEquals(1, in.readByte());
            byte[] block = new byte[1024];
            in.readFully(block);
            byte[] expected = new byte[1024];
            System.arraycopy(content, 1024, expected, 0, 1024);
            assertArrayEquals(expected, block);
            CRC32 crc = new CRC32();
            crc.update(expected);
            // CRC32.getValue holds the unsigned 32 bits in a long; the cast to int matches the
            // signed readInt.
            assertEquals((int) crc.getValue(), in.readInt());

            // Only 5000 − 4500 = 500 bytes remain after this offset, short of the 1024 asked for.
            requestBlock(socket, port, content, 4500, 1024);
            socket.receive(answer);
            byte[] reply = answer.getData();
            // In this reply, byte 41, where the good reply had its 1, is 0, and byte 42 is 1.
            assertEquals(0, reply[1 + 20 + 8 + 8 + 4]);
            assertEquals(1, reply[1 + 20 + 8 + 8 + 4 + 1]);

            // A range longer than any block is refused the same way, also with no upload limit.
            byte[] big = new byte[200 * 1024];
            new Random(5).nextBytes(big);
            File bigFile = new File(root, "big.bin");
            Files.write(bigFile.toPath(), big);
            ModuleInterface.addFile(bigFile.getPath());
            ModuleInterface.setSpeedLimit(-1, -1, -1, -1, -1);
            requestBlock(socket, port, big, 0, 100 * 1024);
            socket.receive(answer);
            // Only byte 42 is checked for the 100 KiB range.
            assertEquals(1, answer.getData()[1 + 20 + 8 + 8 + 4 + 1]);
        }
        // German formatting writes decimals with a comma, which would add extra commas to the
        // list; the pattern therefore requires dot decimals whatever the locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // (?s) lets "." match line breaks in the stats text.
            assertTrue(ModuleInterface.statJson().matches("(?s).*real:\\[[0-9.]+,[0-9.]+,[0-9.]+,[0-9.]+,[0-9.]+\\].*"));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void longerDownloadsGoFirst() {
        TaskManager manager = new TaskManager();
        // 3_000_000_000 does not fit in an int, so the length has to be kept as a long; the
        // one-byte hashes come out as 1, 0 and 2, so each file is distinct.
        for (long length : new long[]{1L, 3_000_000_000L, 2L}) {
            DownloadFile file = new DownloadFile();
            file.setHash(new byte[]{(byte) length});
            file.setLength(length);
            manager.addDownload(file);
        }
        // The tasks come back ordered by length with the longest first: 3000000000, 2, 1.
        DownloadTask[] tasks = manager.downlaodTaskArray();
        assertEquals(3_000_000_000L, tasks[0].getLength());
        assertEquals(1L, tasks[2].getLength());
        manager.clearDownload();
    }

    @Test
    public void theIndexCountsTheLeadingReceivedPiecesAndKeepsThem() throws Exception {
        String name = new File(Files.createTempDirectory("ndx").toFile(), "f.ndx").getPath();
        // The index covers 20 pieces.
        IndexFile index = IndexFile.create(name, 20);
        index.write(0, 8);
        index.write(9, 3);
        // Pieces 0–7 and 9–11 are in, but 8 is missing, so only the leading run of 8 counts.
        assertEquals(8, index.getReadyCount());
        index.write(8, 1);
        // Filling piece 8 joins the two runs, giving 0–11, which is 12.
        assertEquals(12, index.getReadyCount());
        // Pieces 12–19 are still missing.
        assertFalse(index.check());
        index.close();
        IndexFile again = IndexFile.create(name, 20);
        // Reopening the same path keeps the 12 pieces that were already counted.
        assertEquals(12, again.getReadyCount());
        again.write(12, 8);
        // Writing pieces 12–19 completes all 20, and check passes.
        assertTrue(again.check());
        again.delete();
    }
}
