package com.calvivio.cainiaodaikuan.adapter;

import com.chad.library.a.a.b_2;
import com.chad.library.a.a.c_2;
import com.calvivio.cainiaodaikuan.R;

/**
 * Rows are plain strings; the whole item goes to R.id.tv unchanged.
 */
public class StringAdapter extends b_2<String, c_2> {


    public StringAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void a(c_2 helper, String item, int pos) {
        helper.a(R.id.tv, item);
        helper.c(R.id.tv);
    }
}
