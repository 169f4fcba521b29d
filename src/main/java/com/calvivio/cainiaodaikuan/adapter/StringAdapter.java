/*
 * Shows each String in the tv view of its row and registers tv as a child click target, so taps
 * reach the adapter's child-click listener.
 */
package com.calvivio.cainiaodaikuan.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.R;

public class StringAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    public StringAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item, int pos) {
        helper.setText(R.id.tv, item);
        helper.addOnClickListener(R.id.tv);
    }
}
