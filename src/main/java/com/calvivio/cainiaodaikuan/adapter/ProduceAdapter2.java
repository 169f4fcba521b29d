package com.calvivio.cainiaodaikuan.adapter;

import com.chad.library.a.a.b_2;
import com.chad.library.a.a.c_2;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;

public class ProduceAdapter2 extends b_2<ProduceBean, c_2> {

    public ProduceAdapter2(int layoutResId) {
        super(layoutResId);
    }

    /**
     * This bind step reads no field of the ProduceBean item.
     */
    @Override
    protected void a(c_2 helper, ProduceBean item, int pos) {
    }
}
