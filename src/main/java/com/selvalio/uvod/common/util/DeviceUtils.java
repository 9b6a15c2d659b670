/*
 * Static helpers that describe the running Android device. They cover SDK-level checks, build
 * fields such as model, brand and manufacturer, vendor guesses from model or brand text, screen
 * size and orientation, tablet detection, dp-to-pixel conversion, and identity strings built from
 * system properties, the Android ID, network interfaces and Build constants. Most methods are
 * independent reads of Build or a Context; the vendor checks build on getDeviceModel and
 * getDeviceBrand. getLocalMacAddress and getLocalIpAddress are instance methods, unlike the rest.
 */
package com.selvalio.uvod.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceUtils {

    /**
     * Each hasX method is true when the running SDK level is at or above the named release, so a
     * newer device passes every check for older releases.
     */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasKitkatWatch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasLollipop_Mr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static int getSDKVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @return SDK版本号 如<code>17</code>
     */
    public static String getSDKVersion() {
        // The level as a string, e.g. "17"; getSDKVersionInt gives the same value as an int.
        return Build.VERSION.SDK;
    }

    /**
     * @return 获取 SDK 版本名 如<code>6.1.0</code>
     */
    public static String getReleaseVersion() {
        return StringUtil.makeSafe(Build.VERSION.RELEASE);
    }

    /**
     * @return 获取设备型号 如<code>Galaxy Nexus</code>
     */
    public static String getDeviceModel() {
        // The vendor checks below lowercase this trimmed model and search it for a substring.
        return StringUtil.trim(Build.MODEL);
    }

    /**
     * @return 获取品牌 如<code>google</code>
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * @return 获取制造商 如<code>lenovo</code>
     */
    public static String getManufacturer() {
        return StringUtil.trim(Build.MANUFACTURER);
    }

    /**
     * @return 是否是魅族手机
     */
    public static boolean isMeizu() {
        String model = getDeviceModel();
        // True when "m040" appears anywhere in the lowercased model.
        return -1 != model.toLowerCase().indexOf("m040");
    }

    /**
     * @return 是否是HTC手机
     */
    public static boolean isHTC() {
        String model = getDeviceModel();
        return -1 != model.toLowerCase().indexOf("htc");
    }

    /**
     * @return 是否是小米手机
     */
    public static boolean isXiaomi() {
        String model = getDeviceModel();
        // True whenever "mi" appears anywhere in the lowercased model, e.g. "ABC Mini 2" gives
        // true.
        return -1 != model.toLowerCase().indexOf("mi");
    }

    /**
     * @return 是否是中兴手机
     */
    public static boolean isZte() {
        String model = getDeviceModel();
        return -1 != model.toLowerCase().indexOf("zte");
    }

    /**
     * @return 是否是google手机
     */
    public static boolean isGoogle() {
        String brand = getDeviceBrand();
        // Compares the whole brand ignoring case, unlike the model checks, which look for a
        // substring.
        return brand.equalsIgnoreCase("google");
    }

    /**
     * @return 是否是vivo手机
     */
    public static boolean isVivo() {
        String brand = getDeviceBrand();
        return brand.equalsIgnoreCase("vivo");
    }

    /**
     * @return 是否是oppo手机
     */
    public static boolean isOppo() {
        String brand = getDeviceBrand();
        return brand.equalsIgnoreCase("oppo");
    }


    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout; the large and xlarge values lie above
        // small and normal, so >= LARGE counts both as tablets.
        int flag = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return flag >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isHoneycombTablet(Context context) {
        return hasHoneycomb() && isTablet(context);

    }

    public static int dipToPX(Context ctx,float dip) {
        // Scales by the display density, then the cast truncates: at density 1.5, 10 dp gives 15
        // px and 10.5 dp gives 15.75, which becomes 15.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip,
                ctx.getResources().getDisplayMetrics());
    }

    public static String getCpuInfo() {
        String stringCpu = "";
        try {
            // Reads only the first line, keeps the text after the first colon, trims it and takes
            // its first word, e.g. "Processor : AArch64 rev 4" gives "AArch64". If the line has no
            // colon the split throws and the raw first line is returned; a missing or unreadable
            // file gives an empty string.
            if (new File("/proc/cpuinfo").exists()) {
                FileReader fr = new FileReader("/proc/cpuinfo");
                BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
                stringCpu = localBufferedReader.readLine();
                localBufferedReader.close();
                if (null != stringCpu) {
                    stringCpu = stringCpu.split(":")[1].trim().split(" ")[0];
                }
            }
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return stringCpu;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Pixel width of the default display; getScreenHeight reads the height the same way.
        return display.getWidth();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Reads the serial through the hidden SystemProperties class twice by reflection and appends
     * the Android ID, e.g. serial "ABC" and ID "x1" give "ABCABCx1". A failed reflection call
     * leaves its part null, which the concatenation writes as "null".
     */
    public static String getDeviceId(Context ctx) {
        String propID = null;
        try {
            Class systemProp = Class.forName("android.os.SystemProperties");

            Method method = systemProp.getMethod("get", String.class, String.class);

            // The target argument is ignored because get is static.
            propID = (String) method.invoke(systemProp, "ro.serialno", "unknown");

        } catch (Exception e) {

        }

        String hardwareID = null;
        try {
            Class propClass = Class.forName("android.os.SystemProperties");

            Method method = propClass.getMethod("get", String.class, String.class);

            hardwareID = (String) method.invoke(propClass, "ro.serialno", "Unknown");

        } catch(Exception e) {

        }

        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        return propID + hardwareID + androidId;
    }

    public String getLocalMacAddress(Context ctx) {

        // Needs a DeviceUtils instance; returns the MAC from the current Wi-Fi connection info.
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    public String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in enumeration order across all interfaces,
            // IPv4 or IPv6; gives "" when none exists or anything throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    public static String getEnv() {
        // Joins thirteen Build fields with underscores, ending with the SDK level as a number.
        return android.os.Build.BRAND + "_" +
                android.os.Build.CPU_ABI + "_" +
                android.os.Build.DEVICE + "_" +
                android.os.Build.DISPLAY + "_" +
                android.os.Build.HOST + "_" +
                android.os.Build.ID + "_" +
                android.os.Build.MANUFACTURER + "_" +
                android.os.Build.MODEL + "_" +
                android.os.Build.PRODUCT + "_" +
                android.os.Build.TAGS + "_" +
                android.os.Build.TYPE + "_" +
                android.os.Build.USER + "_" +
                android.os.Build.VERSION.SDK_INT;
    }

    public static String getDeviceInfo() {

        // Builds three newline-terminated lines: brand_model, the SDK level and a fixed library
        // version string.
        StringBuilder builder = new StringBuilder();

        String brand = getDeviceBrand();
        String model = getDeviceModel();
        int sdkVersion = getSDKVersionInt();

        builder.append("Device: ").append(brand).append("_").append(model)
                .append("\n");
        builder.append("Android version: ").append(sdkVersion)
                .append("\n");

        builder.append("uvod version: ").append("1.4.1")
                .append("\n");

        return builder.toString();
    }

    public static boolean isLandspace(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int orientation = configuration.orientation;
        // Any orientation other than landscape, including undefined, returns false.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            return false;
        }
        return false;
    }
}
