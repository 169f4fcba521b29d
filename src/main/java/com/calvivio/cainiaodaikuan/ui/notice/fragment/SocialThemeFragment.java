/*
 * Lists topics the signed-in user started, as a paged list of raw JSON records from
 * user/getCommunityTopicsByOwner shown through SocialTopicAdapter. initParams gets the session.
 * initView registers click listeners, then creates and attaches the adapter. initData requests the
 * current base pageNum with the session token. onSuccess replaces rows on a fresh load or appends
 * them when loadingMore is set, and an empty first load shows an empty-state panel. Tapping a row
 * opens its topic's detail screen.
 */
package com.calvivio.cainiaodaikuan.ui.notice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.SocialTopicAdapter;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialDetailActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseRecyclerFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialThemeFragment extends BaseRecyclerFragment {

    /**
     * Session singleton; its token goes with each page request.
     */
    UserManager session;
    protected SocialTopicAdapter adapter;
    private ArrayList<JSONObject> items;

    private void initRecyclerView(){
        adapter = new SocialTopicAdapter(R.layout.fg_mysocialtheme);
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
        // This listener takes no action; opening a topic is done by the listener added after the
        // adapter is set.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // initRecyclerView creates the adapter, so it must come before setAdapter.
        initRecyclerView();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Resolves the topic to open: parentId "0" means the record is the top post, so
                // its own id is used; e.g. parentId "0" with id "9" opens 9, while parentId "5"
                // opens 5.
                JSONObject json = (JSONObject) adapter.getItem(position);
                String id = json.optString("parentId");
                if ("0".equals(id)) {
                    id = json.optString("id");
                }
                Bundle bundle = new Bundle();
                bundle.putString("id",id);
                // Every tap here opens the detail screen, with no stamp check as in the reply
                // lists.
                Intent i = new Intent(activity, SocialDetailActivity.class);
                i.putExtras(bundle);
                activity.startActivity(i);
            }
        });
    }

    @Override
    protected void initData() {
        requestHelper.requestPage("user/getCommunityTopicsByOwner",session.token,pageNum,6);
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        // Closes the load-more round before the base handling runs.
        adapter.loadMoreComplete();
        super.onSuccess(url, response);
        refreshLayout.setRefreshing(false);
        JSONArray jsonArray = response.optJSONObject("data").optJSONArray("records");
        // Only a fresh empty load shows the panel, with the topic-specific text and image;
        // otherwise it is hidden.
        if (!loadingMore && jsonArray.length() == 0) {
            noInfoLayout.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.INVISIBLE);
            noInfoText.setText("暂无主贴");
            infoImage.setBackgroundResource(R.mipmap.msg_noinfo_send);
        } else {
            noInfoLayout.setVisibility(View.GONE);
        }
        // An empty page ends paging and leaves the current rows untouched.
        if (jsonArray.length() == 0) {
            adapter.loadMoreEnd();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                items.add(jsonArray.optJSONObject(i));
            }
            // Appends a later page and clears the flag; a fresh load replaces all rows.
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
        // Stops the refresh spinner and ends the load-more round; shown rows are kept.
        super.onFailure(url, errorResponse, msg);
        refreshLayout.setRefreshing(false);
        adapter.loadMoreComplete();
    }
}
