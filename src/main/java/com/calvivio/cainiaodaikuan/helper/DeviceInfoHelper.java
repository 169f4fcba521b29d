/*
 * Builds a device identifier from a phone-derived value and a MAC-derived value, both fetched
 * through MainActivity, and publishes the result to AppConfig.machineCode. collectDeviceInfo()
 * checks each runtime permission; when one is granted it fetches that piece, sets its flag and
 * tries to combine, and otherwise it requests the permission with code 100 or 200.
 * combineDeviceId() acts only once both static flags are true, so the first call does nothing and
 * the second does the join.
 */
package com.calvivio.cainiaodaikuan.helper;

import android.Manifest;
import android.content.pm.PackageManager;

import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * Title: DeviceInfoHelper
 * Description: 辅助收集设备信息（动态获取权限相关帮助）
 */
public class DeviceInfoHelper {

    /**
     * Both flags must be true for combineDeviceId() to act. It resets them afterwards, so another
     * combination needs both pieces to be granted again.
     */
    public static boolean phoneStateGranted = false;
    public static boolean wifiStateGranted = false;
    public static String phoneId = "";
    public static String wifiId = "";
    public static String deviceId = "";

    /**
     * 合并收集到的设备信息
     */
    public static void combineDeviceId() {
        if (phoneStateGranted && wifiStateGranted) {
            // Null pieces become "", so "abc" plus a missing MAC gives "abc" rather than
            // "abcnull".
            if (phoneId == null) {
                phoneId = "";
            }
            if (wifiId == null) {
                wifiId = "";
            }
            deviceId = phoneId + wifiId;
            // the machine code that login, register, the loan form and the lender pages send
            AppConfig.machineCode = deviceId;
            // Resetting here stops a later single-piece update from re-joining with a stale half.
            phoneStateGranted = false;
            wifiStateGranted = false;
        }
    }

    /**
     * 收集设备信息
     */
    public static void collectDeviceInfo(MainActivity context) {
        PackageManager pm = context.getPackageManager();

        boolean phoneGranted = (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) ==
                PackageManager.PERMISSION_GRANTED);
        if (phoneGranted) {
            phoneStateGranted = true;
            phoneId = context.collectDeviceInfo();
            combineDeviceId();
        } else {
            PermissionGen.with(context).addRequestCode(100)
                    .permissions(new String[]{Manifest.permission.READ_PHONE_STATE})
                    .request();
        }

        boolean wifiGranted = pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()) ==
                PackageManager.PERMISSION_GRANTED;
        if (wifiGranted) {
            wifiStateGranted = true;
            wifiId = context.getDeviceMac();
            combineDeviceId();
        } else {
            PermissionGen.with(context).addRequestCode(200)
                    .permissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE})
                    .request();
        }
    }
}
