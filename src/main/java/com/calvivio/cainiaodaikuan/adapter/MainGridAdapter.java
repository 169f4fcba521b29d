/*
 * Shows the home tab's categories from a JSON array held by BaseListAdapter. Each cell loads its
 * icon with Glide and, when tapped, opens LoabWebItemActivity for that category's part.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.activity.LoabWebItemActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseListAdapter;

import org.json.JSONObject;

/**
 * The home tab's category grid: each category's icon and name; a tap opens the products of that
 * part (LoabWebItemActivity with its name as "title" and its part id as "value").
 */
public class MainGridAdapter extends BaseListAdapter {

    public MainGridAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        // A null array shows an empty grid.
        return jsonData == null ? 0 : jsonData.length();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is rebound in full below, and its click listener is replaced, so a
        // reused view opens the category it now shows.
        View view = convertView != null ? convertView : View.inflate(activity, R.layout.item_main_grid, null);
        final JSONObject category = jsonData.optJSONObject(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(category.optString("name"));
        // The placeholder is shown until the icon loads, and it stays if the icon URL is empty or
        // fails to load.
        Glide.with(activity).load(category.optString("icon")).placeholder(R.mipmap.empty_img)
                .into((ImageView) view.findViewById(R.id.img));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LoabWebItemActivity.class);
                intent.putExtra("title", category.optString("name"));
                // optInt gives 0 when the category has no "value", so the screen then receives
                // part 0.
                intent.putExtra("value", category.optInt("value"));
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
