/*
 * Collects one report's fields through chained setters that each return this, then turns them into
 * the query string that ReportManager.sendReport appends to its endpoint. The setters store values
 * as given, and toQueryString decides what is skipped or encoded.
 */
package com.selvalio.uvod.report;

import android.net.Uri;
import android.text.TextUtils;

public class ReportParams {

    private String videoId;
    private String host;
    private String location;
    private String videoUrl;

    private String playerId;
    private String sdkVersion;
    private String env;

    /**
     * Written by both setStep and setMetrics, so whichever runs last wins; it stays 0 if neither
     * is called.
     */
    private int step; // metrics

    /**
     * value, value1, value2, bandwidthInfo and bufferTime are emitted as val, val1, val2, bi and
     * bt; reportEvent fills them from its url, loc, ub, error and interval arguments in that
     * order.
     */
    private String value;  // metrics
    private String value1;
    private String value2;
    private String bandwidthInfo;
    private String bufferTime;

    private String clientMediaId;
    /**
     * Emitted as pla; reportEvent stores its numeric format argument here as text.
     */
    private String platform;
    private String timestamp;
    /**
     * Written unencoded as format; reportEvent puts the stream type code from 0 to 4 here.
     */
    private int format;
    private String network;

    public ReportParams setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public ReportParams setHost(String host) {
        this.host = host;
        return this;
    }

    public ReportParams setStep(int step) {
        this.step = step;
        return this;
    }

    public ReportParams setLocation(String location) {
        this.location = location;
        return this;
    }

    public ReportParams setPlayerId(String playerId) {
        this.playerId = playerId;
        return this;
    }

    public ReportParams setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public ReportParams setEnv(String env) {
        this.env = env;
        return this;
    }

    public ReportParams setClientMediaId(String clientMediaId) {
        this.clientMediaId = clientMediaId;
        return this;
    }

    public ReportParams setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public ReportParams setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ReportParams setFormat(int format) {
        this.format = format;
        return this;
    }

    public ReportParams setNetwork(String network) {
        this.network = network;
        return this;
    }

    public ReportParams setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    /**
     * The five strings land in val, val1, val2, bi and bt in turn, and step replaces any earlier
     * setStep value.
     */
    public ReportParams setMetrics(int step, String value, String value1, String value2, String bandwidthInfo, String bufferTime) {
        this.step = step;
        this.value = value;
        this.value1 = value1;
        this.value2 = value2;
        this.bandwidthInfo = bandwidthInfo;
        this.bufferTime = bufferTime;
        return this;
    }


    /**
     * Text values are URL-encoded, so characters like & or = inside a URL field stay in its value.
     * Empty text fields are skipped, but step, pla, format, network, bi and bt are always written,
     * appearing as "null" when unset. The result always ends with a trailing &.
     */
    public String toQueryString() {
        // With only step=1 set and everything else left unset, the output is
        // step=1&pla=null&format=0&network=null&bi=null&bt=null&.
        StringBuilder builder = new StringBuilder();
        // Keys always come out in this order, whatever order the setters were called in: vid,
        // host, step, loc, vurl, pid, version, env, cmid, pla, timestamp, format, network, val,
        // val1, val2, bi, bt.
        if (!TextUtils.isEmpty(videoId))
            builder.append("vid=" + Uri.encode(videoId) + "&");

        if (!TextUtils.isEmpty(host))
            builder.append("host=" + Uri.encode(host) + "&");

        builder.append("step=" + step + "&");

        if (!TextUtils.isEmpty(location))
            builder.append("loc=" + Uri.encode(location) + "&");

        if (!TextUtils.isEmpty(videoUrl))
            builder.append("vurl=" + Uri.encode(videoUrl) + "&");

        if (!TextUtils.isEmpty(playerId))
            builder.append("pid=" + Uri.encode(playerId) + "&");

        if (!TextUtils.isEmpty(sdkVersion))
            builder.append("version=" + Uri.encode(sdkVersion) + "&");

        if (!TextUtils.isEmpty(env))
            builder.append("env=" + Uri.encode(env) + "&");

        if (!TextUtils.isEmpty(clientMediaId))
            builder.append("cmid=" + Uri.encode(clientMediaId) + "&");

        builder.append("pla=" + Uri.encode(platform) + "&");

        if (!TextUtils.isEmpty(timestamp))
            builder.append("timestamp=" + Uri.encode(timestamp) + "&");

        builder.append("format=" + format + "&");
        builder.append("network=" + Uri.encode(network) + "&");

        if (!TextUtils.isEmpty(value))
            builder.append("val=" + Uri.encode(value) + "&");

        if (!TextUtils.isEmpty(value1))
            builder.append("val1=" + Uri.encode(value1) + "&");

        if (!TextUtils.isEmpty(value2))
            builder.append("val2=" + Uri.encode(value2) + "&");

        builder.append("bi=" + Uri.encode(bandwidthInfo) + "&");
        builder.append("bt=" + Uri.encode(bufferTime) + "&");

        return builder.toString();
    }
}
