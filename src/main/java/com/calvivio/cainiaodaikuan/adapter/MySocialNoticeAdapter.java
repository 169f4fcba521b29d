/*
 * Lists social notices in two row layouts, chosen by each MySocialNotice's item type, 1 or 2. Each
 * item wraps a JSONObject. convert loads the sender's avatar with Glide, parses the nested summary
 * and fills the name, time and title. It then registers the row's root as a click target, toggles
 * an unread marker and lets the stamp value decide which extra views are filled. A JSONException
 * is printed and leaves the row as far as it had been filled.
 */
package com.calvivio.cainiaodaikuan.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.MySocialNotice;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySocialNoticeAdapter extends BaseMultiItemQuickAdapter<MySocialNotice, BaseViewHolder> {
    /**
     * These must equal the item types the beans report: addItemType maps them to layouts, and
     * convert compares them with getItemViewType.
     */
    private final int noticeType = 1;
    private final int goodType = 2;

    public MySocialNoticeAdapter(List<MySocialNotice> data) {
        super(data);
        addItemType(noticeType, R.layout.fg_mysocialnotice);
        addItemType(goodType, R.layout.fg_mysocialnoticegood);
    }

    @Override
    protected void convert(BaseViewHolder helper, MySocialNotice item, int pos) {
        try {
            JSONObject obj = item.getObj();
            JSONObject user = obj.optJSONObject("user");
            CircularImage headerImage = helper.getView(R.id.empty_img);
            Glide.with(mContext).load(user.optString("icon")).placeholder(R.mipmap.default_head).centerCrop().into(headerImage);
            String summary = obj.optString("summary");
            // The summary field is JSON held as a string and is parsed a second time. An empty or
            // malformed summary has no text; the name, time and title are still set.
            JSONObject summaryJson;
            try {
                summaryJson = new JSONObject(summary);
            } catch (JSONException e) {
                e.printStackTrace();
                summaryJson = new JSONObject();
            }
            helper.setText(R.id.tv_username, user.optString("nickname"));
            helper.setText(R.id.tv_time, obj.optString("replyAgo"));
            helper.setText(R.id.tv_title, obj.optString("originalTopicStr"));
            // The two layouts name their root view differently, so the child click id that is
            // registered has to match the row type.
            if (noticeType == helper.getItemViewType()) {
                helper.addOnClickListener(R.id.ll_root);
            } else
                helper.addOnClickListener(R.id.ll_good_root);
            // setGone shows the view when its flag is true, so isread equal to 1 hides the marker.
            // Any other value shows it, including a missing key, which optInt reads as 0.
            if (1 == obj.optInt("isread")) {
                helper.setGone(R.id.img_isread, false);
            } else {
                helper.setGone(R.id.img_isread, true);
            }
            // Stamps 1, 2, 7 and 8 show the summary text. Stamps 3, 4 and 5 set the like, collect
            // or share label with its icon. Any other stamp adds nothing.
            switch (obj.optInt("stamp")) {
                case 1:
                case 2: {
                    helper.setText(R.id.tv_content, summaryJson.optString("text"));
                    break;
                }
                case 3: {
                    helper.setText(R.id.tv_type, "点赞");
                    helper.setImageResource(R.id.img_type, R.mipmap.social_good);
                    break;
                }
                case 4: {
                    helper.setText(R.id.tv_type, "收藏");
                    helper.setImageResource(R.id.img_type, R.mipmap.social_collect);
                    break;
                }
                case 5: {
                    helper.setText(R.id.tv_type, "分享");
                    helper.setImageResource(R.id.img_type, R.mipmap.social_share);
                    break;
                }
                case 7: {
                    helper.setText(R.id.tv_content, summaryJson.optString("text"));
                    helper.setText(R.id.tv_is_reply, "主贴");
                    // Unlike optString, getString throws when originalTopicStr is absent, and the
                    // outer catch then ends binding at this point.
                    helper.setText(R.id.tv_title, obj.getString("originalTopicStr"));
                    break;
                }
                case 8: {
                    helper.setText(R.id.tv_content, summaryJson.optString("text"));
                    helper.setText(R.id.tv_is_reply, "主贴");
                    helper.setText(R.id.tv_title, obj.getString("originalTopicStr"));
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
