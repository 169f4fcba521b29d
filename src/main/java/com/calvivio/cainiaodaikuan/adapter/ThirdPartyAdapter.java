/*
 * Lists third-party records from BaseListAdapter's jsonData, each row with a title, a date and a
 * rounded icon. Tapping the content opens the record's url in WebviewActivity under the record's
 * title, and the comment button wired by bindComment either opens CommentActivity or reports the
 * row as already commented. commentPosition lets the owner mark one row as commented before the
 * data's iscomment says so; it takes effect on the next bind of that row.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.activity.CommentActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseListAdapter;
import com.calvivio.cainiaodaikuan.view.glide.RoundedBitmapTransformation;
import com.utils.module.toast.ToastUtils;

import org.json.JSONObject;

public class ThirdPartyAdapter extends BaseListAdapter {
    /**
     * -1 matches no row, since list positions start at 0.
     */
    private int commentPosition = -1;
    private RequestManager requestManager;

    public ThirdPartyAdapter(Activity activity) {
        super(activity);
        // One Glide RequestManager tied to the activity is made here and reused for every row.
        requestManager = Glide.with(activity);
    }

    /**
     * The value is read only when rows are bound, so the owner has to refresh the list for a row's
     * label and tap behavior to change.
     */
    public void setCommentPosition(int position) {
        this.commentPosition = position;
    }

    @Override
    public int getCount() {
        return jsonData == null ? 0 : jsonData.length();
    }

    @Override
    public Object getItem(int arg0) {
        // getItem and getItemId return fixed values; rows are built straight from jsonData in
        // getView.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject item = jsonData.optJSONObject(position);
        // A new row is inflated for each call, so no state carries over from a recycled view.
        View view = View.inflate(context, R.layout.lv_thirdpartyadapter, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        TextView tvtitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvneeds = (TextView) view.findViewById(R.id.tv_needs);
        tvtitle.setText(item.optString("tittle"));
        tvneeds.setText(item.optString("dateTime"));
        // empty_img shows until the icon loads; the corner value passed to
        // RoundedBitmapTransformation is 5.
        requestManager.load(item.optString("icon")).placeholder(R.mipmap.empty_img)
                .transform(new RoundedBitmapTransformation(context,5))
                .into(img);
        //页面跳转
        view.findViewById(R.id.ll_content).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", item.optString("url"));
                bundle.putString("webTitle", item.optString("tittle"));
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // commentPosition is passed by value, so this row's button keeps the state it had at bind
        // time.
        bindComment(activity, view, item, position, commentPosition);
        return view;
    }

    /**
     * The comment button of a record row, for these records and LoanListAdapter's orders: opens
     * CommentActivity for the product, or shows 已评价 when the row counts as commented.
     */
    static void bindComment(final Activity activity, View view, final JSONObject item, final int position,
            final int commentPosition) {
        //评论
        view.findViewById(R.id.ll_comment).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same test as the label below: a positive iscomment or the row marked through
                // commentPosition counts as commented. Otherwise CommentActivity starts for a
                // result with request code 991, carrying the product name and the row position as
                // itemPosition.
                if (item.optInt("iscomment") > 0 || commentPosition == position) {
                    ToastUtils.showToast(activity, "已评价");
                } else {
                    Intent intent = new Intent(activity, CommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("productName", item.optString("productName"));
                    bundle.putInt("itemPosition", position);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, 991);
                }
            }
        });
        // For iscomment 0 and commentPosition 2, row 2 shows 已评价 in grey while row 3 shows 未评价 in
        // the theme color.
        int iscomment = item.optInt("iscomment");
        TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        if (iscomment > 0 || commentPosition == position) {
            tv_comment.setBackgroundResource(R.drawable.shape_color999conner_whitefill_3conner);
            tv_comment.setTextColor(activity.getResources().getColor(R.color.color_666666));
            tv_comment.setText("已评价");
        } else {
            tv_comment.setBackgroundResource(R.drawable.shape_themeconner_whitefill_3conner);
            tv_comment.setTextColor(activity.getResources().getColor(R.color.theme_color));
            tv_comment.setText("未评价");
        }
    }

}
