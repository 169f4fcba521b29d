package com.calvivio.cainiaodaikuan.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.a.a.b_2;
import com.chad.library.a.a.c_2;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.SystemNoticeBean;
import com.calvivio.cainiaodaikuan.view.glide.RoundedBitmapTransformation;

import java.util.List;

/**
 * 系统通知适配器
 */

public class SystemNoticeAdapter extends b_2<SystemNoticeBean, c_2> {

    private RequestManager requestManager;


    public SystemNoticeAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void a(c_2 baseViewHolder, SystemNoticeBean systemNoticeBean, int i) {
        baseViewHolder.a(R.id.tv_needs, systemNoticeBean.getTittle());
        baseViewHolder.a(R.id.tv_time, systemNoticeBean.getPublishTime());
        ImageView img = (ImageView) baseViewHolder.d(R.id.img);
        // requestManager is filled from b on the first bind and reused for every later row.
        if (requestManager == null) {
            requestManager = Glide.with(b);
        }
        baseViewHolder.c(R.id.ll_sys);
        requestManager.load(systemNoticeBean.getImage())
                .placeholder(R.mipmap.empth_long)
                .transform(new RoundedBitmapTransformation(b, 3))
                .into(img);
    }


}
