/*
 * Shows each string of a list supplied through setCities as the name text in a row built from the
 * same layout CityAdapter uses, without recycling rows or treating single letters specially.
 */
package com.fenrevio.citylist.hccitylist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevio.citylist.R;

import java.util.ArrayList;

public class CityNameAdapter extends BaseAdapter {
    private ArrayList<String> cities;
    private Context context;

    public CityNameAdapter(Context context) {
        this.context = context;
    }

    /**
     * Until this is called the count is zero; the list is stored as given.
     */
    public void setCities(ArrayList<String> cities) {
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, ignoring any recycled view.
        View view = View.inflate(context, R.layout.city_item, null);
        TextView cityName = (TextView) view.findViewById(R.id.cityName);
        cityName.setText(cities.get(position));
        return view;
    }
}
