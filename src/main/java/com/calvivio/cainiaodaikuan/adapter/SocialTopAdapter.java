/*
 * Lists the pinned posts from a Gson JsonArray that is kept apart from BaseListAdapter's own data.
 * setData only stores the array, so the caller must refresh the list afterwards for it to show.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.base.BaseListAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The pinned posts above the community feed, one title a row.
 */
public class SocialTopAdapter extends BaseListAdapter {
    private JsonArray items;

    public SocialTopAdapter(Activity context) {
        super(context);
    }

    public void setData(JsonArray items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Before setData is called, or after it is called with null, the list is empty.
        return null == items ? 0 : items.size();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(activity, R.layout.ac_single_tv, null);
        }
        // Each element must be a JSON object with a string "tittle". A missing key makes get
        // return null, and the row then fails with a NullPointerException.
        JsonObject post = items.get(pos).getAsJsonObject();
        ((TextView) convertView.findViewById(R.id.tv)).setText(post.get("tittle").getAsString());
        return convertView;
    }
}
