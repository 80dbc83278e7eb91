/*
 * Unit tests of the ad model: style lookup by rule name, beacon lookup by trigger, the
 * partial-cache check, enum decoding from wire values, ad size presets, value equality of keys,
 * descriptors, rects and triggers, and layout defaults. The public START, HALF and REAL triggers
 * and the ad factory are shared with other test classes, which build ads and trackers from them.
 */
package com.elvovia.ad.internal.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.beacon.BeaconCategory;
import com.elvovia.ad.internal.ad.beacon.BeaconConfig;
import com.elvovia.ad.internal.ad.beacon.BeaconRecord;
import com.elvovia.ad.internal.ad.beacon.BeaconSource;
import com.elvovia.ad.internal.ad.beacon.BeaconTrigger;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.ad.custom_layout.LayoutOptions;
import com.elvovia.ad.internal.ad.custom_layout.LayoutPolicy;
import com.elvovia.ad.internal.ad.custom_layout.LayoutVisibility;
import com.elvovia.ad.internal.ad.custom_layout.Rect;
import com.elvovia.ad.internal.ad.custom_layout.TextAlignment;
import com.elvovia.ad.internal.ad.custom_layout.TextLayout;
import com.elvovia.ad.internal.exception.ErrorCodeException;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class AdModelTest {

    public static final BeaconTrigger START = new BeaconTrigger(BeaconCategory.MOVIE, BeaconSource.MOVIE_POSITION, 0, 0);
    public static final BeaconTrigger HALF = new BeaconTrigger(BeaconCategory.MOVIE, BeaconSource.MOVIE_POSITION, 5000, 0.5);
    public static final BeaconTrigger REAL = new BeaconTrigger(BeaconCategory.REAL, BeaconSource.SUCCESSION, 1000, 0.5);

    /**
     * Fills every other constructor argument with fixed values, including AdKey 1-2-3 and creative
     * type MOVIE. Tests vary only the player cache type, view config, style rules, styles, beacon
     * configs, end beacon, beacon records and resource elements.
     */
    public static Ad ad(PlayerCacheType playerType, ViewConfig viewConfig, List<Ad.NamedIndex> rules, List<Ad.AdStyle> buttons,
                 List<BeaconConfig> beacons, BeaconRecord endBeacon, List<BeaconRecord> records,
                          List<ResourceDescriptor> elements) {
        return new Ad("ad", CreativeType.MOVIE, null, null, new AdKey(1, 2, 3), ImpressionType.START, ImpressionMode.INSTRUCTURED_BY_SERVER,
                null, null, 0.9, null, null, playerType, viewConfig, ClickAction.REDIRECT_IN_BROWSER,
                RedirectDestination.REDIRECT_IN_BROWSER, null, null, null, null, 1, null, null, null, null, null, null, null, null,
                null, null, null, rules, buttons, beacons, 0.5, null, endBeacon, records, null, null, elements);
    }

    /**
     * Only the id is set; the other style fields keep their defaults.
     */
    private static Ad.AdStyle style(int id) {
        Ad.AdStyle style = new Ad.AdStyle();
        style.id = id;
        return style;
    }

    @Test
    public void theLastRuleOfANameDecidesTheStyle() {
        Ad.AdStyle first = style(1);
        Ad.AdStyle second = style(2);
        // "close" has two rules, and the later one, pointing at index 2, must win.
        Ad ad = ad(null, null, List.of(new Ad.NamedIndex("close", 1), new Ad.NamedIndex("skip", 1), new Ad.NamedIndex("close", 2)),
                List.of(first, second), null, null, null, null);

        assertSame(second, Ad.findAdStyle(ad, "close"));
        assertSame(first, Ad.findAdStyle(ad, "skip"));
        // A name with no rule, a null ad, and a rule pointing at an index that no style has (9
        // below) all give null.
        assertNull(Ad.findAdStyle(ad, "replay"));
        assertNull(Ad.findAdStyle(null, "close"));
        Ad missing = ad(null, null, List.of(new Ad.NamedIndex("close", 9)), List.of(first), null, null, null, null);
        assertNull(Ad.findAdStyle(missing, "close"));
    }

    @Test
    public void beaconsAreFoundByTheirTrigger() {
        BeaconConfig half = new BeaconConfig(HALF);
        BeaconRecord end = new BeaconRecord(null, "end", REAL);
        // BeaconConfig(null) has no trigger and must be left out of getAllBeacons.
        Ad ad = ad(null, null, List.of(), List.of(), List.of(half, new BeaconConfig(START), new BeaconConfig(null)), end,
                List.of(end, new BeaconRecord(null, "half", new BeaconTrigger(BeaconCategory.MOVIE, BeaconSource.MOVIE_POSITION, 5000, 0.5))), null);

        // The lookup trigger is a new object equal by value to HALF, so matching goes by equals
        // rather than identity; only the HALF config matches.
        assertEquals(List.of(half), ad.getBeaconsFor(new BeaconTrigger(BeaconCategory.MOVIE, BeaconSource.MOVIE_POSITION, 5000, 0.5)));
        // The set gathers triggers from both configs and records: HALF and START from the configs,
        // REAL and an equal HALF from the records, with the duplicate collapsed.
        assertEquals(Set.of(START, HALF, REAL), ad.getAllBeacons());
        assertSame(end, ad.findBeaconRecord(REAL));
        // START appears only among the configs, so no record matches it.
        assertNull(ad.findBeaconRecord(START));

        // Null beacon lists give empty results and a null record rather than an exception.
        Ad none = ad(null, null, List.of(), List.of(), null, null, null, null);
        assertTrue(none.getBeaconsFor(HALF).isEmpty());
        assertTrue(none.getAllBeacons().isEmpty());
        assertNull(none.findBeaconRecord(HALF));
    }

    @Test
    public void onlyAPartialCacheMovieWithAViewUsesThePartialCache() {
        // Both conditions are needed: the partial-cache player type and a non-null view config.
        // Missing either gives false.
        assertTrue(ad(PlayerCacheType.PARTIAL_CACHE_PLAYER, new ViewConfig(), null, null, null, null, null, null).usesPartialCache());
        assertFalse(ad(PlayerCacheType.PARTIAL_CACHE_PLAYER, null, null, null, null, null, null, null).usesPartialCache());
        assertFalse(ad(PlayerCacheType.FULL_CACHE_PLAYER, new ViewConfig(), null, null, null, null, null, null).usesPartialCache());
    }

    /**
     * Checks the exception type, that the error code is the very same constant, and that the
     * message ends with the rejected number.
     */
    private static void assertRefused(ErrorCode code, int value, ThrowingRunnable fromValue) {
        ErrorCodeException e = assertThrows(ErrorCodeException.class, fromValue);
        assertSame(code, e.errorCode);
        assertTrue(e.getMessage().endsWith("unknown enum value " + value));
    }

    @Test
    public void fromValueTakesKnownCodesAndRefusesOthers() throws Exception {
        assertSame(BeaconType.VIMP, BeaconType.fromValue(18));
        assertRefused(ErrorCode.ENUM_UNKNOWN_BEACON_TYPE, 6, () -> BeaconType.fromValue(6));
        assertSame(OrientationType.FIX_TO_PORTRAIT, OrientationType.fromValue(2));
        assertRefused(ErrorCode.ENUM_UNKNOWN_ORIENTATION_TYPE, 4, () -> OrientationType.fromValue(4));
        assertSame(BlankSpaceClickType.REDIRECT, BlankSpaceClickType.fromValue(2));
        assertRefused(ErrorCode.ENUM_UNKNOWN_BLANK_SPACE_CLICK_TYPE, 4, () -> BlankSpaceClickType.fromValue(4));
        assertSame(VideoClickType.DISPLAY_ELEMENTS, VideoClickType.fromValue(3));
        assertRefused(ErrorCode.ENUM_UNKNOWN_VIDEO_CLICK_TYPE, -1, () -> VideoClickType.fromValue(-1));
        assertSame(ElementDisplayType.ON_TAP, ElementDisplayType.fromValue(2));
        assertRefused(ErrorCode.ENUM_UNKNOWN_ELEMENT_DISPLAY_TYPE, 0, () -> ElementDisplayType.fromValue(0));
        assertSame(ElementPosition.BOTTOM_CENTER, ElementPosition.fromValue(9));
        assertRefused(ErrorCode.ENUM_UNKNOWN_ELEMENT_POSITION, 10, () -> ElementPosition.fromValue(10));
        assertSame(Ad.AdStyle.Corner.BOTTOM_RIGHT, Ad.AdStyle.Corner.fromValue(4));
        assertRefused(ErrorCode.ENUM_UNKNOWN_POSITION, 5, () -> Ad.AdStyle.Corner.fromValue(5));
        assertSame(Ad.AdStyle.ShowButtonType.AFTER_VIEW_THROUGH, Ad.AdStyle.ShowButtonType.fromValue(2));
        assertRefused(ErrorCode.ENUM_UNKNOWN_SHOW_BUTTON_TYPE, 4, () -> Ad.AdStyle.ShowButtonType.fromValue(4));
        // ImpressionType accepts 0 and 2 but signals an unknown value with JSONException instead
        // of ErrorCodeException.
        assertSame(ImpressionType.NONE, ImpressionType.fromValue(0));
        assertSame(ImpressionType.VIEW_THROUGH, ImpressionType.fromValue(2));
        assertThrows(JSONException.class, () -> ImpressionType.fromValue(3));
    }

    @Test
    public void adSizesMatchTheirPresets() {
        assertSame(AdSize.SizeType.W640_H360, new AdSize(640, 360).sizeType);
        assertSame(AdSize.SizeType.W360_H640, new AdSize(360, 640).sizeType);
        // A size one pixel off any preset falls back to FREE_SIZE.
        assertSame(AdSize.SizeType.FREE_SIZE, new AdSize(641, 360).sizeType);
        // Every preset except FREE_SIZE round-trips through fromSizeType; FREE_SIZE has no fixed
        // width and height, so it is refused below.
        for (AdSize.SizeType type : AdSize.SizeType.values()) {
            if (type != AdSize.SizeType.FREE_SIZE) {
                assertSame(type, AdSize.fromSizeType(type).sizeType);
            }
        }
        AdSize medium = AdSize.fromSizeType(AdSize.SizeType.W300_H250);
        assertEquals(300, medium.width);
        assertEquals(250, medium.height);
        assertThrows(IllegalArgumentException.class, () -> AdSize.fromSizeType(AdSize.SizeType.FREE_SIZE));
    }

    @Test
    public void equalityRules() {
        assertEquals(new AdKey(1, 2, 3), new AdKey(1, 2, 3));
        assertEquals(new AdKey(1, 2, 3).hashCode(), new AdKey(1, 2, 3).hashCode());
        // Field order matters: the same numbers reversed make a different key.
        assertNotEquals(new AdKey(1, 2, 3), new AdKey(3, 2, 1));
        assertEquals("1-2-3", new AdKey(1, 2, 3).toKeyString());

        // withName leaves the value null, the two ints 0 and the flag false. A different value or
        // a different first int makes the descriptors unequal.
        assertEquals(ResourceDescriptor.withName("a"), new ResourceDescriptor("a", null, 0, 0, false));
        assertEquals(ResourceDescriptor.withValue("a", "v").hashCode(), new ResourceDescriptor("a", "v", 0, 0, false).hashCode());
        assertNotEquals(ResourceDescriptor.withName("a"), ResourceDescriptor.withValue("a", "v"));
        assertNotEquals(ResourceDescriptor.withName("a"), new ResourceDescriptor("a", null, 1, 0, false));

        assertEquals(new Rect(1, 2, 3, 4), new Rect(1, 2, 3, 4));
        // The exact hash is pinned, so any change to Rect's hash formula fails here.
        assertEquals(5568, new Rect(1, 2, 3, 4).hashCode());
        assertNotEquals(new Rect(1, 2, 3, 4), new Rect(1, 2, 4, 3));

        // Ratios 1e-7 apart compare equal and hash the same, while ratios 1e-6 apart (the last
        // line) differ. Category, source and threshold must match exactly.
        BeaconTrigger nearHalf = new BeaconTrigger(BeaconCategory.MOVIE, BeaconSource.MOVIE_POSITION, 5000, 0.5000001);
        assertEquals(HALF, nearHalf);
        assertEquals(HALF.hashCode(), nearHalf.hashCode());
        assertNotEquals(HALF, new BeaconTrigger(BeaconCategory.REAL, BeaconSource.MOVIE_POSITION, 5000, 0.5));
        assertNotEquals(HALF, new BeaconTrigger(BeaconCategory.MOVIE, BeaconSource.SUCCESSION, 5000, 0.5));
        assertNotEquals(HALF, new BeaconTrigger(BeaconCategory.MOVIE, BeaconSource.MOVIE_POSITION, 5001, 0.5));
        assertNotEquals(HALF, new BeaconTrigger(BeaconCategory.MOVIE, BeaconSource.MOVIE_POSITION, 5000, 0.500001));
    }

    @Test
    public void layoutDefaults() {
        // A null policy and a null mode both default to ALWAYS.
        LayoutOptions options = new LayoutOptions(null, null, null);
        assertSame(LayoutPolicy.ALWAYS, options.policy);
        assertSame(LayoutVisibility.ALWAYS, options.mode);
        // A null alignment becomes CENTER, a null bold becomes true and a null italic becomes
        // false; the explicit values passed below override them.
        TextLayout text = new TextLayout("t", null, null, null, null, null, null, null);
        assertSame(TextAlignment.CENTER, text.alignment);
        assertTrue(text.bold);
        assertFalse(text.italic);
        TextLayout set = new TextLayout("t", null, null, TextAlignment.CENTER, false, true, 12, 2);
        assertFalse(set.bold);
        assertTrue(set.italic);
    }
}
