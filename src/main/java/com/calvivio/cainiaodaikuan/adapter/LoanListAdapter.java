/*
 * Lists the user's loan applications from a JSON array held by BaseListAdapter. Each row shows the
 * product, the amount and a status worked out against the server time set through setCurrentTime.
 * A tap opens the record's detail, and the comment button is bound by
 * ThirdPartyAdapter.bindComment with the position set through setCommentPosition. Both setters
 * should run before the list is refreshed, because getView reads them as it draws.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.activity.LoanDetailActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseListAdapter;
import com.utils.module.DateUtils;

import org.json.JSONObject;

/**
 * The user's applications through the loan form (user/getOrders). A row opens its record in
 * LoanDetailActivity ("json" extra) and rates the product with ThirdPartyAdapter's comment button,
 * as the records from lenders' pages do.
 */
public class LoanListAdapter extends BaseListAdapter {
    /** The row at this position counts as commented (set after CommentActivity returns). */
    private int commentPosition = -1;
    /** The server's time of the last reply, against which a waiting order's 24 hours run. */
    private long currentTime;

    public LoanListAdapter(Activity activity) {
        super(activity);
    }

    /**
     * The screen sets this from each reply; until then it is 0, so every waiting order comes out
     * as in review.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setCommentPosition(int position) {
        this.commentPosition = position;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list, so the list can be shown before any data has
        // arrived.
        return jsonData == null ? 0 : jsonData.length();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject item = jsonData.optJSONObject(position);
        // convertView is not reused here; every call inflates a new row.
        View view = View.inflate(context, R.layout.lv_thirdpartyadapter, null);
        ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.sharelogo);
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.optString("productName") + "  "
                + item.optString("loanAmount") + "元");
        // The same three states as LoanDetailActivity: taken, waiting past 24 hours, in review.
        String status;
        // Any nonzero status counts as taken, whatever its value.
        if (item.optInt("status") != 0) {
            status = "已接单";
        } else if (currentTime - Long.parseLong(DateUtils.getTimestamp(item.optString("applicationTime"),
                "yyyy-MM-dd HH:mm:ss")) > 24 * 60 * 60 * 1000) {
            status = "暂无人接单";
        } else {
            status = "审核中";
        }
        ((TextView) view.findViewById(R.id.tv_needs)).setText(item.optString("applicationTime") + "  " + status);
        view.findViewById(R.id.ll_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LoanDetailActivity.class);
                // The detail screen gets the whole record as a JSON string, not just its id.
                intent.putExtra("json", item.toString());
                activity.startActivity(intent);
            }
        });
        ThirdPartyAdapter.bindComment(activity, view, item, position, commentPosition);
        return view;
    }
}
