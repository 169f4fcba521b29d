/*
 * Shows the filter options from BaseListAdapter's dataList, which must hold PlantBean items, with
 * at most one option marked. setSelectedPosition stores the position and redraws, and getView
 * marks the matching row and remembers its view. clearSelection unmarks only that remembered view
 * and does not redraw.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.PlantBean;
import com.calvivio.cainiaodaikuan.ui.base.BaseListAdapter;

/**
 * The options of a product-tab filter (PlantBean names) in a grid; the option at the selected
 * position is shown selected.
 */
public class PlantGridAdapter extends BaseListAdapter {
    /**
     * -1 means no option is marked.
     */
    private int selectedPosition = -1;
    /**
     * This is the view last bound at selectedPosition; it stays null until that position has been
     * drawn.
     */
    private View selectedView;

    public PlantGridAdapter(Activity context) {
        super(context);
    }

    /** Marks the option at this position and shows it. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Unmarks the option the adapter shows selected. */
    public void clearSelection() {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        // With the position back at -1, later getView calls leave every row unmarked.
        selectedPosition = -1;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused TextView has its text and its selected state both set again, so no earlier mark
        // is left on it.
        TextView view = (TextView) (convertView != null ? convertView
                : View.inflate(activity, R.layout.item_plant_grid, null));
        view.setText(((PlantBean) dataList.get(position)).getName());
        view.setSelected(position == selectedPosition);
        if (position == selectedPosition) {
            selectedView = view;
        }
        return view;
    }
}
