/*
 * Shows system messages in a paged RecyclerView, six per page, fetched from GET_SYSTEM_MESSAGES. A
 * pull to refresh goes back to page 1 and replaces the rows. Reaching the list end moves to the
 * next page and appends its rows, and isLoadingMore tells handleNoticeList which of the two to do.
 * A failed request shows the server message; when there is no reply and the message text holds
 * JSON, that text is shown as cached data. Tapping a row opens its url in a web view and reports
 * the click through user/addEvent, or opens the in-app detail screen.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.utils.module.StringUtils;
import com.utils.module.PreferenceUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.SystemNoticeAdapter;
import com.calvivio.cainiaodaikuan.bean.SystemNoticeBean;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import java.util.ArrayList;

import widget.dialog.LoadingDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNoticeRecyleVActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SystemNoticeAdapter noticeAdapter;
    /**
     * Chooses which adapter call receives a parsed page and blocks the cached fallback on failure.
     * The list's end sets it; a non-empty page or a refresh resets it.
     */
    private boolean isLoadingMore;
    /**
     * This page is sent with every request; a refresh sets it back to 1 and each load-more raises
     * it before requesting, so two load-mores after opening ask for page 3.
     */
    private int page = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog loadingDialog;

    private void setupSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Clearing the flag makes the reply replace the rows instead of appending to them.
                isLoadingMore = false;
                initData();
            }
        });
    }

    private class LoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {

        @Override
        public void onLoadMoreRequested() {
            // The flag is set before the request so its reply is appended; the page goes up first,
            // for example from 1 to 2.
            isLoadingMore = true;
            page++;
            initData();
        }
    }

    private void reportClick(String productName, String brandName, String eventAction, String eventLabel) {
        // Falls back to brandName when productName is empty; name + "" turns a null brandName into
        // the text null.
        String name = StringUtils.isEmpty(productName) ? brandName : productName;
        requestHelper.addEvent("user/addEvent", "点击",
                "推送产品点击", name + "", eventAction, eventLabel);
    }

    private void handleNoticeList(JSONObject jo) {
        JSONObject data = jo.optJSONObject("data");
        // The spinner stops before any check, so it also stops when the reply has no records.
        swipeRefreshLayout.setRefreshing(false);
        JSONArray records = data.optJSONArray("records");
        if (records == null) {
            return;
        }
        ArrayList<SystemNoticeBean> arrayList = gson.fromJson(records.toString(), new TypeToken<ArrayList<SystemNoticeBean>>() {
        }.getType());
        // An empty page ends load-more and leaves isLoadingMore true, so until a refresh a failed
        // request will not fall back to the cache; for example, page 4 returning [] stops further
        // paging.
        if (arrayList.size() == 0) {
            ToastUtils.showToast(activity, "暂无更多数据");
            noticeAdapter.loadMoreEnd();
        } else {
            // Load-more replies are appended and clear the flag; any other reply replaces all
            // rows.
            if (isLoadingMore) {
                isLoadingMore = false;
                noticeAdapter.addData(arrayList);
            } else {
                noticeAdapter.setNewData(arrayList);
            }
            noticeAdapter.loadMoreComplete();
            noticeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(String url, JSONObject jo) throws JSONException {
        super.onSuccess(url, jo);
        // Click reports from reportClick use these same callbacks, so their replies are kept away
        // from the list and the dialog.
        if (!"user/addEvent".equals(url)) {
            handleNoticeList(jo);
            loadingDialog.dismiss();
        }
    }

    /**
     * 网络异常时展示缓存信息
     */
    @Override
    public void onFailure(String url, JSONObject jo, String message) throws JSONException {
        if (!"user/addEvent".equals(url)) {
            swipeRefreshLayout.setRefreshing(false);
            loadingDialog.dismiss();
            // jo is reassigned to its data object, so the cache fallback below runs only when jo
            // ends up null. An answer without data shows "加载失败".
            if (jo != null) {
                //有错误信息  取出来
                jo = jo.optJSONObject("data");
                ToastUtils.showToast(activity, jo == null ? "加载失败" : jo.optString("msg"));
                noticeAdapter.loadMoreFail();
            }
            // The cache is shown only for a first page or a refresh, never while appending, so
            // cached rows are not added onto live ones.
            if (jo == null && !StringUtils.isEmpty(message) && !isLoadingMore) {
                ToastUtils.showToast(activity, "网络异常,展示缓存信息!");
                // message must hold a JSON object with data.records; new JSONObject throws
                // JSONException for any other text.
                handleNoticeList(new JSONObject(message));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_sysnoticere;
    }

    @Override
    protected void initParams() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("加载中...");
    }

    private void initAdapter() {
        // Starts with no rows; setNewData fills them from the first reply.
        noticeAdapter = new SystemNoticeAdapter(R.layout.sys_noticere, null);
        noticeAdapter.setOnLoadMoreListener(new LoadMoreListener());
        noticeAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    }

    @Override
    protected void initListener() {
        titleView.setText("系统消息");
        recyclerView = (RecyclerView) contentView.findViewById(R.id.id_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                SystemNoticeBean item = (SystemNoticeBean) baseQuickAdapter.getItem(i);
                Bundle bundle = new Bundle();
                Intent intent = null;
                if (!StringUtils.isEmpty(item.getUrl())) {  //直接跳转到外部链接
                    // Only rows with a url are reported, named by product name or else by the
                    // title.
                    reportClick(item.getProductName(), item.getTittle(), "推送产品点击", "");
                    intent = new Intent(context, WebviewActivity.class);
                    bundle.putString("webUrl", item.getUrl());
                    bundle.putString("webTitle", "活动页面");
                } else {//没有链接时在应用内打开消息详情
                    intent = new Intent(context, SystemNoticeLoanActivity.class);
                    bundle.putString("id", item.getId());
                    bundle.putString("title", "活动页面");
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        initAdapter();
        recyclerView.setAdapter(noticeAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        setupSwipeRefresh(swipeRefreshLayout);
        UserManager userManager = UserManager.getInstance();
        // The message total that MainActivity counted is stored as seen, and the new-notice flag
        // is cleared; MainActivity compares the next total with the stored one.
        PreferenceUtils.putString(activity, "SysNotice", "Num", userManager.getNoticeTotal());
        userManager.setNewNotice(false);
    }

    @Override
    protected void initData() {
        loadingDialog.show();
        // Every page request, including refresh and load-more, shows the dialog; each reply or
        // failure dismisses it.
        requestHelper.requestPage(ApiPaths.GET_SYSTEM_MESSAGES, page, 6);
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
            case R.id.img_public_left:
                finish();
                break;
        }
    }
}
