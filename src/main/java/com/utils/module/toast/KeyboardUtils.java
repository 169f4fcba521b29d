/*
 * Gets the InputMethodManager from the view's context and hides the keyboard for the view's window
 * token with no flags; a view not yet attached has a null token.
 */
package com.utils.module.toast;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard of the window that holds view.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
