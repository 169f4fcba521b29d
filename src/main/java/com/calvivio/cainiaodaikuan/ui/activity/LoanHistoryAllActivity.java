/*
 * Lists the user's application records from two paged requests sent together: "user/getOrders"
 * fills the main list and "user/getLoanRecords" fills a second list, each through its own adapter.
 * Both replies arrive in onSuccess, which tells them apart by url, refreshes the matching adapter
 * and stops the refresh spinner. The shared noRecords flag decides whether the empty view shows.
 * Pull-to-refresh repeats initData, and onActivityResult marks an item in the adapter chosen by
 * the returned isLocal flag.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.LoanListAdapter;
import com.calvivio.cainiaodaikuan.adapter.ThirdPartyAdapter;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import widget.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 贷款记录界面
 */
public class LoanHistoryAllActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    private LoanListAdapter orderAdapter;
    private ThirdPartyAdapter loanRecordAdapter;

    private View noInfoLayout;
    private TextView noInfoText;
    private View dividerLine;

    private ListView mainListView;
    private ListView thirdListView;

    /**
     * Shared by both replies, so the empty view shows only while neither reply has brought
     * records.
     */
    private boolean noRecords = true;

    @Override
    public void onSuccess(String url, JSONObject response) {
        // Shown again on every success because onFailure hides it.
        mainListView.setVisibility(View.VISIBLE);
        // Any url other than "user/getOrders" is treated as the loan-records reply.
        if ("user/getOrders".equals(url)) {
            JSONObject data = response.optJSONObject("data");

            JSONArray records = data.optJSONArray("records");
            orderAdapter.setData(records);
            // The server time from the same reply is handed to the order adapter together with the
            // records.
            orderAdapter.setCurrentTime(data.optLong("currentTime"));
            orderAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);

            // noRecords stays true until either reply brings a non-empty records array. After that
            // it is never set back, so a later empty refresh keeps the empty view hidden.
            if (noRecords) {
                if (records != null && records.length() > 0) {
                    noRecords = false;
                }
            }

            // The divider follows only the orders reply: it is shown for one or more records and
            // hidden for a null or empty array.
            if (records != null && records.length() > 0) {
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                dividerLine.setVisibility(View.GONE);
            }


        } else {
            JSONObject data = response.optJSONObject("data");
            JSONArray records = data.optJSONArray("records");
            loanRecordAdapter.setData(records);
            loanRecordAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            if (noRecords) {
                if (records != null && records.length() > 0) {
                    noRecords = false;
                }
            }
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        // Example: if the orders reply is empty and the loan-records reply then has two entries,
        // the first reply shows "暂无贷款信息" and the second hides it; the result is the same in either
        // order.
        if (!noRecords) {
            noInfoLayout.setVisibility(View.INVISIBLE);
        } else {
            noInfoLayout.setVisibility(View.VISIBLE);
            noInfoText.setText("暂无贷款信息");
        }
    }

    /**
     * A failure of either request hides the main list and shows the empty view, even if the other
     * reply already filled it; a later success shows the list again.
     */
    @Override
    public void onFailure(String url, JSONObject obj, String errorInfo) {
        noInfoLayout.setVisibility(View.VISIBLE);

        // The dialog is created in initListener, so it exists before any reply can arrive.
        loadingDialog.dismiss();
        dividerLine.setVisibility(View.GONE);

        noInfoText.setText("暂无申请记录");
        mainListView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        finish();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.ac_mydkhistory;
    }

    @Override
    protected void initParams() {
        orderAdapter = new LoanListAdapter(activity);
        loanRecordAdapter = new ThirdPartyAdapter(activity);
    }

    @Override
    protected void initListener() {
        // 下拉刷新控件初始化
        initSwipeRefresh();

        mainListView = (ListView) contentView
                .findViewById(R.id.lv_recomment_mainfg);
        mainListView.setAdapter(orderAdapter);

        thirdListView = (ListView) contentView
                .findViewById(R.id.lv_recomment_third);
        thirdListView.setAdapter(loanRecordAdapter);

        refreshLayout = (SwipeRefreshLayout) contentView
                .findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // A pull repeats initData, sending both requests for page 1 again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("请求中...");

        noInfoLayout = findViewById(R.id.ll_noinfo);
        noInfoText = (TextView) findViewById(R.id.tv_noinfo);
        dividerLine = findViewById(R.id.divider_line);
    }

    @Override
    protected void initData() {
        // Both requests always ask for page 1; the two replies can come back in either order.
        requestHelper.requestPage("user/getOrders",
                UserManager.mobileNo, UserManager.token, 1);
        requestHelper.requestPage("user/getLoanRecords",
                UserManager.mobileNo, UserManager.token, 1);
    }

    @Override
    protected void initView() {
        titleView.setText("申请记录");
    }

    @Override
    protected void initExtra() {
        orderAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
        // Bundle.getInt returns 0 for a missing key, so a result without "isLocal" updates
        // loanRecordAdapter.
        int itemPosition = extras.getInt("itemPosition");
        int isLocal = extras.getInt("isLocal");
        // An isLocal of 0 selects the second list's adapter, and any other value selects the
        // orders adapter.
        if (isLocal == 0) {
            loanRecordAdapter.setCommentPosition(itemPosition);
            loanRecordAdapter.notifyDataSetChanged();
        } else {
            orderAdapter.setCommentPosition(itemPosition);
            orderAdapter.notifyDataSetChanged();
        }
    }
}
