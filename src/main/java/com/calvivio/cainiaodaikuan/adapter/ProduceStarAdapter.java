/*
 * Binds ProduceBean items into the home tab's product rows through BaseQuickAdapter: texts, a star
 * mark and a rounded icon loaded by Glide. The adapter starts with no data, so rows appear only
 * once a list is given to it.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.hc.rating.Star;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.view.glide.RoundedBitmapTransformation;

/**
 * The home tab's product rows: icon, title, star score (starPoints are tenths of a star), amount
 * range and description.
 */
public class ProduceStarAdapter extends BaseQuickAdapter<ProduceBean, BaseViewHolder> {
    private Activity activity;

    public ProduceStarAdapter(int layoutResId, Activity activity) {
        super(layoutResId);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProduceBean item, int pos) {
        helper.setText(R.id.tv_title, item.getTittle());
        helper.setText(R.id.tv_scope, "额度 : " + item.getLoanScope());
        helper.setText(R.id.tv_needs, item.getDescription());
        Star star = helper.getView(R.id.star);
        star.setTouchable(false);
        // Dividing by 10f keeps the fraction, so 45 points show as 4.5 stars, while integer
        // division would have given 4.
        star.setMark(item.getStarPoints() / 10f);
        Glide.with(activity).load(item.getIcon()).placeholder(R.mipmap.empty_img)
                .transform(new RoundedBitmapTransformation(activity, 5)).into((ImageView) helper.getView(R.id.img));
    }
}
