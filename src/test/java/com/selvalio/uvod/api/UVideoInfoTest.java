/*
 * Checks that UVideoInfo.parse turns a JSON reply into definitions, a chosen default and DRM data,
 * that error replies and malformed JSON are reported, and that the parsed object survives a Parcel
 * round trip. Robolectric supplies Parcel off the device.
 */
package com.selvalio.uvod.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UVideoInfoTest {
    /**
     * There are four rate entries, but "SD" repeats "sd" in another case, so three definitions are
     * expected: the first sd entry (a_sd.mp4) is kept and dup.mp4 is dropped. Only hd carries
     * "default":1.
     */
    private static final String INFO = "{\"retcode\":0,\"domain\":\"v.test\",\"video_duration\":120,\"flash_p2p\":true,"
            + "\"multi_rate_info\":["
            + "{\"type\":\"sd\",\"filename\":\"a_sd.mp4\",\"width\":640,\"height\":360},"
            + "{\"type\":\"hd\",\"filename\":\"a_hd.mp4\",\"width\":1280,\"height\":720,\"default\":1},"
            + "{\"type\":\"SD\",\"filename\":\"dup.mp4\",\"width\":1920,\"height\":1080},"
            + "{\"type\":\"fhd\",\"filename\":\"a_fhd.mp4\",\"width\":1920,\"height\":1080}],"
            + "\"drm_info\":{\"enable\":true,\"xkey\":\"k1\"}}";

    @Test
    public void parsesDefinitionsDefaultAndDrm() {
        UVideoInfo info = UVideoInfo.parse(INFO);
        assertTrue(info.isLoadSuccess());
        assertEquals("v.test", info.getDomain());
        assertEquals(120, info.getDuration());
        assertEquals(3, info.getVideoDefinitions().size());
        // The expected order is fhd, hd, sd, not the JSON order sd, hd, fhd.
        assertEquals("fhd", info.getVideoDefinitions().get(0).type);
        assertEquals("hd", info.getVideoDefinitions().get(1).type);
        assertEquals("a_sd.mp4", info.getVideoDefinitions().get(2).filePath);
        assertEquals("hd", info.getDefaultDefinition().type);
        // The index counts in that parsed order, so hd sits at 1, behind fhd.
        assertEquals(1, info.getDefaultDefintionIndex());
        assertTrue(info.getDrmData().isOpen);
        assertEquals("k1", info.getDrmData().xkey);
        // drm_info has no rkey, so that field stays null.
        assertNull(info.getDrmData().rkey);
    }

    @Test
    public void withoutAMarkedDefaultTheTallestIsChosen() {
        // With no default flag the 720-high hd entry is chosen, and it is also first in the list,
        // so its index is 0.
        UVideoInfo info = UVideoInfo.parse("{\"multi_rate_info\":[{\"type\":\"sd\",\"height\":360},{\"type\":\"hd\",\"height\":720}]}");
        assertEquals("hd", info.getDefaultDefinition().type);
        assertEquals(0, info.getDefaultDefintionIndex());
    }

    @Test
    public void errorsAndBadJson() {
        // A non-zero retcode means the load failed, and errMsg is returned by getMsg.
        UVideoInfo info = UVideoInfo.parse("{\"retcode\":12,\"errMsg\":\"not found\"}");
        assertFalse(info.isLoadSuccess());
        assertEquals(12, info.getRetCode());
        assertEquals("not found", info.getMsg());
        // Plain text, a JSON array where an object is needed, and a truncated object each give
        // null instead of throwing.
        assertNull(UVideoInfo.parse("not json"));
        assertNull(UVideoDefinition.parse("[]"));
        assertNull(UVideoDrmInfo.parse("{"));
        // Only a numeric flag such as 1 marks the default, so true leaves isDefault false. A
        // missing filename gives an empty path, not null.
        UVideoDefinition definition = UVideoDefinition.parse("{\"type\":\"hd\",\"default\":true}");
        assertFalse(definition.isDefault);
        assertEquals("", definition.filePath);
    }

    @Test
    public void survivesAParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(UVideoInfo.parse(INFO), 0);
        // Writing left the position at the end, so it must be reset before reading.
        parcel.setDataPosition(0);
        UVideoInfo copy = parcel.readParcelable(UVideoInfo.class.getClassLoader());
        assertEquals("v.test", copy.getDomain());
        assertTrue(copy.isOpenFlashP2p());
        assertEquals(3, copy.getVideoDefinitions().size());
        assertEquals("a_fhd.mp4", copy.getVideoDefinitions().get(0).filePath);
        assertEquals(720, copy.getDefaultDefinition().height);
        assertEquals("k1", copy.getDrmData().xkey);
        assertTrue(copy.isLoadSuccess());
    }
}
