/*
 * Reads the integer versionCode, not the displayed versionName, from this package's own
 * PackageInfo, requested with no flags.
 */
package com.utils.module.toast;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppHelper {

    /**
     * This app's versionCode, or 0 if the package manager does not know it.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
