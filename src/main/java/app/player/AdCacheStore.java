/*
 * Keeps an in-memory map from ad area id to the schedule model saved in the advertisement folder.
 * The map is loaded from disk on the first getInstance call. The class decides when an area's
 * materials must be downloaded by comparing update time, file length and hash, writes new
 * schedules, and deletes folder entries for areas no longer on air. It also serves as a Glide
 * transcoder and stream encoder. The single store field holds a map, Resources or an ArrayPool
 * depending on the constructor used, and each method casts it to the type it needs.
 */
package app.player;

import android.content.res.Resources;
import android.util.Log;

import com.obreria.h5player.models.AdAreaModel;
import com.obreria.h5player.models.AdScheduleModel;
import com.obreria.h5player.models.ScheduleResourceModel;
import com.obreria.p2p.ModuleInterface;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.FileUtils;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * 广告素材缓存管理器
 *
 */
public final class AdCacheStore implements ResourceTranscoder, Encoder {
    /**
     * Created lazily by getInstance through the no-argument constructor, so the shared instance
     * holds the map form of store.
     */
    private static AdCacheStore instance;
    private Object store;

    public AdCacheStore(Object obj) {
        this.store = obj;
    }

    /**
     * Synchronized so that concurrent first calls build, and scan the disk for, only one instance.
     */
    public synchronized static AdCacheStore getInstance() {
        if (instance == null) {
            instance = new AdCacheStore();
        }
        return instance;
    }

    @Override
    public final Resource transcode(Resource resource, Options options) {
        // Works only on an instance built with Resources; it wraps the decoded bitmap resource in
        // a drawable resource bound to those Resources.
        return LazyBitmapDrawableResource.obtain((Resources) store, resource);
    }

    /**
     * 移除已经下线的广告素材
     *
     * @param currentOnLaunchAreas 当前仍在投放的广告计划素材
     */
    public final void removeStaleAds(ArrayList currentOnLaunchAreas) {
        String adFolder = FileUtils.resolvePath("/pure_app/advertisement");
        File folder = new File(adFolder);
        // An empty list means no area is live, so the whole advertisement folder and every cached
        // schedule are dropped.
        if (currentOnLaunchAreas.isEmpty()) {
            FileUtils.delete(adFolder);
            ((Map) this.store).clear();
            return;
        }
        File[] files = folder.listFiles();
        if (files == null) return;
        // A file is kept only if its name equals some area id; it is deleted when the loop reaches
        // the last index without a match. Example: with areas [a, b] and a file named c, i=0 does
        // not match, i=1 does not match and equals size-1, so c is deleted and its cache entry
        // removed.
        for (File file : files) {
            for (int i = 0; i < currentOnLaunchAreas.size(); ++i) {
                AdAreaModel area = (AdAreaModel) currentOnLaunchAreas.get(i);
                if (file.getName().equals(area.getId())) {
                    break;
                }
                if (i == currentOnLaunchAreas.size() - 1) {
                    file.delete();
                    ((Map) this.store).remove(file.getName());
                }
            }
        }
    }

    @Override
    public final boolean encode(Object data, File file, Options options) {
        boolean saved = false;
        InputStream input = (InputStream) data;
        // Borrows a 64 KiB buffer from the pool; the finally block hands it back on success and on
        // failure.
        byte[] buffer = ((ArrayPool) this.store).get(65536, byte[].class);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            while (true) {
                int count = input.read(buffer);
                if (count == -1) break;
                fos.write(buffer, 0, count);
            }
            fos.close();
            // saved becomes true only after the whole stream is copied and the file closed; any
            // IOException leaves it false.
            saved = true;
        } catch (IOException e) {
            if (android.util.Log.isLoggable("StreamEncoder", android.util.Log.DEBUG)) {
                android.util.Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {}
            }
            ((ArrayPool) this.store).put(buffer);
        }
        return saved;
    }

    /**
     * 判断广告计划是否是最新的，如果不是最新的，需要同时更新素材资源。
     *
     * @param model 待保存到缓存中的广告计划model
     * @return true 需要同时下载更新素材资源
     */
    public final boolean isUpdateNeeded(AdScheduleModel model) {
        // An invalid schedule never triggers a download.
        if (!model.validate()) return false;

        AdScheduleModel cacheModel = (AdScheduleModel) ((Map) this.store).get(model.getAreaId());
        // A cache miss means the area is new, so its materials must be fetched.
        if (cacheModel == null) return true;

        if (!model.getAreaId().equals(cacheModel.getAreaId())) return true;

        if (!model.getUpdatedTime().equals(cacheModel.getUpdatedTime())) return true;

        boolean hasNewResource = false;
        for (Object resourceObj : model.getResources()) {
            ScheduleResourceModel resourceModel = (ScheduleResourceModel) resourceObj;
            // Each resource must exist as a regular file of the declared length and then match the
            // declared hash, ignoring case; the first resource that fails returns true.
            String resourcePath = resourceModel.getAbsolutePath(1, model.getAreaId());
            File resource = new File(resourcePath);
            if (!resource.exists() || !resource.isFile() || new File(resourcePath).length() != resourceModel.getLength()) {
                return true;
            }

            String fileHash = ModuleInterface.getFileHash(resourcePath);
            // If no hash is known yet, the file is registered with ModuleInterface and the hash is
            // requested again.
            if (fileHash == null) {
                ModuleInterface.addFile(resourcePath);
                fileHash = ModuleInterface.getFileHash(resourcePath);
            }

            if (!resourceModel.getHash().equalsIgnoreCase(fileHash)) return true;
        }
        // Reached only when every resource matched, so the result is false.
        return hasNewResource;
    }

    /**
     * 保存广告上刊计划文件到广告目录中。
     *
     * @param model 待刊播的广告计划model
     */
    public final void saveSchedule(AdScheduleModel model) {
        String adFolder = FileUtils.resolvePath("/pure_app/advertisement");
        String saveTo = FileUtils.joinPath(adFolder, model.getAreaId());
        // The joined path must canonicalise to an entry directly inside the advertisement folder;
        // otherwise nothing is written or cached.
        if (!isDirectChild(adFolder, saveTo)) {
            return;
        }
        boolean saved = FileUtils.writeText(saveTo, model.getJson());
        // The cache is updated only after the write succeeds, which keeps memory in step with
        // disk.
        if (saved) {
            ((Map) this.store).put(model.getAreaId(), model);
        }
    }

    public AdCacheStore() {
        // Each file in the advertisement folder is read as one schedule JSON and keyed by its area
        // id. A missing folder, or a file that fails to read or parse, throws; the empty catch
        // then ends the scan and keeps the entries already loaded.
        store = new HashMap();
        try {
            String adFolder = FileUtils.resolvePath("/pure_app/advertisement");
            File[] advertisements = new File(adFolder).listFiles();
            String json;
            AdScheduleModel model;
            for (File ad : advertisements) {
                json = FileUtils.readText(ad.getAbsolutePath());
                model = AdScheduleModel.parse(json);
                ((Map) store).put(model.getAreaId(), model);
            }
        } catch (Exception e) {
        }
    }

    public AdCacheStore(Resources resources) {
        this.store = resources;
    }

    private static boolean isDirectChild(String folder, String path) {
        try {
            // Canonical paths resolve '..' and symbolic links before the parent is compared; an
            // IOException counts as not a child.
            File parent = new File(path).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(new File(folder).getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }
}
