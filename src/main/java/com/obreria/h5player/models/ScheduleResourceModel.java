/*
 * Describes one downloadable schedule file parsed from a JSON object and works out where it is
 * stored on disk. parse fills the fields once. getAbsolutePath combines a storage root chosen by
 * the schedule type, the relative dst directory and a file name, and rejects any result that
 * resolves outside that root. progress is the only field that changes after parsing, and it is
 * kept within 0 to 1.
 */
package com.obreria.h5player.models;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtils;

public class ScheduleResourceModel {
    public static final int CONTENT_RESOURCE = 0;
    public static final int AD_RESOURCE = 1;

    private String id;
    private String hash;
    private long length;
    private String url;
    private String dst;                                     // 文件存放路径，相对location存储位置的目录
    private String name;
    private String dstFile;                                 // 如果有指定保存文件名称，保存在dstFile
    private int priority;
    private int type;
    private float progress = 0.0f;

    /**
     * A missing id, hash, length, url, dst, priority or type throws JSONException. dstfile and
     * name share one try block, so when dstfile is absent name is not read either and both stay
     * null.
     */
    public static ScheduleResourceModel parse(JSONObject jResource) throws JSONException {
        ScheduleResourceModel resource = new ScheduleResourceModel();
        resource.id = jResource.getString("id");
        resource.hash = jResource.getString("hash");
        resource.length = jResource.getLong("length");
        resource.url = jResource.getString("url");
        resource.dst = jResource.getString("dst");
        try {
            resource.dstFile = jResource.getString("dstfile");
            resource.name = jResource.getString("name");
        } catch (Exception e) {
        }
        resource.priority = jResource.getInt("priority");
        resource.type = jResource.getInt("type");

        return resource;
    }

    /**
     * Ad resources get an extra subDir level, and any other scheduleType leaves baseDir empty. The
     * file name is the last URL segment unless dstFile is set, so a url ending in clip.mp4 with
     * dst video resolves to the root joined with video and clip.mp4.
     */
    public String getAbsolutePath(int scheduleType, String subDir) {
        String baseDir = "";
        switch (scheduleType) {
            case CONTENT_RESOURCE:
                baseDir = FileUtils.getStoragePath("/pure_app/schedule");
                break;
            case AD_RESOURCE:
                baseDir = FileUtils.getStoragePath("/pure_app/ad_schedule");
                baseDir = FileUtils.joinPath(baseDir, subDir);
                break;
        }

        String fileName = new File(getUrl()).getName();
        if (!TextUtils.isEmpty(dstFile)) {
            fileName = dstFile;
        }

        String path = FileUtils.joinPath(baseDir, getDst(), fileName);
        // Throws IllegalArgumentException when dst or dstFile would lead out of baseDir, for
        // example through .. segments.
        if (!isWithin(baseDir, path)) {
            throw new IllegalArgumentException("resource path outside storage directory: " + path);
        }
        return path;
    }

    private static boolean isWithin(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling such as schedule2 from passing as inside
            // schedule.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside.
            return false;
        }
    }

    public String getDst() {
        return dst;
    }

    public String getDstFile() {
        return dstFile;
    }

    public String getFileName() {
        return new File(url).getName();
    }

    public String getHash() {
        return hash;
    }

    public String getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public float getProgress() {
        return progress;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Values outside 0..1, and NaN, reset progress to 0 instead of being clamped, so 1.5 gives 0.
     */
    public void setProgress(float p) {
        if (0.0f <= p && p <= 1.0f) {
            progress = p;
        } else {
            progress = 0.0f;
        }
    }
}
