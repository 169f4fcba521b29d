/*
 * Base for list pages built on BaseFragment. It looks up the empty-state views and, when
 * useRecyclerView is set, wires a SwipeRefreshLayout and a vertical RecyclerView. Pull to refresh
 * and the load-more listener both change pageNum and loadingMore and then call initData, which
 * subclasses override to fetch that page.
 */
package com.calvivio.cainiaodaikuan.ui.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;

import org.json.JSONObject;

public class BaseRecyclerFragment extends BaseFragment {
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected View noInfoLayout;
    protected TextView noInfoText;
    protected TextView refreshText;
    protected ImageView infoImage;
    protected int pageNum = 1;
    protected boolean loadingMore;
    /**
     * This must be true before onCreateView first inflates the layout, for example from
     * initParams. Otherwise initView skips the list setup, and recyclerView and refreshLayout stay
     * null.
     */
    protected boolean useRecyclerView;

    @Override
    protected void initParams() {

    }

    @Override
    protected int getLayoutId() {
        // The default layout must hold ll_noinfo, tv_noinfo, tv_refresh and img_info, plus srl and
        // id_recyclerview when the list is used.
        return R.layout.fg_socialnotice;
    }

    @Override
    protected void initView() {
        noInfoLayout = rootView.findViewById(R.id.ll_noinfo);
        noInfoText = (TextView) rootView.findViewById(R.id.tv_noinfo);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        infoImage = (ImageView) rootView.findViewById(R.id.img_info);
        if (useRecyclerView) {
            initRecyclerView();
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onFailure(String action, JSONObject responseJson, String responseString) {
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        initRefreshLayout(refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.id_recyclerview);

        // A LinearLayoutManager given only a context lays items out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

    }

    private void initRefreshLayout(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh goes back to page one and clears loadingMore before reloading.
                pageNum = 1;
                loadingMore = false;
                initData();
            }
        });
    }

    /**
     * As an inner class it changes the fragment's own paging fields. Pass an instance to a
     * BaseQuickAdapter as its load-more listener.
     */
    public class LoadMoreListener implements com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener {

        @Override
        public void onLoadMoreRequested() {
            pageNum++;
            loadingMore = true;
            initData();
        }
    }
}
