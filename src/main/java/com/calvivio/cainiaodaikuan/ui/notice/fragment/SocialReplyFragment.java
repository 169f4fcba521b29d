/*
 * Lists replies addressed to the signed-in user as a paged list of raw JSON records shown through
 * SocialReplyAdapter. initParams gets the session. initView wires the click handler, then creates
 * and attaches the adapter. initData requests the current base pageNum with the session token.
 * onSuccess replaces the rows on a fresh load or appends them when loadingMore is set, and shows
 * an empty-state panel for an empty first load. A tap opens the reply screen or the post detail
 * depending on the record's stamp.
 */
package com.calvivio.cainiaodaikuan.ui.notice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialReplayActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseRecyclerFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialReplyFragment extends BaseRecyclerFragment {

    UserManager session;
    protected SocialReplyAdapter adapter;
    /**
     * Rebuilt on each response with only that page's rows.
     */
    private ArrayList<JSONObject> items;

    private void initRecyclerView(){
        // Only the row layout id is passed in; the adapter itself fills the views.
        adapter = new SocialReplyAdapter(R.layout.fg_mysocialnotice);
        adapter.setOnLoadMoreListener(new LoadMoreListener());
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    }

    @Override
    protected void initParams() {
        useRecyclerView = true;
        super.initParams();
        session = UserManager.getInstance();
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // ll_root is the only child view the adapter registers, so every click arriving
                // here is on a row's root.
                JSONObject json = (JSONObject) adapter.getItem(position);
                // parentId "0" marks a top post, so its own id is used instead.
                String id = json.optString("parentId");
                if ("0".equals(id)) {
                    id = json.optString("id");
                }
                int type = json.optInt("stamp");
                Bundle bundle = new Bundle();
                bundle.putString("id",id);
                Intent i;
                // Unlike the message list, the clicked view is not checked. Stamp 1 opens the
                // detail; any other value, including a missing stamp read as 0, opens the reply
                // screen.
                if (type != 1){  //回帖
                    i = new Intent(activity, SocialReplayActivity.class);
                } else {
                    i = new Intent(activity, SocialDetailActivity.class);
                }
                i.putExtras(bundle);
                activity.startActivity(i);
            }
        });

        initRecyclerView();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        requestHelper.requestPage(ApiPaths.GET_REPLY_TO_USER,session.token,pageNum,6);
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        // The load-more round is closed before the base handling, and the refresh spinner is
        // stopped after it.
        adapter.loadMoreComplete();
        super.onSuccess(url, response);
        refreshLayout.setRefreshing(false);
        JSONArray jsonArray = response.optJSONObject("data").optJSONArray("records");
        // An empty first load shows the reply-specific empty text and image.
        if (!loadingMore && jsonArray.length() == 0) {
            noInfoLayout.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.INVISIBLE);
            noInfoText.setText("暂无回帖");
            infoImage.setBackgroundResource(R.mipmap.msg_noinfo_replay);
        } else {
            noInfoLayout.setVisibility(View.GONE);
        }
        // No records ends paging, whether this was a fresh load or a later page.
        if (jsonArray.length() == 0) {
            adapter.loadMoreEnd();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                items.add(jsonArray.optJSONObject(i));
            }
            // Example: a later page of 4 records is appended below the earlier rows and the flag
            // is cleared; a fresh load of 4 replaces everything.
            if (loadingMore) {
                loadingMore = false;
                adapter.addData(items);
            } else {
                adapter.setNewData(items);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(String url, JSONObject errorResponse, String msg) {
        super.onFailure(url, errorResponse, msg);
        refreshLayout.setRefreshing(false);
        adapter.loadMoreComplete();
    }
}
