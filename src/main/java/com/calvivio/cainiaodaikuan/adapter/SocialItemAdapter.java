/*
 * Binds social posts to two row layouts chosen by each SocialItemBean's item type: 0 for a row
 * with up to three pictures, and 1 for a row with one picture and a text summary. convert fills
 * the fields both layouts share (time, view and reply counts, author, tag and title) and loads the
 * avatar with Glide. It then hands the summary to the binder for that type. The summary is a JSON
 * string with an images array and a text field; each binder parses it and registers ll_contant as
 * a child click target.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.SocialItemBean;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;
import com.utils.module.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialItemAdapter extends BaseMultiItemQuickAdapter<SocialItemBean, BaseViewHolder> {
    /**
     * These must match the values SocialItemBean returns as its item type; the addItemType calls
     * and the switch in convert both rely on them.
     */
    private final int multiImageType = 0;
    private final int oneImageType = 1;

    public SocialItemAdapter(Context context, List data) {
        super(data);
        addItemType(multiImageType, R.layout.fg_social_item);
        addItemType(oneImageType, R.layout.fg_social_item_oneimg);
    }

    //绑定多图
    private void bindThreeImages(BaseViewHolder helper, SocialItemBean item) {
        String summary = item.getSummary();
        try {
            JSONObject jsonObject = new JSONObject(summary);
            JSONArray images = jsonObject.optJSONArray("images");
            View ll_imgs = helper.getView(R.id.ll_imgs);
            ImageView img1 = helper.getView(R.id.img1);
            // optString returns an empty string past the end of the array, so a post with one
            // image passes only this check. The first slot decides whether the whole picture strip
            // shows at all.
            if (!StringUtils.isEmpty(images.optString(0))) {
                ll_imgs.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(images.optString(0)).placeholder(R.mipmap.img_empty).centerCrop().into(img1);
            } else ll_imgs.setVisibility(View.GONE);

            ImageView img2 = helper.getView(R.id.img2);
            if (!StringUtils.isEmpty(images.optString(1))) {
                img2.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(images.optString(1)).placeholder(R.mipmap.img_empty).centerCrop().into(img2);
            } else img2.setVisibility(View.INVISIBLE);
            ImageView img3 = helper.getView(R.id.img3);
            if (!StringUtils.isEmpty(images.optString(2))) {
                img3.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(images.optString(2)).placeholder(R.mipmap.img_empty).centerCrop().into(img3);
            } else {
                img3.setVisibility(View.INVISIBLE);
            }
            helper.addOnClickListener(R.id.ll_contant);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //绑定单图
    private void bindOneImage(BaseViewHolder helper, SocialItemBean item) {
        String summary = item.getSummary();
        try {
            JSONObject jsonObject = new JSONObject(summary);
            JSONArray images = jsonObject.optJSONArray("images");
            View ll_imgs = helper.getView(R.id.ll_imgs);
            ImageView img1 = helper.getView(R.id.img1);
            // A summary without an images array (a text-only post) shows no picture.
            if (images != null && !StringUtils.isEmpty(images.optString(0))) {
                ll_imgs.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(images.optString(0)).placeholder(R.mipmap.img_empty).centerCrop().into(img1);
            } else ll_imgs.setVisibility(View.GONE);
            helper.setText(R.id.tv_summary, jsonObject.optString("text"));
            helper.addOnClickListener(R.id.ll_contant);
        } catch (JSONException e) {
            e.printStackTrace();
            // A summary that is not JSON has no picture and no text, so a reused row shows none.
            helper.setGone(R.id.ll_imgs, false);
            helper.setText(R.id.tv_summary, "");
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, SocialItemBean item, int pos) {
        helper.setText(R.id.tv_publish_time, item.getAgo());
        helper.setText(R.id.tv_viewcount, item.getpViews());
        helper.setText(R.id.tv_collect, item.getReplyCount());
        SocialItemBean.User user = item.getUser();
        helper.setText(R.id.tv_publisher, user.getNickname());
        String tag = item.getLabel();
        TextView tv_tag = helper.getView(R.id.tv_tag);
        if (StringUtils.isEmpty(tag)) {
            // Visibility is set in both branches because the view may be recycled from a row that
            // was in the other state.
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(tag);
        }
        String title = item.getTittle();
        TextView tv_title = helper.getView(R.id.tv_title);
        // Titles that open with the 【 bracket are shown as they are; any other title gets one
        // leading space.
        if (title.startsWith("【")) {
            tv_title.setText(title);
        } else {
            tv_title.setText(" " + title);
        }

        CircularImage headerImage = helper.getView(R.id.img_header);
        Glide.with(mContext).load(user.getIcon()).centerCrop().placeholder(R.mipmap.default_head).into(headerImage);
        // View types other than 0 and 1 get only the shared fields.
        switch (helper.getItemViewType()) {
            case multiImageType:
                bindThreeImages(helper, item);
                break;
            case oneImageType:
                bindOneImage(helper, item);
                break;
        }
    }
}
