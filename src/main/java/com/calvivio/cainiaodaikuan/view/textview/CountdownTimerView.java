/*
 * startTimer forwards to CountDownTimer.start, which counts millisInFuture down and calls onTick
 * about every countDownInterval milliseconds before onFinish.
 */
package com.calvivio.cainiaodaikuan.view.textview;

import android.os.CountDownTimer;

/**
 * A countdown for a "send again" label. Subclasses update the label in onTick and make it usable
 * again in onFinish.
 */
public abstract class CountdownTimerView extends CountDownTimer {

    public CountdownTimerView(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void startTimer() {
        start();
    }
}
