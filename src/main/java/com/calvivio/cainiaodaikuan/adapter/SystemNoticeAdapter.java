/*
 * Binds each SystemNoticeBean to a row: title into tv_needs, publish time into tv_time, and the
 * notice image loaded through Glide with rounded corners. Row taps are not handled here; ll_sys is
 * registered as a child click target, so they reach whatever item-child click listener the
 * adapter's owner sets.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.SystemNoticeBean;
import com.calvivio.cainiaodaikuan.view.glide.RoundedBitmapTransformation;

import java.util.List;

/**
 * 系统通知适配器
 */

public class SystemNoticeAdapter extends BaseQuickAdapter<SystemNoticeBean, BaseViewHolder> {

    private RequestManager requestManager;


    public SystemNoticeAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SystemNoticeBean systemNoticeBean, int i) {
        baseViewHolder.setText(R.id.tv_needs, systemNoticeBean.getTittle());
        baseViewHolder.setText(R.id.tv_time, systemNoticeBean.getPublishTime());
        ImageView img = (ImageView) baseViewHolder.getView(R.id.img);
        // requestManager is filled on the first bind and reused for every later row.
        if (requestManager == null) {
            requestManager = Glide.with(mContext);
        }
        baseViewHolder.addOnClickListener(R.id.ll_sys);
        // empth_long shows until the image loads, and a new RoundedBitmapTransformation with a
        // value of 3 is built for each bind.
        requestManager.load(systemNoticeBean.getImage())
                .placeholder(R.mipmap.empth_long)
                .transform(new RoundedBitmapTransformation(mContext, 3))
                .into(img);
    }


}
