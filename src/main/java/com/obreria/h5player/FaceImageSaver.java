/*
 * A Runnable that carries up to three arguments whose meaning depends on kind. Kind 0 forwards a
 * MainActivity and two strings to MainActivity.runScript. Any other kind treats the arguments as a
 * list of droplet strings and image bytes, and writes the bytes to a time-stamped .jpg file under
 * the face directory. The target path is checked to stay inside that directory before anything is
 * written.
 */
package com.obreria.h5player;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.player.LogWriter;
import app.util.FileUtils;
import strings.HashUtils;

public final class FaceImageSaver implements Runnable {
    /**
     * Selects the action in run(): 0 runs a script, and every other value saves an image.
     */
    public final int kind;
    public final Object firstArg, secondArg;
    public final Serializable thirdArg;

    public FaceImageSaver(Object firstArg, Object secondArg, Serializable thirdArg, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity.runScript((MainActivity) firstArg, (String) secondArg, (String) thirdArg);
                return;
            }

            default: {
                // In the saving branch, firstArg must be a List<String> and thirdArg a byte[].
                final List<String> droplets = (List<String>) firstArg;
                byte[] data = (byte[]) thirdArg;

                String extra = "";

                // The first droplet must have at least six dash-separated fields, and fields 4 and
                // 5 form the file-name suffix: "a-b-c-d-42-left" gives "_42_left". With no
                // droplets the suffix stays empty and nothing is logged.
                if (droplets.size() > 0) {
                    String uniqId = kotlin.text.StringsKt.split(droplets.get(0), new String[]{"-"}, false, 0).get(4);
                    String prefer = kotlin.text.StringsKt.split(droplets.get(0), new String[]{"-"}, false, 0).get(5);
                    extra = "_" + uniqId + "_" + prefer;

                    LogWriter.getInstance().log("camera_preview", droplets.get(0));
                }

                OutputStream outputStream = null;
                // The path takes the form faceDir/day folder/timestamp plus suffix plus ".jpg",
                // with the day as yyyyMMdd and the timestamp as yyyyMMddHHmmss.
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                        Locale.CHINA);
                String faceDir = FileUtils.getFullPath("/pure_app/face");
                StringBuilder fileName = new StringBuilder()
                        .append(faceDir)
                        .append(File.separator)
                        .append(dayFormat.format(new Date()))
                        .append(File.separator)
                        .append(timeFormat.format(new Date()));

                File file = new File(HashUtils.appendAndBuild(fileName, extra, ".jpg"));

                try {
                    // Returns without writing when the canonical path leaves faceDir, for example
                    // when the droplet-derived suffix contains "../".
                    if (!isInside(new File(faceDir), file)) {
                        return;
                    }
                    // The day folder is created on demand. If creation fails, the FileOutputStream
                    // constructor throws and the exception is only printed.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    outputStream = new BufferedOutputStream(new FileOutputStream(file));

                    outputStream.write(data);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the file even when the write fails, and a close
                    // error is only printed.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops sibling prefixes from matching: base "/data/face" becomes "/data/face/", so
     * "/data/face2/x.jpg" is outside, and so is the base directory itself.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.startsWith(prefix);
    }
}
