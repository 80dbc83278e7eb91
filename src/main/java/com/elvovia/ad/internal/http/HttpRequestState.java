package com.elvovia.ad.internal.http;

import com.elvovia.ad.internal.Player;
import com.elvovia.ad.internal.ad.Ad;

import java.lang.ref.WeakReference;

/**
 * Holds the requesting ad or player by weak references, together with the state
 * that decides the priority of the request.
 */

public class HttpRequestState {
    public final WeakReference<Ad> adRef;
    public final WeakReference<Player> playerRef;
    public final RequestState state;

    /**
     * Either ad or player may be null. A null is wrapped like any other value, and get() then
     * returns null.
     */
    public HttpRequestState(Ad ad, Player player, RequestState state) {
        this.adRef = new WeakReference<>(ad);
        this.playerRef = new WeakReference<>(player);
        this.state = state;
    }

    /**
     * @return The request may hold a weak reference to an ad or player,
     * if they have been disposed, the request shall be cancelled.
     */
    public boolean hasReference() {
        return adRef.get() != null || playerRef.get() != null;
    }

    /**
     * A live player's ad takes precedence over the directly held ad.
     */
    public Ad getAd() {
        Player player = playerRef.get();
        if (player != null) {
            return player.ad;
        }
        return adRef.get();
    }
}
