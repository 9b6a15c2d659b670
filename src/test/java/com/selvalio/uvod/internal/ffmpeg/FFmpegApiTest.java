package com.selvalio.uvod.internal.ffmpeg;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class FFmpegApiTest {

    @Test
    public void encodesBase64ThroughTheNativeLibrary() {
        // The caller loads the native library before the first call, as the class itself does not.
        System.load(System.getProperty("ffmpegapi.library"));
        // The property must hold the library's absolute path, because System.load does not search.
        assertEquals("aGVsbG8=", FFmpegApi.av_base64_encode("hello".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("AP8=", FFmpegApi.av_base64_encode(new byte[] {0, (byte) 0xff}));
        // Empty input yields an empty string, not null.
        assertEquals("", FFmpegApi.av_base64_encode(new byte[0]));
    }
}
