package com.calvivio.cainiaodaikuan.ui.notice.fragment;

import com.bumptech.glide.Glide;
import com.chad.library.a.a.b_2;
import com.chad.library.a.a.c_2;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds one reply row from raw JSON. The author comes from "user", and the content from "summary",
 * which holds a JSON-encoded string.
 */
public class SocialReplyAdapter extends b_2<JSONObject, c_2> {

    public SocialReplyAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void a(c_2 helper, JSONObject item, int position) {
        try {
            JSONObject jsonObject = item.optJSONObject("user");
            CircularImage imageView = (CircularImage) helper.d(R.id.empty_img);
            // The avatar load starts before summary is parsed, so it still runs if parsing fails.
            Glide
                    .with(b)
                    .load(jsonObject.optString("icon"))
                    .placeholder(R.mipmap.default_head)
                    .centerCrop()
                    .into(imageView);
            String send = item.optString("summary");
            // Invalid summary JSON skips every text binding below.
            JSONObject jsonSend = new JSONObject(send);
            helper.a(R.id.tv_username, jsonObject.optString("nickname"));
            helper.a(R.id.tv_time,item.optString("replyAgo"));
            helper.a(R.id.tv_title,item.optString("originalTopicStr"));
            helper.a(R.id.tv_content,jsonSend.optString("text"));
            helper.b(R.id.img_isread,false);
            helper.c(R.id.ll_root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
