/*
 * Holds the current screen schedule, loaded from schedule.json on the first getInstance call.
 * needsUpdate compares a remote schedule with it and checks each resource file by existence,
 * length and hash. saveSchedule writes a new schedule and swaps it in, getHomepageUrl builds a
 * file URL to its home page, and cleanUnusedResources deletes schedule-folder files outside a
 * whitelist. When loading fails the schedule is null, which these methods treat as nothing saved.
 */
package app.player;

import android.util.Log;


import com.obreria.h5player.models.ScheduleModel;
import com.obreria.h5player.models.ScheduleResourceModel;
import com.obreria.p2p.ModuleInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedList;

import app.util.FileUtils;

/**
 * 上刊计划管理器
 *
 */
public final class ScheduleManager {
    private static ScheduleManager instance;
    private Object schedule;

    public ScheduleManager(Field schedule) {
        // Dereferencing the argument makes a null argument throw NullPointerException here.
        schedule.getClass();
        this.schedule = schedule;
    }

    public ScheduleManager() {
        try {
            // Any failure, such as a missing file or bad JSON, leaves schedule null, so
            // needsUpdate returns true for a valid remote and getHomepageUrl returns null.
            String json = FileUtils.readText(FileUtils.resolvePath("/pure_app/schedule.json"));
            ScheduleModel scheduleModel = ScheduleModel.parse(json);
            schedule = scheduleModel;
            scheduleModel.setJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static ScheduleManager getInstance() {
        if (instance == null) {
            instance = new ScheduleManager();
        }
        return instance;
    }

    /**
     * 将当前计划中的资源路径加入白名单集合，
     * 然后删除计划资源文件夹中不在白名单内、且不是备份（-bak）的文件。
     *
     * @param resources 白名单资源下载文件集合
     */
    public final void cleanUnusedResources(LinkedList resources) {
        if (this.schedule != null) {
            // The current schedule's resource paths are added, without duplicates, to the caller's
            // list, which the caller then sees extended.
            Iterator resourceModels = ((ScheduleModel) this.schedule).getResources().iterator();

            while (resourceModels.hasNext()) {
                ScheduleResourceModel model = (ScheduleResourceModel) resourceModels.next();
                String resourceDir = model.getAbsolutePath(0, null);
                if (!resources.contains(resourceDir)) {
                    resources.add(resourceDir);
                }
            }
        }

        LinkedList filesList = new LinkedList<>();
        FileUtils.listFiles(FileUtils.resolvePath("/pure_app/schedule"), filesList);
        Iterator filesIterator = filesList.iterator();

        while (filesIterator.hasNext()) {
            String filePath = (String) filesIterator.next();
            // A path containing "-bak" anywhere, including in a folder name, is kept even when it
            // is not in the whitelist.
            if (!resources.contains(filePath) && !filePath.contains("-bak")) {
                FileUtils.delete(filePath);
            }
        }
    }

    /**
     * 获取当前上刊计划首页的本地地址
     *
     * @return 首页路径
     */
    public final String getHomepageUrl() {
        if (this.schedule == null) return null;

        // The home page path is taken as relative to the schedule folder.
        String scheduleRes = FileUtils.joinPath(FileUtils.resolvePath("/pure_app/schedule"), ((ScheduleModel) this.schedule).getHomepage());

        if (!(new File(scheduleRes)).exists()) return null;

        return "file://" + scheduleRes;
    }

    /**
     * 判断上刊计划是否需要更新。
     * 现有的设备主界面文件是否要被替换为更新的文件。
     * 判断json文件中的相关属性和已有的本地json属性是否不符，或者本地json相关资源不存在的情况。
     *
     * @param remoteJson 更新jsonModel
     * @return true 需要更新
     */
    public final boolean needsUpdate(ScheduleModel remoteJson) {
        // An invalid remote schedule never replaces the current one.
        if (!remoteJson.validate()) return false;
        if (this.schedule == null) return true;
        if (!remoteJson.getHomepage().equals(((ScheduleModel) this.schedule).getHomepage())) return true;
        if (!remoteJson.getId().equals(((ScheduleModel) this.schedule).getId())) return true;
        if (!remoteJson.getUpdatedTime().equals(((ScheduleModel) this.schedule).getUpdatedTime())) return true;

        for (Object resourceObj : remoteJson.getResources()) {
            ScheduleResourceModel resource = (ScheduleResourceModel) resourceObj;
            String absolutePath = resource.getAbsolutePath(0, null);
            File currentFile = new File(absolutePath);
            // A resource passes only if it exists as a regular file of the declared length and its
            // hash matches; the first resource that fails returns true.
            if (currentFile.exists() && currentFile.isFile() && currentFile.length() == resource.getLength()) {
                String fileHash = ModuleInterface.getFileHash(absolutePath);
                // The hash is produced on demand by registering the file with ModuleInterface.
                if (fileHash == null) {
                    ModuleInterface.addFile(absolutePath);
                    fileHash = ModuleInterface.getFileHash(absolutePath);
                }

                if (!resource.getHash().equalsIgnoreCase(fileHash)) {
                    // On a hash mismatch the file is registered again. For a zip, its unpacked
                    // folder under local, named after the zip without its extension (pack.zip
                    // becomes local/pack), is deleted.
                    ModuleInterface.addFile(absolutePath);
                    if (resource.getName().endsWith("zip")) {
                        File file = new File(resource.getAbsolutePath(0, null));
                        File unzippedResourceDir = new File(FileUtils.resolvePath("/pure_app/local") + "/" + file.getName().substring(0, file.getName().lastIndexOf(".")));
                        if (unzippedResourceDir.exists() && unzippedResourceDir.isDirectory()) {
                            android.util.Log.i("Schedule: ", "delete zip");
                            FileUtils.delete(unzippedResourceDir.getAbsolutePath());
                        }
                    }
                    return true;
                }
            } else {
                return true;
            }
        }

        // False only when the identifiers, the update time and every resource file match.
        return false;
    }

    /**
     * 保存上刊计划到 /pure_app/schedule.json 文件中
     *
     * @param remoteJson 待保存的计划model
     */
    public final void saveSchedule(ScheduleModel remoteJson) {
        // The in-memory schedule is swapped only after the file write succeeds.
        boolean saved = FileUtils.writeText(FileUtils.resolvePath("/pure_app/schedule.json"), remoteJson.getJson());
        if (saved) {
            this.schedule = remoteJson;
        }
    }
}
