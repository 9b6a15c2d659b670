/*
 * Robolectric tests of helper classes. DeviceUtils must report phone or tablet and the orientation
 * from the configured resource qualifiers. Logger must drop messages below its level.
 * UMediaProfile must return defaults for missing keys and throw when a key is read as the wrong
 * type or a missing float is read.
 */
package com.selvalio.uvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.selvalio.uvod.common.util.DeviceUtils;
import com.selvalio.uvod.internal.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void phoneInPortrait() {
        assertFalse(DeviceUtils.isTablet(context));
        assertFalse(DeviceUtils.isHoneycombTablet(context));
        assertFalse(DeviceUtils.isLandspace(context));
        // The expected text depends on the emulated SDK level and the library version string, so a
        // change in either breaks this assertion.
        assertEquals("Device: " + Build.BRAND + "_" + Build.MODEL + "\nAndroid version: 35\nuvod version: 1.4.1\n",
                DeviceUtils.getDeviceInfo());
    }

    /**
     * The "xlarge-land" qualifiers make the simulated configuration a very large screen in
     * landscape.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletInLandscape() {
        assertTrue(DeviceUtils.isTablet(context));
        assertTrue(DeviceUtils.isHoneycombTablet(context));
        assertTrue(DeviceUtils.isLandspace(context));
    }

    @Test
    public void loggerFiltersBelowItsLevel() {
        // The old level is saved and restored in finally so that other tests keep their logging
        // level.
        int level = Logger.level;
        try {
            Logger.setLevel(Log.ERROR);
            Logger.debug("T", "hidden");
            Logger.warn("T", "hidden");
            Logger.error("T", "shown");
            Logger.setLevel(Log.DEBUG);
            Logger.debugFormat("T", "%.1f", 1.5);
            // Of the four calls, only error and debugFormat pass their level, and debugFormat
            // applies "%.1f" to 1.5 to give "1.5".
            assertEquals(2, ShadowLog.getLogsForTag("T").size());
            assertEquals("shown", ShadowLog.getLogsForTag("T").get(0).msg);
            assertEquals("1.5", ShadowLog.getLogsForTag("T").get(1).msg);
        } finally {
            Logger.setLevel(level);
        }
    }

    @Test
    public void profileDefaultsAndTypes() {
        UMediaProfile profile = new UMediaProfile();
        // A missing integer reads as 0, or as the given default when one is passed.
        assertEquals(0, profile.getInteger(UMediaProfile.KEY_MEDIACODEC));
        assertEquals(7, profile.getInteger(UMediaProfile.KEY_MEDIACODEC, 7));
        assertEquals("x", profile.getString(UMediaProfile.KEY_OVERLAY_FORMAT, "x"));
        profile.setString(UMediaProfile.KEY_OVERLAY_FORMAT, UMediaProfile.FV_FORMAT__RGB__565);
        profile.setLong("l", 5L);
        assertEquals(5L, profile.getLong("l"));
        try {
            // The key now holds a String, so reading it as an integer throws ClassCastException.
            profile.getInteger(UMediaProfile.KEY_OVERLAY_FORMAT);
            fail();
        } catch (ClassCastException expected) {
        }
        try {
            // A missing float with no default throws rather than returning a value.
            profile.getFloat("absent");
            fail();
        } catch (NullPointerException expected) {
        }
        assertTrue(profile.clear().getMap().isEmpty());
    }
}
