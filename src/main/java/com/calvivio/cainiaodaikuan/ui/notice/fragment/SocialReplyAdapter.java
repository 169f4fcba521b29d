/*
 * Binds one reply record to a row: the replying user's avatar and nickname, the relative time, the
 * original topic title and the reply text. The reply text is stored in the summary field as a JSON
 * string, and its text member is what the row shows.
 */
package com.calvivio.cainiaodaikuan.ui.notice.fragment;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialReplyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public SocialReplyAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item, int position) {
        JSONObject user = item.optJSONObject("user");
        // Glide loads the user's icon URL, showing default_head until the image arrives.
        CircularImage headerImage = helper.getView(R.id.empty_img);
        Glide
                .with(mContext)
                .load(user.optString("icon"))
                .placeholder(R.mipmap.default_head)
                .centerCrop()
                .into(headerImage);
        String summary = item.optString("summary");
        // An empty or invalid summary has no text; the other texts are still set.
        JSONObject summaryJson;
        try {
            summaryJson = new JSONObject(summary);
        } catch (JSONException e) {
            e.printStackTrace();
            summaryJson = new JSONObject();
        }
        helper.setText(R.id.tv_username, user.optString("nickname"));
        helper.setText(R.id.tv_time,item.optString("replyAgo"));
        helper.setText(R.id.tv_title,item.optString("originalTopicStr"));
        helper.setText(R.id.tv_content,summaryJson.optString("text"));
        // Hides the read marker on every row.
        helper.setGone(R.id.img_isread,false);
        // Makes ll_root a child-click target, which is what lets the fragment's
        // OnItemChildClickListener fire.
        helper.addOnClickListener(R.id.ll_root);
    }
}
