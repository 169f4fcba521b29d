/*
 * Builds its untitled layout in the constructor and keeps the message view, so setMessage can
 * change the text before or while the dialog shows.
 */
package widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;

/**
 * A small dialog with a spinner and a message, shown while a request or a compression runs.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.tv_loading_message);
    }

    /**
     * Returns the dialog so a call can chain into show().
     */
    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
