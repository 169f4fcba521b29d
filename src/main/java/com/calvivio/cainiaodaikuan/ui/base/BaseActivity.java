/*
 * Base for the app's screens. onCreate makes a request helper with the activity as its
 * NetCallback, inflates the subclass layout, binds the shared title bar and attaches a page helper
 * to the root view, then calls the subclass hooks in a fixed order. Subclasses supply the layout
 * and the init hooks, and override the empty response and click handlers they need. The page
 * helper is attached again on every resume and paused on every pause, and the analytics calls
 * follow the same pair of lifecycle events.
 */
package com.calvivio.cainiaodaikuan.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.project.netmodule.callback.NetCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.net.ApiRequester;

import org.json.JSONException;
import org.json.JSONObject;

import pagehelper.PageHelper;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, NetCallback {
    public ApiRequester requestHelper;
    protected Context context;
    protected Activity activity;
    protected Gson gson;
    protected View contentView;
    protected SwipeRefreshLayout refreshLayout;
    protected int pageIndex = 1;
    protected boolean isRefreshing;
    protected ImageView leftImageView;
    protected TextView rightTitleView;
    protected TextView titleView;
    protected View pageRootView;

    /**
     * The layout is searched for R.id.root and the title bar ids, and initSwipeRefresh needs
     * R.id.swipe_container in it.
     */
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initExtra();

    protected abstract void initListener();

    protected abstract void initParams();

    protected PageHelper statHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        PushAgent.getInstance(context).onAppStart();
        requestHelper = new ApiRequester(this, activity);
        gson = new Gson();
        // initParams runs before getLayoutId and inflation, so fields it sets can decide which
        // layout is used. initView, initListener and initData run only after setContentView, so
        // the views are in place by then.
        initParams();
        contentView = View.inflate(this, getLayoutId(), null);
        pageRootView = contentView.findViewById(R.id.root);
        initTitleBar();
        statHelper = PageHelper.getInstance();
        statHelper.attach(context, pageRootView);
        setContentView(contentView);
        initView();
        initListener();
        initData();
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * These are empty defaults; subclasses override the ones they need.
     */
    @Override
    public void onSuccess(String actionName, JSONObject responseJson) throws JSONException {

    }

    @Override
    public void onFailure(String action, JSONObject responseJson, String responseString) throws JSONException {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        statHelper.onPause();
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a page shown again takes the messages back from the page that attached after it
        statHelper.attach(context, pageRootView);
        MobclickAgent.onResume(activity);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTransparentStatus(boolean transparent){
        // requestWindowFeature only takes effect before setContentView, which onCreate calls, so
        // this must be called from initParams or before super.onCreate.
        if(transparent && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void initTitleBar() {
        titleView = (TextView) contentView.findViewById(R.id.tv_public_title);
        rightTitleView = (TextView) contentView.findViewById(R.id.tv_public_right);
        leftImageView = (ImageView) contentView.findViewById(R.id.img_public_left);
        // The title bar views are optional. Only those present in the layout get this activity as
        // their click listener, so their clicks reach onClick.
        if (leftImageView != null) {
            leftImageView.setOnClickListener(this);
        }
        if (rightTitleView != null) {
            rightTitleView.setOnClickListener(this);
        }
    }

    protected void initSwipeRefresh() {
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh resets paging to the first page and reruns initData, which
                // subclasses use to reload.
                isRefreshing = false;
                pageIndex = 1;
                initData();
            }
        });
    }
}
