/*
 * Deletes resource files and their .success marker files inside the cache data directory, and
 * writes empty markers, returning a Status instead of throwing. Marker names come from
 * ResourceNames.withSuccessSuffix, so a resource and its marker share a base name.
 */
package com.elvovia.ad.internal.storage;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.Status;

import java.io.File;

public class ResourceStore {
    public final CacheDirectory store;

    public ResourceStore(CacheDirectory store) {
        this.store = store;
    }

    public final Status removeResource(String name) {
        DataDirectory directory = this.store.dataDirectory;
        Result<Boolean> existsResult = directory.exists(name);
        if (!existsResult.isSuccess) {
            return Status.failure(existsResult.error);
        }
        // Removing a file that does not exist counts as success, so repeated removals are
        // harmless.
        if (!existsResult.value) { // not exists
            return Status.success();
        }
        // exists
        File file = directory.getFile(name);
        try {
            // delete returns false rather than throwing when the file cannot be removed.
            if (!file.delete()) {
                return Status.failure(new FiveException(ErrorCode.FIVE_DIRECTORY_FILE_DELETE_FAILED,
                        "File path: " + file.getAbsolutePath(), null));
            }
        } catch (SecurityException e) {
            return Status.failure(new FiveException(ErrorCode.FIVE_DIRECTORY_FILE_DELETE_EXCEPTION,
                    "File path: " + file.getAbsolutePath(), e));
        }
        return Status.success();
    }

    public Status removeResourceAndSuccess(String name) {
        // The resource is removed before its marker; if that removal fails, the marker is left in
        // place.
        Status resourceRemoved = removeResource(name);
        if (!resourceRemoved.isSuccess) {
            return Status.failure(resourceRemoved.error);
        }
        String successName = ResourceNames.withSuccessSuffix(name);
        Status markerRemoved = removeResource(successName);
        if (!markerRemoved.isSuccess) {
            return Status.failure(markerRemoved.error);
        }
        return Status.success();
    }

    public Status writeSuccessMarker(String name) {
        String successName = ResourceNames.withSuccessSuffix(name);
        // The marker is written with zero bytes of content.
        return this.store.dataDirectory.saveData(successName, new byte[0]);
    }
}
