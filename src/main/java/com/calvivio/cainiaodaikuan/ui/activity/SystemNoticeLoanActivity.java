/*
 * Shows the products pushed with one system notice. The title and id arrive as intent extras, the
 * id is sent to GET_PUSH_PRODUCTS, and the data.records array in the reply replaces the adapter's
 * rows.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.SysNoticeAdapter;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//系统消息内部跳转的详情页面
public class SystemNoticeLoanActivity extends BaseActivity {
    private SysNoticeAdapter noticeAdapter;
    private String title;
    private String noticeId;

    @Override
    public void onSuccess(String url, JSONObject jo) throws JSONException {
        super.onSuccess(url, jo);
        JSONObject data = jo.optJSONObject("data");
        JSONArray records = data.optJSONArray("records");
        noticeAdapter.setData(records);
        noticeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(String url, JSONObject jo, String message) throws JSONException {
        super.onFailure(url, jo, message);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_sysnotice_loan;
    }

    @Override
    protected void initParams() {
        Bundle extras = getIntent().getExtras();
        // Both extras are put by SystemNoticeRecyleVActivity when a notice without a url is
        // tapped; title is read only to label the screen.
        title = extras.getString("title");
        noticeId = extras.getString("id");
        noticeAdapter = new SysNoticeAdapter(activity);
    }

    @Override
    protected void initListener() {
        titleView.setText(title);
        ListView listView = (ListView) contentView.findViewById(R.id.lv);
        listView.setAdapter(noticeAdapter);
        // Counts each opening of this screen under the analytics event sys_notice_loan.
        MobclickAgent.onEvent(context, "sys_notice_loan");
    }

    @Override
    protected void initData() {
        requestHelper.request(ApiPaths.GET_PUSH_PRODUCTS, noticeId);

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initExtra() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_public_left:
                finish();
                break;
        }
    }
}
