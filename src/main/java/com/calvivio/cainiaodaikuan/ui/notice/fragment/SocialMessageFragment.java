/*
 * Lists the signed-in user's social notices as a paged list, wrapping each JSON record from the
 * user/getNews response in a MySocialNotice. initParams gets the session and creates an empty
 * items list. initView hands that list to the MySocialNoticeAdapter before attaching the adapter.
 * initData asks for the current base pageNum; onSuccess either replaces the rows or appends them
 * when loadingMore is set, and shows an empty-state panel for an empty first load. A tap opens
 * either the reply screen or the post detail, chosen by the clicked view and the record's stamp.
 */
package com.calvivio.cainiaodaikuan.ui.notice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.MySocialNoticeAdapter;
import com.calvivio.cainiaodaikuan.bean.MySocialNotice;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialReplayActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseRecyclerFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialMessageFragment extends BaseRecyclerFragment {

    UserManager session;
    protected MySocialNoticeAdapter adapter;
    /**
     * Starts empty for the adapter constructor; each successful response then points it at a new
     * list holding only that page.
     */
    private ArrayList<MySocialNotice> items;

    private void initRecyclerView(){
        // Passes the current items list, which initParams sets to a new empty list.
        adapter = new MySocialNoticeAdapter(items);
        adapter.setOnLoadMoreListener(new LoadMoreListener());
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    }

    @Override
    protected void initParams() {
        useRecyclerView = true;
        super.initParams();
        session = UserManager.getInstance();
        items = new ArrayList<>();
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Each row wraps its raw JSON record, which carries parentId, id and stamp.
                MySocialNotice notice = (MySocialNotice) adapter.getItem(position);
                JSONObject json = notice.getObj();
                // Same id rule as the other lists: parentId "0" means the record's own id is used.
                String id = json.optString("parentId");
                if ("0".equals(id)) {
                    id = json.optString("id");
                }
                int type = json.optInt("stamp");
                Bundle bundle = new Bundle();
                bundle.putString("id",id);
                Intent i;
                // Goes to the reply screen only when the root view was tapped and stamp is not 1;
                // a missing stamp reads as 0 and also goes there. E.g. stamp 2 on ll_root opens
                // the reply screen, while stamp 1 or a tap on another child view opens the detail.
                if (R.id.ll_root == view.getId() && type != 1){  //回帖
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
        requestHelper.requestPage("user/getNews",session.token,pageNum,6);
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        adapter.loadMoreComplete();
        super.onSuccess(url, response);
        refreshLayout.setRefreshing(false);
        // A fresh empty load shows the panel with the notice-specific text and image; anything
        // else hides it.
        JSONArray jsonArray = response.optJSONObject("data").optJSONArray("records");
        if (!loadingMore && jsonArray.length() == 0) {
            noInfoLayout.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.INVISIBLE);
            noInfoText.setText("暂无消息");
            infoImage.setBackgroundResource(R.mipmap.img_noinfo_msg);
        } else {
            noInfoLayout.setVisibility(View.GONE);
        }
        if (jsonArray.length() == 0) {
            adapter.loadMoreEnd();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                // Wraps each record so the click handler can read it back through getObj.
                MySocialNotice notice = new MySocialNotice();
                notice.setObj(json);
                items.add(notice);
            }
            // For a later page, appends after the existing rows and clears the flag; otherwise
            // replaces all rows.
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
        // Stops the refresh spinner and ends the current load-more round; rows already shown are
        // left in place.
        super.onFailure(url, errorResponse, msg);
        refreshLayout.setRefreshing(false);
        adapter.loadMoreComplete();
    }
}
