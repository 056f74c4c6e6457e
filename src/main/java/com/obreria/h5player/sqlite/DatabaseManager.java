/*
 * Keeps one instance of each database service class so that every caller shares the same in-memory
 * cache. getService builds a service through ServiceFactory the first time its class is asked for
 * and returns the stored instance after that. clearAll walks a fixed set of services and empties
 * their tables and caches.
 */
package com.obreria.h5player.sqlite;

import com.obreria.h5player.sqlite.service.AdvertisementService;
import com.obreria.h5player.sqlite.service.AttributeService;
import com.obreria.h5player.sqlite.service.DefaultAttributeService;
import com.obreria.h5player.sqlite.service.DownloadSpeedService;
import com.obreria.h5player.sqlite.service.ExtraAttributeService;
import com.obreria.h5player.sqlite.service.PowerService;
import com.obreria.h5player.sqlite.service.ServiceFactory;
import com.obreria.h5player.sqlite.service.TaxiAdvertisementService;
import com.obreria.h5player.sqlite.service.TaxiRecordService;
import com.obreria.h5player.sqlite.service.VolumeService;

import java.util.HashMap;

/**
 * 全局维护每个DatabaseServiceBase子类的唯一实例
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    /**
     * Keyed by the requested class, and each value should be an instance of its key; getService
     * checks this again before casting.
     */
    private HashMap<Class<? extends DatabaseServiceBase>, DatabaseServiceBase> map;

    public DatabaseManager() {
        map = new HashMap<>();
    }

    public static synchronized DatabaseManager instance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * 清除各服务的数据库内容和缓存
     */

    public final void clearAll() {
        // Fetching through getService creates any service that has not been built yet, so clearAll
        // also works before those services are first used. Only these nine services are cleared
        // here, and the config table is not touched.
        final DownloadSpeedService downloadSpeedService = getService(DownloadSpeedService.class);
        final AttributeService attributeService = getService(AttributeService.class);
        final DefaultAttributeService defaultAttributeService = getService(DefaultAttributeService.class);
        final ExtraAttributeService extraAttributeService = getService(ExtraAttributeService.class);
        final PowerService powerService = getService(PowerService.class);
        final VolumeService volumeService = getService(VolumeService.class);
        final AdvertisementService advertisementService = getService(AdvertisementService.class);
        final TaxiAdvertisementService taxiAdService = getService(TaxiAdvertisementService.class);
        final TaxiRecordService taxiRecordService = getService(TaxiRecordService.class);
        downloadSpeedService.clear();
        attributeService.clear();
        defaultAttributeService.clear();
        extraAttributeService.clear();
        powerService.clear();
        volumeService.clear();
        advertisementService.clear();
        taxiAdService.clear();
        taxiRecordService.clear();
    }

    /**
     * 获取某一个DatabaseServiceBase的子类, 因为每个子类有自己的cache，所以需要保证只存在一个。
     */
    public synchronized <T extends DatabaseServiceBase> T getService(Class<T> clazz) {
        T service = null;
        try {
            final DatabaseServiceBase value = map.get(clazz);
            // A missing entry, or one of the wrong type, is replaced by a fresh instance, and the
            // isInstance check guards the cast in the else branch.
            if (value == null || !clazz.isInstance(value)) {
                service = ServiceFactory.newInstance(clazz);
                map.put(clazz, service);
            } else {
                service = clazz.cast(value);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return service;
    }
}
