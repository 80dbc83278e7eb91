/*
 * Holds one ad as immutable data, together with the nested style, rule, range and timing types
 * that describe its parts, and answers lookups on that data. Styles are reached in two steps: a
 * named rule gives an index, and the index picks the style whose id matches. Beacon configs and
 * beacon records are both keyed by BeaconTrigger, and one lookup merges the triggers of both
 * lists. A last check combines creative type, player type and view config to decide on partial
 * caching. The nested holders are plain mutable classes, while the ad's own fields are final.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.beacon.BeaconConfig;
import com.elvovia.ad.internal.ad.beacon.BeaconRecord;
import com.elvovia.ad.internal.ad.beacon.BeaconTrigger;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.exception.ErrorCodeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Ad {
    public final String adId;
    public final CreativeType creativeType;
    public final String name;
    public final Long timeoutMs;
    public final AdKey ownerKey;
    public final ImpressionType impressionType;
    public final ImpressionMode impressionMode;
    public final Long startTimeMs;
    /**
     * Millisecond start and end pairs.
     */
    public final List<TimeRange> timeRanges;
    public final PlaybackModeHolder playbackMode;
    public final Integer priority;
    public final PlayerCacheType playerType;
    public final ViewConfig viewConfig;
    public final ClickAction clickAction;
    public final String url;
    public final List<String> trackingUrls;
    public final List<String> clickUrls;
    public final int durationSec;
    public final ResourceDescriptor skipButton;
    public final ResourceDescriptor replayButton;
    public final String html;
    public final Object extra;
    public final String landingUrl;
    /**
     * Name-to-index pairs read by findAdStyle; a name may repeat.
     */
    public final List<NamedIndex> rules;
    /**
     * Style entries whose id is the target of the indexes in rules.
     */
    public final List<AdStyle> buttons;
    /**
     * Configs filtered by their condition in getBeaconsFor and merged into getAllBeacons; may be
     * null.
     */
    public final List<BeaconConfig> beacons;
    public final double ratio;
    public final BeaconRecord startBeacon;
    /**
     * ViewableImpressionHandler takes this record's trigger as the condition of its
     * viewable-impression beacon.
     */
    public final BeaconRecord endBeacon;
    /**
     * Records searched by trigger in findBeaconRecord and merged into getAllBeacons; may be null.
     */
    public final List<BeaconRecord> beaconRecords;
    public final RuleHolder layout;
    public final String title;
    public final List<ResourceDescriptor> elements;
    public final ResourceDescriptor closeButton;

    /**
     * One style entry, found by its id through findAdStyle; each part is an optional public field
     * that stays null unless set.
     */
    public static class AdStyle {
        public CloseButton closeButton;
        public Integer id;
        public Corners corners;
        public Controls controls;
        public SkipButton skipButton;
        public CustomLayoutConfig customLayout;
        public Placement placement;
        public Frame frame;
        public Popup popup;
        public Overlay overlay;
        public Badge badge;

        /**
         * Defaults to no action with value 0.
         */
        public static class ActionConfig {
            public ActionType type = ActionType.NONE;
            public Integer value = 0;
        }

        public static class Badge {
            public ButtonTiming timing;
            public ActionConfig action;
        }

        public static class Bounds {
            public Integer x;
            public Integer y;
            public Integer width;
            public Integer height;
        }

        /**
         * Every button starts as NONE with a threshold of 0.09375 until the fields are set.
         */
        public static class ButtonTiming {
            public ShowButtonType closeShowType;
            public ShowButtonType skipShowType;
            public ShowButtonType replayShowType;
            public Double closeThreshold = 0.09375;
            public Double skipThreshold = 0.09375;
            public Double replayThreshold = 0.09375;

            public ButtonTiming() {
                this.closeShowType = ShowButtonType.NONE;
                this.skipShowType = ShowButtonType.NONE;
                this.replayShowType = ShowButtonType.NONE;
            }
        }

        /**
         * Each constant keeps its integer code in value; unlike Corner, this enum has no lookup
         * from a code.
         */
        public enum ActionType {
            NONE(0),
            PAUSE_RESUME(1),
            REDIRECT(2),
            PLAY_IN_FULLSCREEN(3),
            TOGGLE_SOUND(4);
            
            public final int value;

            ActionType(int value) {
                this.value = value;
            }
        }

        public enum AnimationType {
            NONE(0),
            FADE_IN(1),
            SCALE(2);
            
            public final int value;

            AnimationType(int value) {
                this.value = value;
            }
        }

        public enum Corner {
            NONE(0),
            TOP_LEFT(1),
            TOP_RIGHT(2),
            BOTTOM_LEFT(3),
            BOTTOM_RIGHT(4);
            
            public final int value;

            /**
             * Linear scan over the five constants: 3 gives BOTTOM_LEFT, while 5 or -1 throws
             * ErrorCodeException carrying the unknown code.
             */
            public static Corner fromValue(int i) throws ErrorCodeException {
                for (Corner corner : values()) {
                    if (corner.value == i) {
                        return corner;
                    }
                }
                throw new ErrorCodeException(ErrorCode.ENUM_UNKNOWN_POSITION, i);
            }

            Corner(int value) {
                this.value = value;
            }
        }

        public static class Controls {
            public ReplayType replay;
            public PromptType prompt;
            public TextStyle textStyle;
            public FormatConfig formatConfig;
            public Range range;
        }

        public static class CloseButton {
            public ButtonTiming timing;
            public ActionConfig action;
        }

        /**
         * Both corners start as NONE rather than null.
         */
        public static class Corners {
            public Corner outer = Corner.NONE;
            public Corner inner = Corner.NONE;
        }

        public static class Defaults {
        }

        public static class ElementBlock {
            /**
             * Starts as an empty list rather than null, so entries can be added directly; the
             * single resource fields stay null.
             */
            public List<ResourceDescriptor> resources = new ArrayList<>();
            public Integer id;
            public ResourceDescriptor resource;
            public ResourceDescriptor altResource;
            public ResourceDescriptor fallbackResource;
        }

        public static class Frame {
            public ButtonTiming timing;
            public ActionConfig action;
            public ElementBlock block;
        }

        public static class Overlay {
            public ButtonTiming timing;
            public ActionConfig action;
            public Integer index;
            public String kind;
            public ResourceDescriptor image;
            public ResourceDescriptor hoverImage;
            public String url;
            public String color;
            public String text;
            public List<ResourceDescriptor> resources = new ArrayList<>();
        }

        public static class Popup {
            public ButtonTiming timing;
            public ActionConfig action;
            public Integer width;
            public Integer height;
            public String title;
            public String message;
            public Integer cornerRadius;
            public Integer padding;
            public String buttonText;
            public List<ResourceDescriptor> resources = new ArrayList<>();
        }

        public enum PromptType {
            NONE(0),
            OS_PROMPT(1),
            HTML_PROMPT(2),
            LAST_FRAME(3);
            
            public final int value;

            PromptType(int value) {
                this.value = value;
            }
        }

        /**
         * Start and end bounds, each with nullable x, y, width and height.
         */
        public static class Range {
            public Bounds start;
            public Bounds end;
        }

        public enum ReplayType {
            NONE(0),
            REPLAY_WITH_BEACON(1),
            REPLAY_WITHOUT_BEACON(2);
            
            public final int value;

            ReplayType(int value) {
                this.value = value;
            }
        }

        public enum ShowButtonType {
            NONE(0),
            ALL_TIME(1),
            AFTER_VIEW_THROUGH(2),
            BEFORE_VIEW_THROUGH(3);
            
            public final int value;

            /**
             * 0 gives NONE and 2 gives AFTER_VIEW_THROUGH; any code outside 0 to 3 throws with
             * that code attached.
             */
            public static ShowButtonType fromValue(int i) throws ErrorCodeException {
                for (ShowButtonType showButtonType : values()) {
                    if (showButtonType.value == i) {
                        return showButtonType;
                    }
                }
                throw new ErrorCodeException(ErrorCode.ENUM_UNKNOWN_SHOW_BUTTON_TYPE, i);
            }

            ShowButtonType(int value) {
                this.value = value;
            }
        }

        public static class SkipButton {
            public ButtonTiming timing;
            public ActionConfig action;
        }

        public static class TextStyle {
            public String fontFamily;
            public String fontSize;
            public String color;
            public String backgroundColor;
        }
    }

    public enum Availability {
        UNSPECIFIED(0),
        ENABLED(1),
        DISABLED(2);

        Availability(int value) {
        }
    }

    public static class KeyValue {
        public String key;
        public String value;
    }

    public static class NamedIndex {
        public final String name;
        public final int index;

        public NamedIndex(String name, int index) {
            this.name = name;
            this.index = index;
        }
    }

    public static class Placement {
        public String color = "FF000000";
        public ConfigFlag configFlag;
        public LayoutSpec layout;
        public BoundsSpec bounds;
        public PlacementExtra extra;
    }

    public static class Rule {
        public String id;
        public Trigger trigger;
        public List<KeyValue> conditions;
    }

    public static class RuleHolder {
        public Rule rule;
    }

    /**
     * Codes 0 and 1, with no lookup from a code.
     */
    public enum Trigger {
        OnLoad(0),
        Impression(1);
        
        public final int value;

        Trigger(int value) {
            this.value = value;
        }
    }

    public static class TimeRange {
        public long startMs;
        public long endMs;
    }

    /**
     * Stores the given lists and objects by reference with no copying or null checks, so later
     * changes to a passed list show through the final fields.
     */
    public Ad(String adId, CreativeType creativeType, String name, Long timeoutMs, AdKey ownerKey, ImpressionType impressionType, ImpressionMode impressionMode, Long startTimeMs, List<TimeRange> timeRanges, double reservedRatio, PlaybackModeHolder playbackMode, Integer priority, PlayerCacheType playerType, ViewConfig viewConfig, ClickAction clickAction, RedirectDestination urlType, String url, String reserved, List<String> trackingUrls, List<String> clickUrls, int durationSec, ResourceDescriptor closeButton, ResourceDescriptor skipButton, ResourceDescriptor replayButton, ResourceDescriptor reservedResource, ResourceDescriptor reservedImage, String html, Object extra, String landingUrl, String reservedText, String reservedDetail, String reservedCaption, List<NamedIndex> rules, List<AdStyle> buttons, List<BeaconConfig> beacons, double ratio, BeaconRecord startBeacon, BeaconRecord endBeacon, List<BeaconRecord> beaconRecords, RuleHolder layout, String title, List<ResourceDescriptor> elements) {
        this.adId = adId;
        this.creativeType = creativeType;
        this.name = name;
        this.timeoutMs = timeoutMs;
        this.ownerKey = ownerKey;
        this.impressionType = impressionType;
        this.impressionMode = impressionMode;
        this.startTimeMs = startTimeMs;
        this.timeRanges = timeRanges;
        this.playbackMode = playbackMode;
        this.priority = priority;
        this.playerType = playerType;
        this.viewConfig = viewConfig;
        this.clickAction = clickAction;
        this.url = url;
        this.trackingUrls = trackingUrls;
        this.clickUrls = clickUrls;
        this.durationSec = durationSec;
        this.closeButton = closeButton;
        this.skipButton = skipButton;
        this.replayButton = replayButton;
        this.html = html;
        this.extra = extra;
        this.landingUrl = landingUrl;
        this.rules = rules;
        this.buttons = buttons;
        this.beacons = beacons;
        this.ratio = ratio;
        this.startBeacon = startBeacon;
        this.endBeacon = endBeacon;
        this.beaconRecords = beaconRecords;
        this.layout = layout;
        this.title = title;
        this.elements = elements;
    }

    // The last rule with the given name decides which style is returned.
    public static AdStyle findAdStyle(Ad ad, String name) {
        if (ad != null && name != null) {
            Integer index = null;
            // ad.rules is iterated without a null check, so it must be non-null; the loop never
            // stops early, so for name "close" the rules [("close",1),("close",4)] end with index
            // 4.
            for (NamedIndex rule : ad.rules) {
                if (name.equals(rule.name)) {
                    index = rule.index;
                }
            }
            if (index == null) {
                return null;
            }
            // ad.buttons must also be non-null; the first style whose id equals the index wins,
            // and a missing style, null ad or null name all give null.
            for (AdStyle adStyle : ad.buttons) {
                if (index.equals(adStyle.id)) {
                    return adStyle;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new list of the configs whose condition equals the given one, in their stored
     * order; a null beacons list gives an empty immutable list, and otherwise condition must be
     * non-null because equals is called on it.
     */
    public List<BeaconConfig> getBeaconsFor(BeaconTrigger condition) {
        if (this.beacons == null) {
            return Collections.emptyList();
        }
        List<BeaconConfig> result = new ArrayList<>();
        for (BeaconConfig beacon : this.beacons) {
            if (condition.equals(beacon.condition)) {
                result.add(beacon);
            }
        }
        return result;
    }

    /**
     * Merges the triggers from beaconRecords and beacons into one new set, so a trigger present in
     * both lists appears once; null lists and null triggers are skipped.
     */
    public Set<BeaconTrigger> getAllBeacons() {
        Set<BeaconTrigger> result = new HashSet<>();
        if (this.beaconRecords != null) {
            for (BeaconRecord record : this.beaconRecords) {
                BeaconTrigger condition = record.trigger;
                if (condition != null) {
                    result.add(condition);
                }
            }
        }
        if (this.beacons != null) {
            for (BeaconConfig beacon : this.beacons) {
                BeaconTrigger condition = beacon.condition;
                if (condition != null) {
                    result.add(condition);
                }
            }
        }
        return result;
    }

    /**
     * Returns the first record whose trigger equals the given one, or null when none matches or
     * the list is null; condition must be non-null once records exist.
     */
    public BeaconRecord findBeaconRecord(BeaconTrigger condition) {
        if (this.beaconRecords == null) {
            return null;
        }
        for (BeaconRecord record : this.beaconRecords) {
            if (condition.equals(record.trigger)) {
                return record;
            }
        }
        return null;
    }

    /**
     * True only for a MOVIE creative on the partial-cache player with a view config; any other
     * combination, including a null viewConfig, gives false.
     */
    public boolean usesPartialCache() {
        return this.creativeType == CreativeType.MOVIE && this.playerType == PlayerCacheType.PARTIAL_CACHE_PLAYER && this.viewConfig != null;
    }
}
