/*
 * Looks at every touch and then always passes it on to SwipeRefreshLayout, so pull-to-refresh and
 * list scrolling still see all events. ACTION_DOWN records the start y. An ACTION_UP that ends
 * more than the touch slop higher fires onLoad, but only with a listener set, no load running, and
 * a list that cannot scroll further down.
 */
package com.calvivio.cainiaodaikuan.view.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * A SwipeRefreshLayout around a list that also asks for more: a pull up at the end of the list
 * calls OnLoadListener.onLoad, unless a load is already running (setLoading).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private float downY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && downY - event.getY() > touchSlop
                && onLoadListener != null && !loading && isListAtEnd()) {
            // e.g. a slop of 24 px, down at y 800 and up at y 700: 800 - 700 = 100 > 24, so the
            // gesture counts as a pull up.
            onLoadListener.onLoad();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Checks only the first direct child that is an AbsListView; canScrollVertically(1) being
     * false means it cannot move further down. Without such a child the list is never at its end.
     */
    private boolean isListAtEnd() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                return !child.canScrollVertically(1);
            }
        }
        return false;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        // Only this setter changes loading, so the listener has to set it to true when a load
        // starts and back to false when it ends, or every qualifying swipe fires onLoad again.
        this.loading = loading;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
