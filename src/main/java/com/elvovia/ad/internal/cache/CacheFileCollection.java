/*
 * Keeps the in-memory index of cache files, split into persistent and temporary maps keyed by file
 * name. initialize fills the maps from the data directory listing and marks a file ready when its
 * success marker is also present. The getOrCreate methods add not-ready entries on demand. The
 * lookup methods return only what is already indexed. Every map access goes through lock, so
 * lookups and creation may come from any thread.
 */
package com.elvovia.ad.internal.cache;

import android.os.Handler;
import android.os.HandlerThread;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.ResourceDescriptor;
import com.elvovia.ad.internal.storage.ResourceNames;
import com.elvovia.ad.internal.storage.ResourceStore;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheFileCollection {

    public final ResourceStore storage;
    public final HandlerThread handlerThread;
    /**
     * Each CacheFile keeps the handler value current when it is created, so this must be assigned
     * before initialize or getOrCreateFile for those files to post notifications.
     */
    public Handler handler; // passed to each CacheFile
    public final Object lock;
    /**
     * Separate namespaces: the same name can be present in both maps, as different CacheFiles.
     */
    public final Map<String, CacheFile> persistentFiles;
    public final Map<String, CacheFile> tempFiles;

    public CacheFileCollection(ResourceStore storage) {
        persistentFiles = new HashMap<>();
        tempFiles = new HashMap<>();
        this.storage = storage;
        handlerThread = new HandlerThread("LocalCacheFileCollection");
        lock = new Object();
    }

    /**
     * Looks files up without creating them. Null resources and unknown names are skipped, so the
     * list can be shorter than ad.elements.
     */
    public List<CacheFile> getExistingFiles(Ad ad) {
        List<CacheFile> list = new ArrayList<>();
        for (ResourceDescriptor resource : ad.elements) {
            CacheFile file;
            if (resource == null) {
                file = null;
            } else {
                String name = ResourceNames.fileNameOf(resource);
                if (resource.persistent) {
                    file = getPersistentFile(name);
                } else {
                    file = getTempFile(name);
                }
            }
            if (file != null) {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * Returns null when the resource is null, not indexed or not yet ready. It never creates an
     * entry.
     */
    public String getReadyFilePath(ResourceDescriptor resource) {
        if (resource == null) {
            return null;
        }
        String name = ResourceNames.fileNameOf(resource);
        CacheFile file;
        if (resource.persistent) {
            file = getPersistentFile(name);
        } else {
            file = getTempFile(name);
        }
        if (file != null && file.isReady()) {
            return file.getFilePath();
        }
        return null;
    }

    /**
     * Returns a copy built under the lock, so the caller can iterate while other threads change
     * the map.
     */
    public List<String> getTempFileKeys() {
        List<String> list;
        synchronized (lock) {
            list = new ArrayList<>();
            for (CacheFile file : tempFiles.values()) {
                list.add(file.key);
            }
        }
        return list;
    }

    /*
     * スタートアップ時の動作
     *
     * - キャッシュディレクトリを走査し、存在するファイルを確認して CacheFile を格納
     */
    public Status initialize() {
        // The directory is listed and scanned outside the lock; only filling the maps is locked. A
        // failed listing leaves the maps unchanged.
        Result<List<String>> names = storage.store.dataDirectory.listFiles();
        Result<List<CacheFile>> files;
        if (!names.isSuccess) {
            files = Result.failure(names.error);
        } else {
            List<String> nameList = names.value;
            // A set gives constant-time lookups for each name's success marker during the loop.
            Set<String> nameSet = new HashSet<>(nameList);
            List<CacheFile> list = new ArrayList<>();
            for (String name : nameList) {
                boolean persistent = ResourceNames.isPermanentResource(name);
                boolean temporary = ResourceNames.isTemporaryResource(name);
                // Names that are neither persistent nor temporary resources are not indexed.
                if (!persistent && !temporary) {
                    continue;
                }
                // a file is ready when its success marker exists
                list.add(new CacheFile(handler, storage, name, persistent,
                        nameSet.contains(ResourceNames.withSuccessSuffix(name))));
            }
            files = Result.success(list);
        }
        if (!files.isSuccess) {
            return Status.failure(files.error);
        }
        synchronized (lock) {
            // fill in-memory cache file collection
            for (CacheFile cache : files.value) {
                if (cache.persistent) {
                    // put replaces any entry already registered under the same key.
                    persistentFiles.put(cache.key, cache);
                } else {
                    tempFiles.put(cache.key, cache);
                }
            }
        }
        return Status.success();
    }

    public CacheFile getOrCreateFile(ResourceDescriptor resource) {
        String name = ResourceNames.fileNameOf(resource);
        CacheFile file;
        synchronized (lock) {
            // Lookup and insertion happen under one lock, so concurrent calls for the same
            // resource get the same CacheFile and thus share its FileLoader.
            Map<String, CacheFile> map = resource.persistent ? persistentFiles : tempFiles;
            file = map.get(name);
            if (file == null) {
                file = new CacheFile(handler, storage, name, resource.persistent, false);
                map.put(name, file);
            }
        }
        return file;
    }

    public final CacheFile getPersistentFile(String name) {
        synchronized (lock) {
            return persistentFiles.get(name);
        }
    }

    public final CacheFile getTempFile(String name) {
        synchronized (lock) {
            return tempFiles.get(name);
        }
    }

    /**
     * Unlike getExistingFiles, nothing is skipped. Each element must be non-null because
     * getOrCreateFile reads resource.persistent, and the result has one entry per element, in
     * order.
     */
    public List<CacheFile> getOrCreateFiles(Ad ad) {
        List<CacheFile> list = new ArrayList<>();
        for (ResourceDescriptor resource : ad.elements) {
            list.add(getOrCreateFile(resource));
        }
        return list;
    }

    /**
     * Only drops the index entry. The file on disk and any CacheFile references held elsewhere are
     * untouched.
     */
    public void removeTempFile(String name) {
        synchronized (lock) {
            tempFiles.remove(name);
        }
    }
}
