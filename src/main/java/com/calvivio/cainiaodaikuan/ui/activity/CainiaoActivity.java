/*
 * Menu screen titled with the app name, with entries for feedback, rating the app and about.
 * onClick builds an intent for the two in-app screens and starts it after the switch. The rating
 * entry goes to the app store on its own path.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

public class CainiaoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ac_cainiao;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initListener() {
        titleView.setText(AppConfig.appName);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_good).setOnClickListener(this);
        findViewById(R.id.ll_aboutus).setOnClickListener(this);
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
        // The intent stays null for the back and rating cases, so the start call after the switch
        // runs only for feedback and about.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            case R.id.ll_feedback:
                intent = new Intent(context, FeedBackActivity.class);
                break;
            case R.id.ll_good:
                openMarket();
                break;
            case R.id.ll_aboutus:
                intent = new Intent(context, AboutAuActivity.class);
                break;
        }
        if (intent != null) activity.startActivity(intent);
    }

    /**
     * Builds a market: URI for this app's package. If no installed app handles it, startActivity
     * throws ActivityNotFoundException, which is caught and shown as a toast saying no app store
     * is installed.
     */
    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, "您未安装应用市场");
        }
    }
}
