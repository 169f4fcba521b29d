/*
 * Binds raw JSONObject topics to one row layout: the avatar through Glide, then the nickname,
 * publish time, view and reply counts and title. All fields are read with opt accessors, so
 * missing keys show empty text. ll_root is registered as the child click target, and the img view
 * is shown only when the topic lists images.
 */
package com.calvivio.cainiaodaikuan.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;
import com.utils.module.StringUtils;

import org.json.JSONObject;

public class SocialTopicAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    public SocialTopicAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item, int pos) {
        JSONObject user = item.optJSONObject("user");
        CircularImage headerImage = helper.getView(R.id.img_header);
        Glide.with(mContext).load(user.optString("icon")).placeholder(R.mipmap.default_head).centerCrop().into(headerImage);
        helper.setText(R.id.tv_publisher, user.optString("nickname"));
        helper.setText(R.id.tv_publish_time, item.optString("publishTime"));
        helper.setText(R.id.tv_viewcount, item.optString("pViews"));
        helper.setText(R.id.tv_collect, item.optString("replyCount"));
        helper.setText(R.id.tv_title, item.optString("tittle"));
        helper.addOnClickListener(R.id.ll_root);
        String images = item.optString("images");
        // optString returns "" for a missing key, so an absent, empty or "[]" images field takes
        // the else branch.
        if (!StringUtils.isEmpty(images) && !"[]".equals(images)) {
            // Only visibility changes here; nothing is loaded into img, so it shows whatever the
            // layout gives it.
            helper.setGone(R.id.img, true);
        } else {
            helper.setGone(R.id.img, false);
        }
    }
}
