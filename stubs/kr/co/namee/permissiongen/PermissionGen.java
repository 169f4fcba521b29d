// Stand-in for PermissionGen (kr.co.namee.permissiongen), which the Maven registry does not
// serve: asks the Activity for runtime permissions; Android delivers the answer to the
// Activity's onRequestPermissionsResult.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.os.Build;

public class PermissionGen {
    private final Activity activity;
    private int requestCode;
    private String[] permissions;

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** below Android 6 the permissions were granted at install, so there is nothing to ask */
    public void request() {
        // The library asks only for permissions not yet granted, and with none left calls the
        // annotated success methods; this stub asks for the whole list.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * The library hands the answer on to the methods that the Activity marks with its
     * success/fail annotations; the app marks none (each Activity reads the answer in its own
     * onRequestPermissionsResult), so there is nobody to hand it to.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
    }
}
