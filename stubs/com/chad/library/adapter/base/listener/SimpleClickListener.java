// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which the
// Maven registry does not serve: a touch listener for RecyclerView.addOnItemTouchListener that
// turns a tap on a data row into an item click, and a tap inside a view registered with
// BaseViewHolder.addOnClickListener into an item-child click as well.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;

    abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    tapped(rv, ev);
                    return false;
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    private void tapped(RecyclerView rv, MotionEvent e) {
        View itemView = rv.findChildViewUnder(e.getX(), e.getY());
        if (itemView == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        BaseViewHolder holder = (BaseViewHolder) rv.getChildViewHolder(itemView);
        int position = holder.getLayoutPosition() - adapter.getHeaderLayoutCount();
        if (position < 0 || position >= adapter.getData().size()) {
            return;
        }
        // Unlike the library, which reports a tap on a registered child view as a child click
        // only, this stub always reports the row click first and then, if a registered child view
        // was hit, the child click too.
        onItemClick(adapter, itemView, position);
        for (int id : holder.getChildClickViewIds()) {
            View child = itemView.findViewById(id);
            Rect rect = new Rect();
            if (child != null && child.isShown() && child.getGlobalVisibleRect(rect)
                    && rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                onItemChildClick(adapter, child, position);
                return;
            }
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
