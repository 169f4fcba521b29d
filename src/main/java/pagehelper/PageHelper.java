/*
 * One instance, created eagerly, holds the last attached context and the last toast it showed, so
 * a new message cancels the previous one instead of queueing behind it.
 */
package pagehelper;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Shows short messages for the page that attached last. Each BaseActivity attaches itself in
 * onCreate; a message still on screen is withdrawn when its page pauses.
 */
public class PageHelper {
    private static PageHelper instance = new PageHelper();

    private Context context;
    private Toast toast;

    public static PageHelper getInstance() {
        return instance;
    }

    /**
     * The messages are toasts of context; root (null when the layout has no R.id.root) is not
     * needed for them.
     */
    public void attach(Context context, View root) {
        // attach must run before showToast, since toasts are built from this context; the
        // reference is kept until the next attach.
        this.context = context;
    }

    public void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void onPause() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
