/*
 * Declares one static native method that maps a byte array to a String.
 */
package com.selvalio.uvod.internal.ffmpeg;

/**
 * avcodec api 封装工具类
 */
public class FFmpegApi {

    public native static String av_base64_encode(byte[] in_byte);
}
