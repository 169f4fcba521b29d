/*
 * Shows the signed-in user's collected posts as a paged list built on the base recycler fragment.
 * initParams fetches the user session. initView wires the click handler, then creates and attaches
 * the PostAdapter. initData requests a page with the session token and the base pageNum. onSuccess
 * turns the response's data.records array into rows: it replaces the list on a fresh load, appends
 * when the base loadingMore flag is set, and shows an empty-state panel when a fresh load returns
 * nothing. Tapping a row opens its post's detail screen.
 */
package com.calvivio.cainiaodaikuan.ui.notice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.PostAdapter;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialDetailActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseRecyclerFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialCollectFragment extends BaseRecyclerFragment {

    /**
     * Singleton session whose token is sent with every page request.
     */
    UserManager session;
    protected PostAdapter adapter;
    /**
     * Holds only the rows of the latest response; the adapter keeps the full list.
     */
    private ArrayList<JSONObject> items;

    /**
     * Must run before setAdapter in initView, since this is what creates the adapter.
     */
    private void initRecyclerView(){
        adapter = new PostAdapter(R.layout.fg_social_collect);
        adapter.setOnLoadMoreListener(new LoadMoreListener());
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    }

    @Override
    protected void initParams() {
        // Set before the base initParams runs, so the flag is already true during that call.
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
                // Picks the post to open: a record whose parentId is "0" is itself the top post,
                // so its own id is used; e.g. parentId "0" with id "42" opens 42, while parentId
                // "17" opens 17.
                JSONObject json = (JSONObject) adapter.getItem(position);
                String id = json.optString("parentId");
                if ("0".equals(id)) {
                    id = json.optString("id");
                }
                Bundle bundle = new Bundle();
                bundle.putString("id",id);
                Intent i = new Intent(activity, SocialDetailActivity.class);
                i.putExtras(bundle);
                activity.startActivity(i);
            }
        });

        initRecyclerView();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        requestHelper.requestPage(ApiPaths.GET_TOPICS_ENSHRINE,session.token,pageNum,6);
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        // Ends the adapter's load-more round first, whichever branch follows.
        adapter.loadMoreComplete();
        super.onSuccess(url, response);
        refreshLayout.setRefreshing(false);
        JSONArray jsonArray = response.optJSONObject("data").optJSONArray("records");
        // The empty panel appears only on a fresh load; an empty later page hides it and just ends
        // paging below.
        if (!loadingMore && jsonArray.length() == 0) {
            noInfoLayout.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.INVISIBLE);
            noInfoText.setText("暂无收藏");
            infoImage.setBackgroundResource(R.mipmap.msg_noinfo_collect);
        } else {
            noInfoLayout.setVisibility(View.GONE);
        }
        if (jsonArray.length() == 0) {
            adapter.loadMoreEnd();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                items.add(jsonArray.optJSONObject(i));
            }
            // Example: a second page of 3 records is appended after the existing rows and the flag
            // is cleared; a fresh load of 3 replaces all rows.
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
