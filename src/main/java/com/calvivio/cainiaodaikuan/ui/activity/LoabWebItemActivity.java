/*
 * Shows the loan products for a part id passed in the intent. initParams reads the "title" and
 * "value" extras. initListener sets the title, requests the products for that part id and wires
 * the list to its adapter, and initData requests banners for position 4. Product replies are
 * parsed from data.records into the adapter, while event and banner replies change nothing shown.
 * Tapping an item logs a click event and opens ProductDetailActivity.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.ProduceAdapter;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoabWebItemActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ProduceAdapter produceAdapter;
    private View emptyView;
    private TextView emptyText;
    private String title;
    /**
     * Part id read from the "value" extra and passed to the product request.
     */
    private int value;

    // 统计产品点击
    private void trackProductClick(String productName, String tittle, String key, String eventName) {
        String label;
        if (!StringUtils.isEmpty(productName)) {
            label = productName;
        } else {
            label = tittle;
        }
        // Tagged "user/addEvent", which both callbacks return on early, so the event's reply is
        // ignored.
        requestHelper.addEvent("user/addEvent", "\u70b9\u51fb", "\u4ea7\u54c1\u70b9\u51fb", "" + label , eventName, key);
    }

    private void initAdapter() {
        // Built with null data, so the list stays empty until the product reply arrives.
        produceAdapter = new ProduceAdapter(R.layout.fg_choose, null, activity);
        produceAdapter.openLoadAnimation(com.chad.library.adapter.base.BaseQuickAdapter.ALPHAIN);
    }
    private void onNoData(){

    }

    @Override
    public void onSuccess(String from_tag, JSONObject o) throws JSONException {
        super.onSuccess(from_tag, o);
        if ("user/addEvent".equals(from_tag)) {
            return;
        }
        if (o!=null) {
            JSONObject jsonObject=o.optJSONObject("data");
            // A banner reply goes to onNoData, which has an empty body, so the banner data is not
            // shown.
            if (ApiPaths.GET_BANNER_BY_POSITION.equals(from_tag)) {
                onNoData();
            }else{
                // Reads data.records into ProduceBean objects, replaces the adapter's list and
                // hides the empty view.
                ArrayList<ProduceBean> products = gson.fromJson
                        (jsonObject.optJSONArray("records").toString(), new TypeToken<ArrayList<ProduceBean>>() {
                        }.getType());
                // 更新数据
                produceAdapter.setNewData(products);
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onFailure(String from_tag, JSONObject jsonObject, String message) throws JSONException {
        super.onFailure(from_tag, jsonObject, message);
        if ("user/addEvent".equals(from_tag)) {
            return;
        }
        if (jsonObject!=null) {
            JSONObject data=jsonObject.optJSONObject("data");
            // The server's "msg" is toasted for any failure; for a banner request it stops there,
            // otherwise the empty view text is set to a failure message.
            ToastUtils.showToast(activity,data.optString("msg"));
            if (ApiPaths.GET_BANNER_BY_POSITION.equals(from_tag)) {
                return;
            }
            emptyText.setText("\u52a0\u8f7d\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001!");
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.ac_loanwebitem;
    }

    @Override
    protected void initParams() {
        // Extras are required here; getInt returns 0 when "value" is absent.
        Bundle bundle=getIntent().getExtras();
        title = (String) bundle.get("title");
        value=bundle.getInt("value");
    }

    @Override
    protected void initListener() {
        titleView.setText(title);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        // The product request is issued before the adapter is created and attached below.
        requestHelper.requestByPartId(ApiPaths.GET_LOAN_PLATFORMS_BY_PART_ID,value);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.id_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // The item comes from the clicked position; id, productName and a fixed event name
                // are passed on to the detail screen.
                ProduceBean produceBean = (ProduceBean) adapter.getItem(position);
                trackProductClick(produceBean.getProductName(), produceBean.getTittle(), produceBean.getKey(), "\u4ea7\u54c1\u70b9\u51fb");
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", produceBean.getId());
                bundle.putString("productName", produceBean.getProductName());
                bundle.putString("eventName", "\u4ea7\u54c1\u70b9\u51fb");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        initAdapter();
        recyclerView.setAdapter(produceAdapter);
    }

    @Override
    protected void initData() {
        requestHelper.requestByPosition(ApiPaths.GET_BANNER_BY_POSITION,4);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initExtra() {

    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            // Only the back arrow is handled; other clicks reaching here do nothing.
            case R.id.img_public_left:
                finish();
                break;
        }
    }
}
