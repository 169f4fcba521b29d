/*
 * ViewPager that advances pages on a timer and loops over a PageViewAdapter whose first and last
 * views are copies. A Handler message with what 0 drives the timer: each one scrolls a page and
 * schedules the next, and startAutoScroll and stopAutoScroll add or remove that message. A
 * FactorScroller put into ViewPager by reflection stretches automatic scrolls by
 * autoScrollDurationFactor and finger-driven ones by swipeScrollDurationFactor. onPageScrolled
 * jumps from a copy page to the real page it mirrors and keeps the adapter's indicators in step,
 * while dispatchTouchEvent pauses scrolling during touches and handles swipes at the edges.
 */
package com.galrarel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

    /**
     * 消息Handler
     */
    private Handler messageHandler;

    /**
     * ViewPager的Adapter
     */
    private PageViewAdapter pagerAdapter;

    /**
     * Indicator index selected last, deselected on the next page change.
     */
    private int previousPosition;

    /**
     * Adapter count, including the two copy pages when there is more than one real page; set in
     * setAdapter and startAutoScroll.
     */
    private int pageCount;

    /**
     * 页面移动时间间隔
     */
    private long interval = 1500;

    /**
     * 自动滚动的方向, 0: 左, 1: 右
     */
    private int direction = 1;

    /**
     * 是否循环
     */
    private boolean cycle = true;

    /**
     * 触摸时停止自动滚动
     */
    private boolean stopScrollWhenTouch = true;

    /**
     * 在边界滑动模式，0: 由子ViewPager本身处理，1: 手动到对应位置，2: 父ViewPager处理 默认为0
     */
    private int slideBorderMode = 0;

    /**
     * 到达边界切换位置时是否使用动画
     */
    private boolean borderAnimation = true;

    /**
     * 自动滑动时Scroller Duration调整因子，默认为6
     */
    private double autoScrollDurationFactor = 6;

    /**
     * 视图滑动时Scroller Duration调整因子，默认为1
     */
    private double swipeScrollDurationFactor = 1;

    private FactorScroller scroller = null;

    /**
     * 是否正在自动滚动
     */
    private boolean autoScrolling = false;

    /**
     * 自动滚动被touch停止
     */
    private boolean pausedByTouch = false;

    /**
     * 最后一次touch事件的X位置
     */
    private float touchX = 0;
    
    /**
     * X of the last ACTION_DOWN, compared with touchX to tell the swipe direction.
     */
    private float downX = 0;

    public AutoScrollViewPager(Context context) {
        super(context);
        this.init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public void setAutoScrollDurationFactor(double factor) {
        this.autoScrollDurationFactor = factor;
    }

    public void setBorderAnimation(boolean isAnimated) {
        this.borderAnimation = isAnimated;
    }

    public void setCycle(boolean isCycle) {
        this.cycle = isCycle;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Sets the scroller's factor directly; the handler overwrites it with
     * swipeScrollDurationFactor after each automatic scroll.
     */
    public void setScrollDurationFactor(int factor) {
        scroller.setDurationFactor(factor);
    }

    public void setSlideBorderMode(int mode) {
        this.slideBorderMode = mode;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setSwipeScrollDurationFactor(double factor) {
        this.swipeScrollDurationFactor = factor;
    }

    private static class MessageHandler extends Handler {
        /**
         * Weak reference so pending messages do not keep the pager alive; once it is collected a
         * message does nothing and the loop stops.
         */
        private final WeakReference<AutoScrollViewPager> autoScrollViewPager;

        public MessageHandler(AutoScrollViewPager autoScrollViewPager) {
            this.autoScrollViewPager = new WeakReference<>(autoScrollViewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AutoScrollViewPager pager = autoScrollViewPager.get();
                    if (pager != null) {
                        // The auto factor applies only to the scroll started by scrollToNextPage;
                        // the swipe factor is restored right after for user drags.
                        pager.scroller.setDurationFactor(pager.autoScrollDurationFactor);
                        pager.scrollToNextPage();
                        pager.scroller.setDurationFactor(pager.swipeScrollDurationFactor);
                        // getDuration is the scaled length of that scroll, so with interval 1500
                        // and a 600 ms scroll the next page comes 2100 ms later.
                        pager.scheduleScroll(pager.interval + pager.scroller.getDuration());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void scheduleScroll(long delay) {
        // Removing pending messages first keeps at most one scroll scheduled.
        messageHandler.removeMessages(0);
        messageHandler.sendEmptyMessageDelayed(0, delay);
    }

    private void init() {
        messageHandler = new MessageHandler(this);
        replaceScroller();
    }

    // 通过反射替换ViewPager内部的Scroller，以便调整滚动时长
    private void replaceScroller() {
        Class<ViewPager> viewpager = ViewPager.class;
        try {
            Field mScroller = viewpager.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            Field interpolator = viewpager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // Reuses ViewPager's own interpolator so only the duration changes; on any exception
            // the trace is printed and scroller keeps its previous value.
            scroller = new FactorScroller(getContext(), (Interpolator) interpolator.get(null));
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        
        //循环的处理
        if(pageCount <= 1) {
            return;
        }

        // offset 0 means the scroll has settled. With 3 real pages (5 views), settling on 4, the
        // copy of the first page, jumps to 1 and selects indicator 0; settling on 0 jumps to 3 and
        // selects indicator 2.
        if (offset == 0) {
            if (pageCount > 1) {
                if (position == pageCount - 1) {
                    setCurrentItem(1, false);
                    pagerAdapter.selectIndicator(0, pageCount-3);
                    previousPosition = 0;
                } else if (position == 0) {
                    setCurrentItem(pageCount - 2, false);
                    pagerAdapter.selectIndicator(pageCount-3, 0);
                    previousPosition = pageCount-3;
                } else {
                    // selectIndicator sets the new index before clearing the old one, so equal
                    // indexes would leave indicator 0 unselected; bumping the old index to 1
                    // avoids that.
                    if(position - 1 == 0 && previousPosition == 0){
                        previousPosition++;
                    }
                    pagerAdapter.selectIndicator(position - 1, previousPosition);
                    previousPosition = position - 1;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);

        if (this.stopScrollWhenTouch) {
            // 手指按下时停止自动滚动
            if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
                this.pausedByTouch = true;
                this.stopAutoScroll();
            } else if (event.getAction() == MotionEvent.ACTION_UP && this.pausedByTouch) {
                // 自动滚动被touch停止的, 手指放开事是恢复自动滚动
                this.pausedByTouch = false;
                this.startAutoScroll();
            }
        }

        if (slideBorderMode == 2 || slideBorderMode == 1) {
            touchX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = touchX;
            }
            int currentItem = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            int pageCount = adapter == null ? 0 : adapter.getCount();
            // 如果到了最后一个,拦截点击事件
            if ((currentItem == 0 && downX <= touchX)
                    || (currentItem == pageCount - 1 && downX >= touchX)) {
                if (slideBorderMode == 2) {
                    // Lets the parent intercept so an enclosing view can take the edge swipe.
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (pageCount > 1) {
                        // Jumps to the mirror item, e.g. from 0 to 4 with 5 pages, and keeps the
                        // parent from taking the gesture.
                        setCurrentItem(pageCount - currentItem - 1, borderAnimation);
                    }
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.dispatchTouchEvent(event);
            }
        }

        // Away from the edges the parent is kept from intercepting, so horizontal drags stay with
        // this pager.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    public void startAutoScroll() {
        pageCount = pagerAdapter.getCount();

        // With one page or none autoScrolling stays false; the message is still scheduled and
        // scrollToNextPage then returns without moving.
        if (pageCount > 1) {
            this.autoScrolling = true;
        } else {
            this.autoScrolling = false;
        }
        // The first delay divides out the auto factor; with a 600 ms last duration, factor 6 and
        // swipe factor 1 it is 1500 + 100 = 1600 ms.
        long delay = (long) (interval + (scroller.getDuration() / autoScrollDurationFactor) * swipeScrollDurationFactor);
        this.scheduleScroll(delay);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        messageHandler.removeMessages(0);
    }

    public int getDirection() {
        // Any non-zero direction counts as 1, matching scrollToNextPage, where only 0 moves
        // backward.
        return (direction == 0 ? 0 : 1);
    }

    public long getInterval() {
        return interval;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    public void scrollToNextPage() {
        int currentItem;
        int pageCount;
        PagerAdapter adapter = getAdapter();

        currentItem = getCurrentItem();
        pageCount = (adapter != null) ? adapter.getCount() : 0;
        //页面不足两个时，直接返回
        if (pageCount <= 1) {
            return;
        }
        int nextItem = (direction == 0) ? currentItem - 1 : currentItem + 1;
        //nextItem < 0表示到达开始页面
        if (nextItem < 0) {
            if (cycle) {
                setCurrentItem(pageCount - 1, borderAnimation);
            }
        } else if (nextItem == pageCount) {//nextItem == pageCount表示到达结束页面
            if (cycle) {
                setCurrentItem(0, borderAnimation);
            }
        } else {
            setCurrentItem(nextItem, true);
        }
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
    }

    /**
     * 设置ViewPager的adapter
     *
     * @param adapter ViewPager的adapter
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must be a PageViewAdapter, since indicator updates call selectIndicator on
        // it.
        pagerAdapter = (PageViewAdapter) getAdapter();
        pageCount = pagerAdapter.getCount();
    }
}
