/*
 * Shows the about screen: the version name, plus a release or test label picked by comparing the
 * API base address with one fixed value. initParams reads the installed version code into a field.
 * initListener fills the texts and registers the icon. Each icon tap in onClick goes to
 * showVersionInfo, which shows a toast with the app name, remark and version code once five taps
 * fall within one second.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

/**
 * 描述：关于我们
 */
public class AboutAuActivity extends BaseActivity {

    private PackageManager manager;
    private int versionCode;

    /**
     * Times of the last five icon taps, oldest at index 0 and newest at the end.
     */
    long[] clickTimes = new long[5];

    /**
     * Slides the five-slot window left by one and stores the newest tap last, so slot 0 holds the
     * tap from four taps ago. With taps at uptimes 5000, 5200, 5400, 5600 and 5800 ms, slot 0 is
     * 5000, which is at least 5800 - 1000, so the toast shows.
     */
    private void showVersionInfo() {
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (clickTimes[0] >= SystemClock.uptimeMillis() - 1000) {
            ToastUtils.showToast(activity, AppConfig.appName + "\n"
                    + AppConfig.remark + "\nVersionCode: "
                    + versionCode);
            // A new zeroed window means the next toast needs five fresh taps, not just one more.
            clickTimes = null;
            clickTimes = new long[5];
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_aboutus;
    }

    @Override
    protected void initParams() {
        manager = getPackageManager();
        try {
            // If the lookup throws NameNotFoundException, versionCode keeps its default of 0 and
            // the toast shows 0.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        titleView.setText("关于我们");
        // The address must match exactly; any other base address, even one that differs only by a
        // trailing slash, gets the test label.
        String type = ApiPaths.BASE.equals("https://www.loan-app.example/") ? "官方正式版" : "测试版";
        ((TextView) findViewById(R.id.version_text)).setText("版本信息：V"+AppConfig.versionName+"\n"+type);
        findViewById(R.id.img_icon).setOnClickListener(this);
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
        switch (v.getId()) {
            case R.id.img_icon:
                showVersionInfo();
                break;
            case R.id.img_public_left:
                finish();
                break;
        }
    }
}
