/*
 * Mutable holder for the values an Ad is built from, with public fields that start at defaults.
 * The defaults are a MOVIE creative, server-instructed impression mode, the full-cache player,
 * redirect in browser for both click action and url type, duration 1, ratio 0.5 and reservedRatio
 * 0.9. Every field without a default starts as null.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ad.beacon.BeaconConfig;
import com.elvovia.ad.internal.ad.beacon.BeaconRecord;

import java.util.ArrayList;
import java.util.List;

public class AdBuilder {
    public String adId;
    public CreativeType creativeType = CreativeType.MOVIE;
    public String name;
    public Long timeoutMs;
    public AdKey ownerKey;
    public ImpressionType impressionType;
    public ImpressionMode impressionMode = ImpressionMode.INSTRUCTURED_BY_SERVER;
    public Long startTimeMs;
    public List<Ad.TimeRange> timeRanges;
    public PlaybackModeHolder playbackMode;
    public double reservedRatio = 0.9d;
    public Integer priority;
    public PlayerCacheType playerType = PlayerCacheType.FULL_CACHE_PLAYER;
    public ViewConfig viewConfig;
    public ClickAction clickAction = ClickAction.REDIRECT_IN_BROWSER;
    public RedirectDestination urlType = RedirectDestination.REDIRECT_IN_BROWSER;
    public String url;
    public String reserved;
    public List<String> trackingUrls;
    public List<String> clickUrls;
    public int durationSec = 1;
    public ResourceDescriptor closeButton;
    public ResourceDescriptor skipButton;
    public ResourceDescriptor replayButton;
    public ResourceDescriptor reservedResource;
    public ResourceDescriptor reservedImage;
    public String html;
    public Object extra;
    public String landingUrl;
    public String reservedText;
    public String reservedDetail;
    public String reservedCaption;
    /**
     * rules, buttons and beacons start as empty lists, so findAdStyle and getBeaconsFor can
     * iterate them at once; trackingUrls, clickUrls, timeRanges and beaconRecords start as null.
     */
    public List<Ad.NamedIndex> rules = new ArrayList<>();
    public List<Ad.AdStyle> buttons = new ArrayList<>();
    public List<BeaconConfig> beacons = new ArrayList<>();
    public double ratio = 0.5d;
    public BeaconRecord startBeacon;
    public BeaconRecord endBeacon;
    public List<BeaconRecord> beaconRecords;
    public Ad.RuleHolder layout;
    public String title;
}
