/*
 * Feeds a list widget from a list of strings in which single-character entries act as section
 * headers and longer ones as city names, both drawn in one shared row layout. Rows are recycled: a
 * row is inflated only when none is handed in, its three views are looked up once and kept in a
 * holder set as the row's tag, and each call then switches which views are visible.
 */
package com.fenrevio.citylist.hccitylist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevio.citylist.R;

import java.util.List;

public class CityAdapter extends BaseAdapter {
    private List<String> cities;
    private Context context;

    /**
     * The list is stored as given, not copied, and a null list yields zero rows.
     */
    public CityAdapter(Context context, List cities) {
        this.context = context;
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

        if (cities != null) {

            ViewHolder cityHolder;

            // Only a freshly inflated row needs its views looked up; a recycled row already
            // carries its holder in the tag set below.
            if (convertView == null) {
                cityHolder = new ViewHolder();

                convertView = View.inflate(context, R.layout.city_item, null);

                cityHolder.cityName = (TextView) convertView.findViewById(R.id.cityName);
                cityHolder.letter = (TextView) convertView.findViewById(R.id.tv_char);
                cityHolder.divider = convertView.findViewById(R.id.view_line);
                convertView.setTag(cityHolder);

            } else {
                cityHolder = (ViewHolder) convertView.getTag();
            }

            // Single-character entries are index letters, not city names
            if (cities.get(position).length() == 1) {
                cityHolder.letter.setVisibility(View.VISIBLE);
                cityHolder.cityName.setVisibility(View.GONE);
                cityHolder.divider.setVisibility(View.GONE);
                cityHolder.letter.setText(cities.get(position));
            } else {
                // All three visibilities are set in both branches because a recycled row may last
                // have shown the other kind of entry; for example, a row reused after showing 'A'
                // would otherwise keep the city name hidden when given a name.
                cityHolder.letter.setVisibility(View.GONE);
                cityHolder.cityName.setVisibility(View.VISIBLE);
                cityHolder.divider.setVisibility(View.VISIBLE);
                cityHolder.cityName.setText(cities.get(position));
            }

        }
        return convertView;
    }

    private class ViewHolder {
        TextView letter;
        TextView cityName;
        View divider;
    }
}
