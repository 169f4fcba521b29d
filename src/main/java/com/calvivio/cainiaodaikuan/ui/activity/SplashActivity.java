/*
 * Launch screen that either shows a three-page image guide or waits 2.5 seconds before opening
 * MainActivity. Which path runs depends on the stored isFirstTime flag read in initParams, which
 * initListener then checks. On the guide path, tapping the last page opens MainActivity through
 * onClick. On the other path a Handler message does it, and onDestroy drops that message.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.utils.module.PreferenceUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.ViewPagerAdapter;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {
    private boolean isFirstTime;
    private int[] guideImages = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};
    private Handler openMainHandler;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTransparentStatus(boolean transparent) {
        // The no-title feature and translucent status bar apply only when requested and on KitKat
        // or later, the level that added FLAG_TRANSLUCENT_STATUS.
        if (transparent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before a content view is set, so this comes ahead of
        // super.onCreate.
        setTransparentStatus(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_splash;
    }

    @Override
    protected void initParams() {
        isFirstTime = PreferenceUtils.getBoolean(activity, "Open", "isFirstTime");
    }

    @Override
    protected void initListener() {
        if (isFirstTime) {
            // The static splash image is removed so the guide pager is what shows.
            findViewById(R.id.splash_img).setVisibility(View.GONE);

            ArrayList<View> list = new ArrayList<>();
            for (int i = 0; i < guideImages.length; i++) {
                View view = View.inflate(context, R.layout.ac_picitem, null);
                Glide.with(context).load(guideImages[i]).into((ImageView) view.findViewById(R.id.img));
                // Index 2 is the last of the three guide images, so only the final page is
                // tappable; its tap goes to onClick.
                if (i == 2) {
                    view.setOnClickListener(this);
                }
                list.add(view);
            }

            ViewPager idViewpager = (ViewPager) findViewById(R.id.id_viewpager);
            ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(list);
            idViewpager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            idViewpager.setCurrentItem(0);

        } else {
            // Any message reaching this handler opens MainActivity and finishes the splash; the
            // one sent below is delayed by 2500 ms.
            openMainHandler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);

                    Intent intent = new Intent(activity, MainActivity.class);
                    SplashActivity.this.activity.startActivity(intent);
                    finish();
                }

            };
            openMainHandler.sendEmptyMessageDelayed(0, 2500);
        }
    }

    @Override
    protected void onDestroy() {
        // a splash left before its time opens nothing
        if (openMainHandler != null) {
            openMainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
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
        // Reached from the last guide page; opens MainActivity and closes the splash.
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        finish();
    }
}
