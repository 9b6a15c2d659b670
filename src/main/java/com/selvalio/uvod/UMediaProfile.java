/*
 * Keeps player options in a name-to-value map of boxed Integer, Long, Float and String values.
 * Typed setters put values into the map, and typed getters cast them back out. A getter must match
 * the type that was stored, because each getter casts the stored object directly. The string
 * constants name options and format values, and nothing in this class reads them.
 */
package com.selvalio.uvod;

import java.util.HashMap;
import java.util.Map;

public class UMediaProfile {

    public static final String KEY_HTTP_DETECT_RANGE_SUPPORT = "http-detect-range-support";
    public static final String KEY_SKIP_LOOP_FILTER = "skip_loop_filter";

    public static final String FV_FORMAT__Auto = "";
    public static final String FV_FORMAT__RGB__565 = "fcc-rv16";
    public static final String FV_FORMAT__RGB__888 = "fcc-rv24";
    public static final String FV_FORMAT__RGBX_8888 = "fcc-rv32";
    public static final String FV_FORMAT__YV12 = "fcc-yv12";
    public static final String FV_FORMAT__OPENGL_ES2 = "fcc-_es2";

    public static final String KEY_OVERLAY_FORMAT = "overlay-format";
    public static final String KEY_FRAME_DROP = "framedrop";
    public static final String KEY_ENABLE_BACKGROUND_PLAY = "enable-background-play";
    public static final String KEY_ENABLE_DETACHED_SURFACE_TEXTURE = "enable-detached-surface-texture";
    public static final String KEY_MEDIACODEC = "mediacodec";
    public static final String KEY_MEDIACODEC_AUTO_ROTATE = "mediacodec-auto-rotate";
    public static final String KEY_MEDIACODEC_HEVC = "mediacodec-hevc";
    public static final String KEY_MEDIACODEC_HANDLE_RESOLUTION_CHANGE = "mediacodec-handle-resolution-change";
    public static final String KEY_OPENSLES = "opensles";
    public static final String KEY_USING_MEDIA_DATASOURCE = "using-mediadatasource";
    public static final String KEY_START_ON_PREPARED = "start-on-prepared";
    public static final String KEY_RENDER_SURFACUE = "render-surface";
    public static final String KEY_RENDER_TEXTURE = "render-texture";
    public static final String KEY_RENDER_NO = "render-no";
    public static final String KEY_PACKET_BUFFERING = "packet-buffering";
    public static final String KEY_MAX_BUFFER_SIZE = "max-buffer-size";
    public static final String KEY_FIRRT_HIGH_WATER_MARK_MS = "first-high-water-mark-ms";
    public static final String KEY_NEXT_HIGH_WATER_MARK_MS = "next-high-water-mark-ms";
    public static final String KEY_LAST_HIGH_WATER_MARK_MS = "last-high-water-mark-ms";
    public static final String KEY_MIN_FRAMES = "min-frames";
    public static final String KEY_LIVE_STREAMING = "live-streaming";
    public static final String KEY_PREPARE_TIMEOUT = "prepare-timeout";
    public static final String KEY_READ_FRAME_TIMEOUT = "read-frame-timeout";
    public static final String KEY_MAX_CACHED_DURATION = "max-cached-duration";

    /**
     * Backing store shared by every accessor and returned as-is by getMap; setting a name again
     * replaces its earlier value.
     */
    private Map<String, Object> values = new HashMap<>();

    public UMediaProfile() {

    }

    public final boolean containsKey(String name) {
        return values.containsKey(name);
    }

    /**
     * An absent key gives 0, so a stored 0 and a missing key look the same; use containsKey or the
     * two-argument form to tell them apart. A value stored with setLong fails the Integer cast.
     */
    public final int getInteger(String name) {
        int value = 0;
        if (values.containsKey(name))
            value = ((Integer)(values.get(name))).intValue();
        return value;
    }
    public final int getInteger(String name, int defaultValue) {
        int value = defaultValue;
        if (values.containsKey(name))
            value = ((Integer)(values.get(name))).intValue();
        return value;
    }
    /**
     * There is no presence check here: the key must exist and hold a Long, or unboxing the null
     * from the map throws NullPointerException.
     */
    public final long getLong(String name) {
        return ((Long)(values.get(name))).longValue();
    }
    /**
     * Same precondition as getLong: the key must exist and hold a Float.
     */
    public final float getFloat(String name) {
        return ((Float)(values.get(name))).floatValue();
    }
    // 返回name键对应的String字符串，如果不存在，则返回defaultValue参数的值
    public final String getString(String name, String defaultValue) {
        String result = defaultValue;
        // The default applies only to a missing key; after setString(name, null), containsKey is
        // true and null is returned instead.
        if (values.containsKey(name))
            result = (String)(values.get(name));
        return result;
    }

    /**
     * Autoboxes to Integer, so only getInteger can read this value back.
     */
    public final void setInteger(String name, int value) {
        values.put(name, value);
    }
    public final void setLong(String name, long value) {
        values.put(name, value);
    }
    public final void setFloat(String name, float value) {
        values.put(name, value);
    }
    public final void setString(String name, String value) {
        values.put(name, value);
    }

    /**
     * Returns the live backing map rather than a copy, so writes through it change this profile.
     */
    public Map<String, Object> getMap() {
        return values;
    }

    /**
     * Empties the shared map in place, which also empties any map obtained earlier from getMap.
     */
    public final UMediaProfile clear() {
        values.clear();
        return this;
    }
}
