/*
 * Shows a paged list of user comments for the product whose name arrives in the launch extras.
 * initData asks for page pageIndex, six records at a time. onSuccess either replaces the adapter's
 * list or appends to it. onFailure shows a retry message for the first page or rolls back a failed
 * later page. The scroll listener and both callbacks share isRefreshing and pageIndex from the
 * base class: the listener sets the flag and advances the page, and each response clears it.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.CommentAdapter;
import com.calvivio.cainiaodaikuan.bean.CommentBean;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommentActivity extends BaseActivity {

    private View emptyView;
    private TextView emptyText;
    private CommentAdapter adapter;
    private String productName;

    @Override
    public void onSuccess(String url, JSONObject result) {
        emptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        JSONObject data = result.optJSONObject("data");
        // The records array is parsed with a Gson TypeToken so the generic list type is kept
        // despite erasure.
        ArrayList<CommentBean> comments = gson.fromJson(data.optJSONArray("records").toString(), new com.google.gson.reflect.TypeToken<ArrayList<CommentBean>>() {
        }.getType());
        // A null or empty page goes to adapter.loadMoreEnd(). Otherwise the branch depends on isRefreshing,
        // which is true only while a page requested by the scroll listener is pending.
        if (comments != null && comments.size() != 0) {
            if (!isRefreshing) {
                // A load not started by the scroll listener replaces whatever the list held
                // instead of adding to it.
                adapter.setNewData(comments);
            } else {
                adapter.addData(comments);
                adapter.loadMoreComplete();
            }
        } else {
            adapter.loadMoreEnd();
        }

        // Cleared after a response (onFailure clears it too), which lets the scroll listener ask
        // for another page.
        isRefreshing = false;

    }

    @Override
    public void onFailure(String url, JSONObject ret, String errorMsg) throws JSONException {

        refreshLayout.setRefreshing(false);
        super.onFailure(url, ret, errorMsg);

        // Only a failed first page shows the empty view with the network message; later pages
        // report through the adapter footer instead.
        if (pageIndex == 1) {
            emptyText.setText("加载失败,请检查网络状态!");
            emptyView.setVisibility(View.VISIBLE);
        }
        // A failed next page takes its page back, and the footer asks for it again.
        if (isRefreshing) {
            isRefreshing = false;
            pageIndex--;
            adapter.loadMoreFail();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.ac_recomment;
    }

    @Override
    protected void initParams() {
        // The adapter is built here, before initListener attaches it to the RecyclerView and
        // registers the load-more listener on it.
        adapter = new CommentAdapter(R.layout.item_recomment);
        Bundle bundle = getIntent().getExtras();
        // productName goes into every page request.
        productName = bundle.getString("productName");
    }

    @Override
    protected void initListener() {
        titleView.setText("用户评价");

        emptyView = findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        initSwipeRefresh();
        RecyclerView recylerv = (RecyclerView) findViewById(R.id.recylerv);
        recylerv.setLayoutManager(new LinearLayoutManager(context));
        recylerv.setAdapter(adapter);

        // Load the next page when the list scrolls to its end
        adapter.setOnLoadMoreListener(new com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (!isRefreshing) {
                    isRefreshing = true;
                    // Example: with page 1 shown, reaching the end sets the flag, moves to page 2
                    // and requests it; further scroll events are ignored until a response clears
                    // the flag.
                    pageIndex++;
                    initData();
                }
            }
        }, recylerv);
    }

    @Override
    protected void initData() {
        // Page size is fixed at "6", and pageIndex is sent as text.
        requestHelper.requestComments("user/getLoanPlatformComments", UserManager.token
                , pageIndex + "", "6", productName);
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
