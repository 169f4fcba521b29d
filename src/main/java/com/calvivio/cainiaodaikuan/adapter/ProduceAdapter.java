/*
 * Binds ProduceBean items into product rows through BaseQuickAdapter. convert fills the texts,
 * loads the icon with rounded corners through Glide, and registers ll_product for the adapter's
 * item-child clicks. activity is kept only for Glide and the transformation.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.view.glide.RoundedBitmapTransformation;

import java.util.List;

/**
 * The product rows of the product tab and of a category part: icon, title, amount range, rate
 * (rateType 0 a day, 1 a month, else a year) and how fast it pays out. The whole row (ll_product)
 * is the view whose tap the screens' item-child listeners receive.
 */
public class ProduceAdapter extends BaseQuickAdapter<ProduceBean, BaseViewHolder> {
    private Activity activity;

    public ProduceAdapter(int layoutResId, List<ProduceBean> data, Activity activity) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProduceBean item, int pos) {
        // A null or unknown rateType falls through to a yearly rate. Example: rateType "1" with
        // rate "0.5" gives "月利率 0.5%  ", followed by the payout time and "放款".
        String rateType = "0".equals(item.getRateType()) ? "日利率 " : "1".equals(item.getRateType()) ? "月利率 " : "年利率 ";
        helper.setText(R.id.tv_title, item.getTittle());
        helper.setText(R.id.tv_scope, "额度 : " + item.getLoanScope());
        helper.setText(R.id.tv_needs, rateType + item.getRate() + "%  " + item.getObtainTime() + "放款");
        Glide.with(activity).load(item.getIcon()).placeholder(R.mipmap.empty_img)
                .transform(new RoundedBitmapTransformation(activity, 5)).into((ImageView) helper.getView(R.id.img));
        // The tap is not handled here: BaseQuickAdapter routes it to the item-child click listener
        // that the screen sets.
        helper.addOnClickListener(R.id.ll_product);
    }
}
