/*
 * Receives errors; PartialCacheMoviePlayer implements it and PartialCacheSession holds one.
 */
package com.elvovia.ad.internal.movie.partialcache;

import com.elvovia.ad.internal.FiveException;

public interface PartialCacheListener {
    void onError(FiveException e);
}
