/*
 * Shows one loan record, passed as JSON text in the intent extra "json", and picks one of three
 * status panels from its "type" and "status" fields. For a record with a non-zero type and status
 * 0 it requests "getCurrentTime", and onSuccess compares that time with the parsed application
 * time. If more than a day has passed it shows a "no one has taken it" notice; otherwise it starts
 * a one-second countdown to the 24-hour mark. CountdownTask runs on the Timer's thread and reaches
 * the views only through messages to countdownHandler, which writes each part of the time into its
 * own TextView. onPause cancels the task and onDestroy cancels the timer.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.module.DateUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款详情界面
 */
public class LoanDetailActivity extends BaseActivity {

    /**
     * Parsed in initParams and read without null checks in initListener and onSuccess, so it must
     * hold a record before either runs; a JSONException while parsing is only logged and leaves it
     * null.
     */
    private JSONObject loanData;
    private TextView nameView;
    private TextView moneyView;
    private TextView timeView;
    private TextView blueStatusView;
    private TextView statusView;
    private ImageView statusImage;

    /**
     * Milliseconds left until 24 hours after the application time; set once in onSuccess, then
     * read and lowered by CountdownTask on the Timer thread.
     */
    private long remainingMillis = 0;
    /**
     * Bound only in onSuccess's countdown branch; that is safe because only CountdownTask, which
     * starts after the binding, sends messages to the handler.
     */
    private TextView hourView;
    private TextView minView;
    private TextView secondView;

    TimerTask countdownTask;
    Timer countdownTimer;
    /**
     * what 0, 1 and 2 carry the hour, minute and second strings; any other value, such as the 3
     * that CountdownTask sends once time runs out, resets all three fields to "00".
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    hourView.setText("" + msg.obj);
                    break;
                case 1:
                    minView.setText("" + msg.obj);
                    break;
                case 2:
                    secondView.setText("" + msg.obj);
                    break;
                default:
                    hourView.setText("00");
                    minView.setText("00");
                    secondView.setText("00");
                    break;
            }
        }
    };


    /**
     * Formats milliseconds as hh：mm：ss with a full-width colon, which CountdownTask splits on, so
     * both must change together. Example: 3,725,000 ms is 3725 s, which is 62 min 5 s, which is 1
     * h 2 min, giving "01：02：05". Sub-second remainders are dropped, and hours above 99 print with
     * more digits.
     */
    public String formatDuration(Long millis) {
        long hour = 0;
        long minute = 0;
        long second = 0;
        second = millis / 1000;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        String hString = hour < 10 ? "0" + hour : "" + hour;
        String mString = minute < 10 ? "0" + minute : "" + minute;
        String sString = second < 10 ? "0" + second : "" + second;
        return hString + "：" + mString + "：" + sString;
    }

    @Override
    public void onSuccess(String url, JSONObject obj) throws JSONException {
        super.onSuccess(url, obj);
        JSONObject data = obj.optJSONObject("data");
        // optLong yields 0 when the key is absent; the value is compared with millisecond
        // timestamps, so the server's time is taken as epoch milliseconds.
        Long currentTime = data.optLong("currentTime");
        // The returned string is parsed as a decimal number of milliseconds; Long.parseLong throws
        // NumberFormatException if it is not one.
        String time = DateUtils.getTimestamp(loanData
                .optString("applicationTime"), "yyyy-MM-dd HH:mm:ss");
        Long applyTime = Long.parseLong(time);

        // 距离申请时间一天没改变状态
        if (currentTime - applyTime > 24 * 60 * 60 * 1000) {
            blueStatusView.setText("暂无人接单");
            statusImage.setBackgroundResource(R.mipmap.img_noget);
            statusView.setText("暂无人接单,请耐心等待!"
                    + "\n\n如有疑问,请加" + AppConfig.appName + "官方微信 : "
                    + AppConfig.cashOutWechat);
        } else {
            blueStatusView.setVisibility(View.GONE);
            statusView.setText("审核中,请稍后" + "\n\n如有疑问,请加"
                    + AppConfig.appName + "官方微信 : " + AppConfig.cashOutWechat);
            statusImage.setBackgroundResource(R.mipmap.img_count);

            // The countdown container and its three fields are revealed and bound only on this
            // branch.
            findViewById(R.id.ll_timecount).setVisibility(View.VISIBLE);
            hourView = (TextView) findViewById(R.id.tv_hour);
            minView = (TextView) findViewById(R.id.tv_min);
            secondView = (TextView) findViewById(R.id.tv_second);

            minView.setText("");
            secondView.setText("");

            // Example: if the server time is one hour after the application time, 86,400,000 -
            // 3,600,000 = 82,800,000 ms, and the first tick shows "23：00：00".
            remainingMillis = applyTime + 24 * 60 * 60 * 1000 - currentTime;
            // 倒计时
            countdownTimer = new Timer();
            countdownTask = new CountdownTask();
            // A delay of 0 runs the first tick at once, then every 1000 ms. Each tick subtracts a
            // full second however late it runs.
            countdownTimer.schedule(countdownTask, 0, 1000);
        }

    }

