/*
 * Test screen that shows a list of fixed strings. initView attaches a StringAdapter to the
 * RecyclerView and requests one page of six loan platforms, and each success appends three copies
 * of the same placeholder text. Tapping img_notice opens LoanActivity.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.ProduceAdapter2;
import com.calvivio.cainiaodaikuan.adapter.StringAdapter;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.net.ApiPaths;

import java.util.ArrayList;

import org.json.JSONObject;

public class TestActivity extends BaseActivity {
    private ProduceAdapter2 adapter;
    private StringAdapter tagAdapter;

    /**
     * Creates tagAdapter, so it must run before initView attaches that adapter to the
     * RecyclerView.
     */
    private void initAdapters() {
        adapter = new ProduceAdapter2(R.layout.item_lv_mainfg_recomand);
        adapter.setOnLoadMoreListener(new TestLoadMoreListener());
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        tagAdapter = new StringAdapter(R.layout.item_recommendtag);
    }

    private class TestLoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {

        @Override
        public void onLoadMoreRequested() {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_fortest;
    }

    @Override
    protected void initParams() {
        gson2 = new Gson();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        RecyclerView rv_contentOther = (RecyclerView) contentView.findViewById(R.id.recylerv);
        // Rows are laid out vertically by the LinearLayoutManager.
        rv_contentOther.setLayoutManager(new LinearLayoutManager(context));
        initAdapters();
        rv_contentOther.setAdapter(tagAdapter);
        // The result is never parsed. onSuccess does not check the url and does not call
        // super.
        requestHelper.requestPage(ApiPaths.GET_LOAN_PLATFORMS, 1, 6);
    }

    @Override
    public void initExtra() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_notice:
                // Opens LoanActivity without extras.
                Intent intent2 = new Intent(activity, LoanActivity.class);
                activity.startActivity(intent2);
                break;
        }
    }

    private Gson gson2;

    @Override
    public void onSuccess(String url, JSONObject jo) {

        ArrayList<String> list = new ArrayList<>();
        list.add("feafea");
        list.add("feafea");
        list.add("feafea");
        tagAdapter.addData(list);
        // loadMoreComplete resets the adapter's load-more state after the append.
        tagAdapter.loadMoreComplete();
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(String url, JSONObject jo, String message) {

    }
}
