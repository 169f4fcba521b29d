/*
 * Shows system notices from BaseListAdapter's jsonData, one row per entry with title, content and
 * icon, and opens a web page for the notice on tap. getCount reports zero while jsonData is null,
 * so the list asks for no rows until data is set.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseListAdapter;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;

import org.json.JSONObject;

public class SysNoticeAdapter extends BaseListAdapter {

    public SysNoticeAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getCount() {
        return jsonData == null ? 0 : jsonData.length();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject item = jsonData.optJSONObject(position);
        // A fresh row is inflated on every call and convertView is not used, so each row's views
        // and listener belong to that call alone.
        View view = View.inflate(activity, R.layout.lv_sysnotice_loan, null);
        CircularImage img = (CircularImage) view.findViewById(R.id.img);
        TextView tvtitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvneeds = (TextView) view.findViewById(R.id.tv_needs);
        // The title key is spelled tittle in the data; the same value goes to productTitle on tap.
        tvtitle.setText(item.optString("tittle"));//标题
        tvneeds.setText(item.optString("content"));//内容
        // The icon loads center-cropped, with sharelogo shown until it arrives.
        Glide.with(context).load(item.optString("icon"))
                .placeholder(R.mipmap.sharelogo).centerCrop().into(img);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The web page receives the item's url, a fixed page title, the product name and
                // title, the item's key as umengKey and a fixed event name, all read at tap time
                // from the item captured for this row.
                Intent intent = new Intent(activity, WebviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", item.optString("url"));//跳转url
                bundle.putString("webTitle", "活动页面");
                bundle.putString("productName", item.optString("productName"));
                bundle.putString("productTitle", item.optString("tittle"));
                bundle.putString("umengKey", item.optString("key"));
                bundle.putString("eventName", "推送产品点击");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        return view;
    }

}