    /**
     * Never touches views itself. Each tick posts three messages, one per field, with what equal
     * to the part's index. Once time is up it keeps sending what 3 every second until it is
     * cancelled.
     */
    class CountdownTask extends TimerTask {
        public void run() {
            if (remainingMillis <= 0) {
                Message msg = Message.obtain();
                msg.what = 3;
                countdownHandler.sendMessage(msg);
            } else {
                String duration = formatDuration(remainingMillis);
                // The full-width colon must match the separator that formatDuration writes, or the
                // split yields a single part.
                String[] split = duration.split("：");
                for (int i = 0; i < split.length; i++) {
                    Message msg = Message.obtain();
                    if (i == 0) {
                        msg.obj = split[0];
                        msg.what = 0;
                    }
                    if (i == 1) {
                        msg.obj = split[1];
                        msg.what = 1;
                    }
                    if (i == 2) {
                        msg.obj = split[2];
                        msg.what = 2;
                    }
                    countdownHandler.sendMessage(msg);
                }
                remainingMillis = remainingMillis - 1000;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_loandetail;
    }

    @Override
    protected void initParams() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                loanData = new JSONObject(extras.getString("json"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initListener() {

        titleView.setText("贷款记录");
        nameView = (TextView) findViewById(R.id.tv_name);
        moneyView = (TextView) findViewById(R.id.tv_money);
        timeView = (TextView) findViewById(R.id.tv_time);

        blueStatusView = (TextView) findViewById(R.id.tv_blue_statue);
        statusView = (TextView) findViewById(R.id.tv_status);

        statusImage = (ImageView) findViewById(R.id.img_status);

        nameView.setText("贷款人 : " + loanData.optString("name"));
        moneyView
                .setText("贷款金额 : " + loanData.optString("loanAmount"));
        timeView.setText("申请时间 : "
                + loanData.optString("applicationTime"));

        // Type 0 shows a fixed introduction and sends no request. Otherwise, status 0 asks for the
        // server time. Any other status reads the "amaldar0" object without a null check, so
        // records with that status must contain it.
        if (loanData.optInt("type") == 0) {
            blueStatusView.setText(AppConfig.appName + "为您服务");
            statusImage.setBackgroundResource(R.mipmap.img_con);

            statusView.setText(AppConfig.appName + "是一个帮助您贷款的平台\n\n"
                    + "我们承诺下款前不会收取任何手续费\n\n"
                    + "如有疑问,请加" + AppConfig.appName + "官方微信 : "
                    + AppConfig.cashOutWechat);
        } else {
            if (loanData.optInt("status") == 0) {
                // onSuccess ignores its url, so every successful reply on this screen is handled
                // as the time response.
                requestHelper.request("getCurrentTime");
            } else {
                JSONObject managerData = loanData.optJSONObject("amaldar0");
                blueStatusView.setText("请稍后");
                statusImage.setBackgroundResource(R.mipmap.img_hand);

                statusView.setText(managerData.optString("name") + " "
                        + managerData.optString("account")
                        + " 将为您服务"
                        + "\n\n安全提示 : 下款前请勿提交手续费,小心上当"
                        + "\n\n如有疑问,请加" + AppConfig.appName + "官方微信 : "
                        + AppConfig.cashOutWechat);

            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initExtra() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This stops further ticks; nothing reschedules it, so the countdown stays stopped if the
        // screen comes back.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Timer's own thread ends here with the screen.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

}
