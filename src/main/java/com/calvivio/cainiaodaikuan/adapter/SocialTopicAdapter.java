package com.calvivio.cainiaodaikuan.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.a.a.b_2;
import com.chad.library.a.a.c_2;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;

import org.json.JSONObject;

/**
 * Items are raw JSONObjects; a missing key comes back from optString as empty text.
 */
public class SocialTopicAdapter extends b_2<JSONObject, c_2> {
    public SocialTopicAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void a(c_2 helper, JSONObject item, int pos) {
        JSONObject user = item.optJSONObject("user");
        CircularImage cumentheader = helper.d(R.id.img_header);
        Glide.with(b).load(user.optString("icon")).placeholder(R.mipmap.default_head).centerCrop().into(cumentheader);
        helper.a(R.id.tv_publisher, user.optString("nickname"));
        helper.a(R.id.tv_publish_time, item.optString("publishTime"));
        helper.a(R.id.tv_viewcount, item.optString("pViews"));
        helper.a(R.id.tv_collect, item.optString("replyCount"));
        helper.a(R.id.tv_title, item.optString("tittle"));
        helper.c(R.id.ll_root);
        String images = item.optString("images");
        // optString returns "" for a missing key, so only the exact text "[]" takes the else
        // branch; an absent images field takes the first branch.
        if (images != null && !"[]".equals(images)) {
            helper.b(R.id.img, true);
        } else {
            helper.b(R.id.img, false);
        }
    }
}
