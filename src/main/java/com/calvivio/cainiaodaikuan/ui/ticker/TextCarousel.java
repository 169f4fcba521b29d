/*
 * Rotates a list of styled texts through a TextSwitcher every three seconds with slide animations,
 * and reports taps with the index currently shown. A Timer thread only sends a message;
 * tickHandler then advances currentIndex and sets the text on the thread the handler belongs to.
 * attachSwitcher sets up the switcher and starts the timer once, setTexts may be called before or
 * after it, and stop cancels the timer.
 */
package com.calvivio.cainiaodaikuan.ui.ticker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calvivio.cainiaodaikuan.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TextCarousel {
    private TextSwitcher switcher;
    private Context context;
    private ArrayList<SpannableString> texts;
    private int currentIndex;
    private OnTextClickListener listener;
    private boolean setupPending = true;
    private Timer timer;

    public TextCarousel(Context context) {
        this.context = context;
    }

    public void attachSwitcher(TextSwitcher textSwitcher, OnTextClickListener listener) {

        // Only the first call does anything. Later calls, including any after stop, are ignored,
        // so the timer cannot be restarted on the same instance.
        if (switcher == null) {
            this.listener = listener;
            switcher = textSwitcher;
            // TextSwitcher calls makeView for each child it needs; each child gets 12 sp text, cut
            // with an ellipsis at the end.
            switcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView t = new TextView(TextCarousel.this.context);
                    t.setTextSize(12);
                    t.setEllipsize(TextUtils.TruncateAt.END);
                    t.setTextColor(TextCarousel.this.context.getResources().getColor(R.color.text_color));
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    param.gravity = Gravity.LEFT;
                    t.setLayoutParams(param);
                    return t;
                }
            });

            switcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextCarousel.this.listener != null)
                        TextCarousel.this.listener.onItemClick(currentIndex);
                }
            });
            setupPending = false;

            Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);

            switcher.setInAnimation(inAnimation);
            switcher.setOutAnimation(outAnimation);

            // Advance to the next text every 3 seconds
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    tickHandler.sendEmptyMessage(0);

                }
            };

            // The first tick runs with no delay.
            timer.schedule(timerTask, 0, 3000);
        }

    }


    /**
     * Built with the no-argument constructor, so it delivers on the Looper of the thread that
     * creates the carousel. That thread must have one, and setText runs on it.
     */
    Handler tickHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (texts != null && texts.size() > 0) {
                // The index moves before the first text is shown, so with three texts the order is
                // 1, 2, 0, 1, and with one text it stays 0. The wrap check also brings the index
                // back in range if setTexts gave a shorter list.
                currentIndex++;
                if (currentIndex >= texts.size()) {
                    currentIndex = 0;
                }
                switcher.setText(texts.get(currentIndex));
            }
        }
    };

    /**
     * Stops the ticks for good (the timer and its thread end); for when the screen showing the
     * carousel is destroyed. Does nothing before attachSwitcher.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void setTexts(ArrayList<SpannableString> texts) {
        this.texts = texts;
    }

    public interface OnTextClickListener {
        void onItemClick(int position);
    }

}
