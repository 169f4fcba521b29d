/*
 * Binds each CommentBean to a row: a masked phone number, the date part of the time, a read-only
 * star mark, the loan amount, the comment text and one label chip per label in a FlexboxLayout.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.hc.rating.Star;
import com.google.android.flexbox.FlexboxLayout;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.CommentBean;

public class CommentAdapter extends BaseQuickAdapter<CommentBean, BaseViewHolder> {

    public CommentAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentBean item, int pos) {
        //手机号码
        String  phone=item.getMobileNo();
        // Keeps the first three and last four characters, so 12345678901 becomes 123****8901.
        helper.setText(R.id.tv_phone,phone.substring(0, 3)+"****"+phone.substring(phone.length()-4,phone.length()));
        //借款时间
        String loandate=item.getDateTime();
        // Only the text before the first space is kept, so a "date time" value shows just its
        // date.
        helper.setText(R.id.tv_loandate,loandate.substring(0,loandate.indexOf(" ")));
        //评分
        Star star=helper.getView(R.id.star);
        star.setTouchable(false);
        // Star points are scaled down by ten, so 45 becomes a mark of 4.5.
        star.setMark(item.getStarPoints()/10f);
        //申请时间
        String loantime=item.getDateTime();
        helper.setText(R.id.tv_loan_time,"申请时间 : "+loantime.substring(0,loantime.indexOf(" ")));
        //额度
        helper.setText(R.id.tv_loan_money,"申请金额 : "+item.getLoanLimit());
        FlexboxLayout labels= helper.getView(R.id.flex_ll);
        // A recycled row still holds the previous item's chips, which would pile up without this.
        labels.removeAllViews();
        String[] labes=item.getLabels().replace("\n","").split(",");
        for (String label:labes){
            View root=View.inflate(mContext, R.layout.item_recomend_themecolor,null);
            TextView labeltv=root.findViewById(R.id.tv_labes);
            // Scores of 10 or less get a grey chip. Each chip is inflated fresh, so no earlier
            // grey background carries over.
            if(item.getStarPoints()<=10){
                labeltv.setBackgroundResource(R.drawable.shape_ccccccconner_ccccccfill_3conner);
            }
            labeltv.setText(label);
            labels.addView(root);
        }
        //评论内容
        helper.setText(R.id.tv_coment,item.getContent());
    }
}
