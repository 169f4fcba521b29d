/*
 * Keeps one shared instance that holds the current activity and at most one open dialog. init must
 * come before any show, because inflating the layout and building the dialog both use the stored
 * activity. Each show first dismisses the previous dialog, so only one is ever open.
 */
package com.calvivio.cainiaodaikuan.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows one custom dialog at a time. The instance is shared, so callers bind it to their activity
 * with init before each show. Sizes are in dp; a size of 0 wraps the content.
 */
public class DialogManager {

    private static DialogManager instance;
    /**
     * This reference stays held until the next init call replaces it.
     */
    private Activity activity;
    private Dialog dialog;

    /**
     * Synchronized, so two threads calling it at the same moment cannot create two instances.
     */
    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void showCustom(int layoutRes, InflateCallback callback) {
        showCustomSized(layoutRes, 0, 0, callback);
    }

    public void showCustomSized(int layoutRes, int widthDp, int heightDp, InflateCallback callback) {
        showView(View.inflate(activity, layoutRes, null), widthDp, heightDp, callback);
    }

    public void showView(View view, int widthDp, int heightDp, InflateCallback callback) {
        // The earlier dialog is closed and dropped before the new one is built.
        dismiss();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The callback runs before show(), so the view can be filled in before it first appears.
        callback.onViewReady(view);
        dialog.show();
        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes are converted to pixels only after show(). Example: 300 dp at density 2 becomes
        // 600 px; 0 or any negative value wraps the content.
        dialog.getWindow().setLayout(widthDp > 0 ? (int) (widthDp * density) : ViewGroup.LayoutParams.WRAP_CONTENT,
                heightDp > 0 ? (int) (heightDp * density) : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing.
        dialog = null;
    }

    public interface InflateCallback {
        void onViewReady(View view);
    }
}
