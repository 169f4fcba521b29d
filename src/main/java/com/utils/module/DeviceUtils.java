/*
 * Static readers for device, SIM, network and build values, each returned as a String so callers
 * can put them straight into request fields. Nulls go through text. Calls that can be refused, by
 * a permission not granted or a null system service, are wrapped so they give "" instead of
 * throwing. System properties are read through reflection, with a default the caller chooses for
 * any failure.
 */
package com.utils.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device and build facts, each as text. A value the system withholds (no permission, no SIM,
 * no such service) comes back as "".
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtils {

    // If getSystemService returns null, the callers that catch RuntimeException turn the resulting
    // NullPointerException into "".
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String text(Object value) {
        // null becomes ""; any other value goes through String.valueOf.
        return value == null ? "" : String.valueOf(value);
    }

    public static String getAndroidId(Context context) {
        return text(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // e.g. 1080 by 1920 pixels gives "1080*1920"; both values follow the current orientation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getDeviceId(Context context) {
        try {
            // Catching RuntimeException covers both the SecurityException raised without the
            // phone-state permission and a null manager; the three getters below follow the same
            // pattern.
            return text(telephony(context).getDeviceId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return text(telephony(context).getSubscriberId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getSimSerialNumber(Context context) {
        try {
            return text(telephony(context).getSimSerialNumber());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getPhoneNumber(Context context) {
        try {
            return text(telephony(context).getLine1Number());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The type of the active network, e.g. "WIFI" or "MOBILE", or "" when offline.
     */
    public static String getNetworkConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a null manager and having no active network give "".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "" : text(info.getTypeName());
    }

    public static String getNetworkOperatorName(Context context) {
        // These four operator getters have no try, so an exception from the telephony service, or
        // from a null manager, reaches the caller.
        return text(telephony(context).getNetworkOperatorName());
    }

    public static String getSimOperator(Context context) {
        return text(telephony(context).getSimOperator());
    }

    public static String getSimCountryIso(Context context) {
        return text(telephony(context).getSimCountryIso());
    }

    public static String getNetworkOperator(Context context) {
        return text(telephony(context).getNetworkOperator());
    }

    public static String getAppVersion(Context context) {
        try {
            // Catching Exception also covers the checked NameNotFoundException.
            return text(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Activity activity) {
        try {
            // The WifiManager is taken from the application context so it is not tied to the
            // activity's lifetime.
            WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return text(wifi.getConnectionInfo().getMacAddress());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * A system property such as "ro.build.display.id", or "" when it is not set.
     */
    public static String getSystemProperty(String key) {
        return getSystemPropertyOrDefault(key, "");
    }

    public static String getSystemPropertyOrDefault(String key, String defaultValue) {
        try {
            // android.os.SystemProperties is not part of the public SDK, so its static get(String,
            // String) is looked up by name and invoked with a null receiver.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String value = (String) properties.getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
            // A null or empty result is treated as unset, so the default wins.
            return value == null || value.length() == 0 ? defaultValue : value;
        } catch (Exception e) {
            // Any reflective failure, such as a class or method not found or access denied, gives
            // the default.
            return defaultValue;
        }
    }

    public static String getModel() {
        return text(Build.MODEL);
    }

    public static String getBrand() {
        return text(Build.BRAND);
    }

    public static String getProduct() {
        return text(Build.PRODUCT);
    }

    public static String getAndroidVersion() {
        return text(Build.VERSION.RELEASE);
    }

    public static String getSdkVersion() {
        // SDK_INT is an int, so it is converted directly and never goes through text.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getBoard() {
        return text(Build.BOARD);
    }

    public static String getBootloader() {
        return text(Build.BOOTLOADER);
    }

    public static String getDevice() {
        return text(Build.DEVICE);
    }

    public static String getHardware() {
        return text(Build.HARDWARE);
    }

    public static String getFingerprint() {
        return text(Build.FINGERPRINT);
    }

    public static String getHost() {
        return text(Build.HOST);
    }

    public static String getTags() {
        return text(Build.TAGS);
    }

    public static String getBuildType() {
        return text(Build.TYPE);
    }

    public static String getBuildUser() {
        return text(Build.USER);
    }

    public static String getBuildTime() {
        // Build.TIME is the build's time in milliseconds since the epoch.
        return String.valueOf(Build.TIME);
    }

    public static String getRadioVersion() {
        return text(Build.getRadioVersion());
    }

    public static String getSerial() {
        return text(Build.SERIAL);
    }

    public static String getIncrementalVersion() {
        return text(Build.VERSION.INCREMENTAL);
    }

    public static String getCodename() {
        return text(Build.VERSION.CODENAME);
    }

    public static String getCpuAbi() {
        return text(Build.CPU_ABI);
    }

    public static String getCpuAbi2() {
        return text(Build.CPU_ABI2);
    }

    public static String getBuildId() {
        return text(Build.ID);
    }

    public static String getManufacturer() {
        return text(Build.MANUFACTURER);
    }

    public static String getKernelVersion() {
        return text(System.getProperty("os.version"));
    }

    /**
     * The wall-clock time of the last boot, in milliseconds since the epoch.
     */
    public static String getBootTime() {
        // elapsedRealtime counts from boot including deep sleep, so subtracting it from the wall
        // clock gives the boot instant, e.g. 5,000,000 - 60,000 = 4,940,000; changing the system
        // clock shifts the result.
        return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }
}
