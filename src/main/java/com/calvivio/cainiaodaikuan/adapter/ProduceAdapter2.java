/*
 * Adapts ProduceBean rows for a BaseQuickAdapter list whose convert sets nothing, so each row
 * shows its layout exactly as inflated.
 */
package com.calvivio.cainiaodaikuan.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;

public class ProduceAdapter2 extends BaseQuickAdapter<ProduceBean, BaseViewHolder> {

    public ProduceAdapter2(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProduceBean item, int pos) {
    }
}
