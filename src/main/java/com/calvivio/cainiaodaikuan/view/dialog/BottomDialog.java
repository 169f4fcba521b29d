/*
 * Puts a layout in a full-width dialog at the bottom of the screen. The title bar is removed in
 * the constructor; showDialog then sets the content and window, and hands the inflated view to the
 * caller.
 */
package com.calvivio.cainiaodaikuan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog across the bottom of the screen, built from a layout by showDialog and then shown.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        super(context);
        // A window feature must be requested before any content is set, which is why this is done
        // in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showDialog(int layoutRes, ViewCallback callback) {
        View view = View.inflate(getContext(), layoutRes, null);
        setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The width spans the screen and the height follows the content; this is set after
        // setContentView.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // showDialog does not call show(); the caller fills the view here and then shows the
        // dialog.
        callback.onViewReady(view);
    }

    public interface ViewCallback {
        void onViewReady(View view);
    }
}
