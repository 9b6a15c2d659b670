/*
 * Builds playback report events and sends each one by appending a ReportParams query string to the
 * fixed report endpoint and fetching it through Utils.get. reportEvent fills the parameters from
 * the stream URL, device data and caller metrics, then calls sendReport. The static helpers turn
 * the stream URL and the network type name into the integer codes written into the report.
 */
package com.selvalio.uvod.report;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selvalio.uvod.UBuild;
import com.selvalio.uvod.common.Utils;
import com.selvalio.uvod.common.util.DeviceUtils;
import com.selvalio.uvod.common.util.StringUtil;
import com.selvalio.uvod.internal.Logger;

import java.io.IOException;
import java.util.UUID;

public class ReportManager {
    private static ReportManager instance;
    private static String reportUrl = "http://report.streaming.example:8080/report";

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads from each creating one.
     */
    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null)
                    instance = new ReportManager();
            }
        }
        return instance;
    }

    /**
     * Returns false for null params or an IOException; otherwise success means Utils.get returned
     * non-empty text. With maxTry at 1 the loop runs once, because ++tryTimes makes 2, which fails
     * the <= 1 test.
     */
    public boolean sendReport(ReportParams params) {
        boolean success = false;
        if (params != null) {
            try {
                int maxTry = 1;
                String reportUrl = ReportManager.reportUrl + "?" + params.toQueryString();
                Logger.debug(UBuild.NAME, "lifecycle->report->player->" + reportUrl);
                int tryTimes = 1;
                do {
                    success = !TextUtils.isEmpty(Utils.get(reportUrl));
                } while (!success && ++tryTimes <= maxTry);
            } catch (IOException e) {
                success = false;
            }
        }

        if (success)
            Logger.debug(UBuild.NAME, "lifecycle->report->player->post report succeed.");
        else
            Logger.debug(UBuild.NAME, "lifecycle->report->player->post report failed.");

        return success;
    }

    public static int getStreamType(String url) {

        String path = getPath2(url);
        if (Utils.endIgnoreCaseWith(StringUtil.makeSafe(path), "mp4"))
            return 1;
        else if (Utils.endIgnoreCaseWith(StringUtil.makeSafe(path), "flv"))
            return 2;
        else if (Utils.startIgnoreCaseWith(StringUtil.makeSafe(url), "rtmp"))
            return 3;
        else if (Utils.endIgnoreCaseWith(StringUtil.makeSafe(path), "m3u8"))
            return 4;
        else
            return 0;
    }

    /**
     * Codes by type name: WIFI 1, EVDO/HSDPA/UMTS 2, CDMA 3, LTE 4, GPRS/EDGE 5, ETHERNET 6, and
     * anything else, null or an exception 0. The relabeled name is used only in the debug log.
     */
    public static int getNetworkType(Context context) {
        String networkTypeName = "";
        int networkType = 0;
        try {
            networkTypeName = Utils.getNetworkTypeName(context);
            if (networkTypeName != null) {
                if (networkTypeName.equals("GPRS")
                        || networkTypeName.equals("EDGE")) {
                    // 移动或联通2G
                    networkTypeName = "移动或联通2G";
                    networkType = 5;
                } else if (networkTypeName.equals("CDMA")) {
                    // 电信2G
                    networkTypeName = "电信 2G";
                    networkType = 3;
                } else if (networkTypeName.equals("EVDO")) {
                    // 电信3G
                    networkTypeName = "电信 3G";
                    networkType = 2;
                } else if (networkTypeName.equals("HSDPA")
                        || networkTypeName.equals("UMTS")) {
                    // 移动或联通3G
                    networkTypeName = "移动或联通3G";
                    networkType = 2;
                } else if (networkTypeName.equals("LTE")) {
                    // 4G
                    networkTypeName = "4G";
                    networkType = 4;
                } else if (networkTypeName.equals("WIFI")) {
                    networkTypeName = "WIFI";
                    networkType = 1;
                }else if (networkTypeName.equals("ETHERNET")) {
                    networkTypeName = "ETHERNET";
                    networkType = 6;
                }
            }
        } catch (Exception e) {
            Logger.debug(UBuild.NAME, e.toString());
        }
        Logger.debug(UBuild.NAME, "lifecycle->report->player-> network name = " + networkTypeName
                + ", network type = " + networkType);
        return networkType;
    }

    /**
     * Returns "unknown" for an empty url or a parse failure, but a URL with no host part can still
     * yield null from Uri.getHost.
     */
    public String getHost2(String url) {
        String host;
        if (TextUtils.isEmpty(url))
            return "unknown";
        try {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
        } catch (Exception e) {
            Logger.debug(UBuild.NAME, "lifecycle->report->player->parse host failed.");
            return "unknown";
        }
        return host;
    }

    /**
     * Same fallbacks as getHost2; getStreamType depends on "unknown" carrying no media suffix.
     */
    public static String getPath2(String url) {
        String path;
        if (TextUtils.isEmpty(url))
            return "unknown";
        try {
            Uri uri = Uri.parse(url);
            path = uri.getPath();
        } catch (Exception e) {
            Logger.debug(UBuild.NAME, "lifecycle->report->player->parse host failed.");
            return "unknown";
        }
        return path;
    }

    public void reportEvent(int step, String url, String loc, String ub,
                            String error, String interval, String buri,
                            String originUrl, String cmid, int format, int network) {
        try {
            ReportParams params = new ReportParams();
            // setMetrics below overwrites setStep(1), so the step argument is what gets reported.
            // The player id is an MD5 of a fresh UUID plus the current time, so every event gets a
            // new one. The format argument goes out as pla, while the format field holds the
            // stream type code of buri.
            params.setVideoId(getPath2(buri))
                    .setHost(getHost2(buri))
                    .setStep(1)
                    .setLocation(originUrl)
                    .setVideoUrl(buri)
                    .setPlayerId(Utils.md5(UUID.randomUUID().toString() + System.currentTimeMillis()))
                    .setSdkVersion(UBuild.NAME + "-" + UBuild.VERSION)
                    .setEnv("Android:" + DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getDeviceModel() + "_" + DeviceUtils.getSDKVersionInt())
                    .setMetrics(step, url, loc, ub, error, interval)
                    .setClientMediaId(cmid)
                    .setPlatform(format + "")
                    .setTimestamp(Utils.getDateFormatString(System.currentTimeMillis()))
                    .setFormat(getStreamType(buri))
                    .setNetwork(network + "");
            // The boolean result is ignored and any exception is only logged, so reportEvent never
            // throws to its caller.
            sendReport(params);
        } catch (Exception e) {
            Logger.debug(UBuild.NAME, e.toString());
        }
    }

    public void reportSimpleEvent(String url, String originUrl, String cmid, int format, int network) {
        // Sends step 1 with val=1, val1=1, val2=0, bi=0 and bt=0.
        reportEvent(1, "1", "1", "0", "0", "0", url, originUrl, cmid, format, network);
    }

}
