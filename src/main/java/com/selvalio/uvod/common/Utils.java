/*
 * Static helpers that share no state, so each call stands alone. They cover a blocking HTTP GET
 * that reads the whole body as UTF-8, an MD5 hex digest, case-insensitive prefix and suffix tests,
 * a short name for the active network, a compact local timestamp and the context's package name.
 */
package com.selvalio.uvod.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Blocking HTTP GET; returns the response body. Any failure, including a status of 400 or
     * more, throws IOException.
     */
    public static String get(String url) throws IOException {
        // openConnection does not contact the server yet, so both 10-second timeouts take effect
        // for the request that getInputStream starts.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // try-with-resources closes the stream, and the finally block disconnects even when
        // reading throws.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns up to 4096 bytes per call and -1 only at end of stream, so a short read
            // just loops again.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once, after all of them arrive, so a multi-byte UTF-8
            // character that spans two chunks is not split.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // "%02x" pads to two digits and prints a negative byte as its unsigned value, so
                // 10 gives "0a" and -1 gives "ff". The 16-byte digest always yields 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform. Wrapping the exception lets
            // callers skip a throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static boolean endIgnoreCaseWith(String s, String suffix) {
        // The region starts at length(s) - length(suffix). For "clip.MP4" and ".mp4" that is 8 - 4
        // = 4, and the last four characters match. A suffix longer than s gives a negative offset,
        // and regionMatches then returns false. An empty suffix matches.
        return s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static boolean startIgnoreCaseWith(String s, String prefix) {
        // A prefix longer than s runs past its end, so regionMatches returns false rather than
        // throwing.
        return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Null with no active network; "WIFI", "ETHERNET", or for mobile the family that
     * ReportManager compares (GPRS, EDGE, CDMA, EVDO, HSDPA, UMTS, LTE), else the platform's
     * subtype name.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no default network is connected, and that null is
        // passed straight to the caller.
        if (info == null) {
            return null;
        }
        switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            return "WIFI";
        case ConnectivityManager.TYPE_ETHERNET:
            return "ETHERNET";
        case ConnectivityManager.TYPE_MOBILE:
            switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            // The three EVDO revisions collapse into one "EVDO" family name.
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            default:
                // Mobile subtypes not listed here, and any type other than Wi-Fi, Ethernet or
                // mobile, fall back to the platform's own subtype name.
                return info.getSubtypeName();
            }
        default:
            return info.getSubtypeName();
        }
    }

    /**
     * A local date-time with no spaces, since the report query is sent unencoded.
     */
    public static String getDateFormatString(long timeMillis) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Locale.US keeps ASCII digits. The result is always 14 digits in the default time zone:
        // year, month, day, 24-hour hour, minute and second.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(timeMillis));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
