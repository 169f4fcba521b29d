/*
 * Binds one top-level reply per row of a BaseQuickAdapter list from the JSONObject held by its
 * ReplayBean: author avatar, nickname, floor, time, text, level and owner badge, up to four
 * pictures, and the first three entries of its nested replyList, each drawn as a blue name prefix
 * followed by the reply text. Taps on the header area or on a nested reply go to the
 * ReplyClickListener with the ids needed to answer. Picture taps open PicActivity at the tapped
 * index, and the more link opens SocialReplayActivity for the reply. setup must run before the
 * first bind, because binding reads userId and the handlers and name span use activity and
 * replyListener.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.ReplayBean;
import com.calvivio.cainiaodaikuan.ui.activity.PicActivity;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialReplayActivity;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;
import com.utils.module.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for replies, each showing up to three nested replies.
 */
public class ReplyAdapter2 extends BaseQuickAdapter<ReplayBean, BaseViewHolder> {
    /**
     * Starts SocialReplayActivity from the more link and resolves the name color in NameClickSpan;
     * it stays null until setup is called.
     */
    private Activity activity;
    /**
     * Compared with each reply author's id to decide tv_isauth; convert calls equals on it, so it
     * has to be set through setup before rows bind.
     */
    private String userId;
    /**
     * Receives every reply tap from the handlers set in convert; it must be non-null by the time a
     * row is tapped.
     */
    private ReplyClickListener replyListener;

    public ReplyAdapter2(int layoutResId, List data) {
        super(layoutResId, data);
    }

    /**
     * Produces "name : text" with a NameClickSpan over the name and the separator only, so just
     * that prefix takes the span's color. For name "Ann" and text "hi" the result is "Ann : hi"
     * and the span covers indices 0 to 6, exclusive at both ends so text inserted at either edge
     * does not join the span.
     */
    private SpannableString buildReplyText(String name, String text) {
        OnClickListener onClicklistener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        String prefix = name + " : ";
        String fullText = prefix + text;
        SpannableString spannableString = new SpannableString(fullText);
        int end = prefix.length();
        NameClickSpan clickSpan = new NameClickSpan(onClicklistener);
        spannableString.setSpan(clickSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void setup(Activity activity, String userId, ReplyClickListener replyListener) {
        this.activity = activity;
        this.userId = userId;
        this.replyListener = replyListener;
    }

    /**
     * position is captured by the click handlers below, so a tap reports the position the row had
     * when it was bound.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, ReplayBean replayBean, final int position) {
        final JSONObject reply = replayBean.getObj();
        // The author object feeds the avatar, nickname, owner check and the header-area tap.
        final JSONObject user = reply.optJSONObject("user");
        JSONObject grade = user.optJSONObject("gradeObj");
        try {
            // "images" holds a JSON array encoded as a string. A missing or malformed value makes
            // the JSONArray constructor throw JSONException. That exception is caught below, where
            // the pictures are hidden, so the rest of the row still binds.
            String arr = reply.optString("images");
            JSONArray imgs = new JSONArray(arr);

            View imgsView = baseViewHolder.getView(R.id.img_contant);
            // An empty array hides the whole picture strip. Otherwise one listener goes on all
            // four slots and the switch shows as many slots as there are pictures, 1 to 4, setting
            // the rest INVISIBLE so the shown ones keep their places: for 2 pictures img1 and img2
            // are visible while img3 and img4 hold empty space.
            if (imgs.length() > 0) {
                // One shared listener holds the whole array and works out the tapped index from
                // the view id.
                ImagePreviewClickListener previewClickListener = new ImagePreviewClickListener(imgs);
                imgsView.setVisibility(View.VISIBLE);
                ImageView img1 = baseViewHolder.getView(R.id.img1);
                ImageView img2 = baseViewHolder.getView(R.id.img2);
                ImageView img3 = baseViewHolder.getView(R.id.img3);
                ImageView img4 = baseViewHolder.getView(R.id.img4);
                img1.setOnClickListener(previewClickListener);
                img2.setOnClickListener(previewClickListener);
                img3.setOnClickListener(previewClickListener);
                img4.setOnClickListener(previewClickListener);
                switch (imgs.length()) {
                    case 1:
                        img1.setVisibility(View.VISIBLE);
                        img2.setVisibility(View.INVISIBLE);
                        img3.setVisibility(View.INVISIBLE);
                        img4.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        img1.setVisibility(View.VISIBLE);
                        img2.setVisibility(View.VISIBLE);
                        img3.setVisibility(View.INVISIBLE);
                        img4.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        img1.setVisibility(View.VISIBLE);
                        img2.setVisibility(View.VISIBLE);
                        img3.setVisibility(View.VISIBLE);
                        img4.setVisibility(View.INVISIBLE);
                        break;
                    case 4:
                        img1.setVisibility(View.VISIBLE);
                        img2.setVisibility(View.VISIBLE);
                        img3.setVisibility(View.VISIBLE);
                        img4.setVisibility(View.VISIBLE);
                        break;
                }
                ImageView iv = null;
                // Index j picks slot img1 to img4 in order; each URL loads center-cropped, with
                // img_empty shown until it arrives.
                for (int j = 0; j < imgs.length(); j++) {
                    switch (j) {
                        case 0:
                            iv = img1;
                            break;
                        case 1:
                            iv = img2;
                            break;
                        case 2:
                            iv = img3;
                            break;
                        case 3:
                            iv = img4;
                            break;
                    }
                    Glide.with(mContext).load(imgs.optString(j)).placeholder(R.mipmap.img_empty)
                            .centerCrop().into(iv);
                }
            } else {
                imgsView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // setGone with false sets the picture strip to GONE, the same state as an empty array.
            baseViewHolder.setGone(R.id.img_contant, false);
        }
        final JSONArray replyList = reply.optJSONArray("replyList");
        final CircularImage imageView = baseViewHolder.getView(R.id.img_header);
        Glide.with(mContext).load(user.optString("icon"))
                .placeholder(R.mipmap.default_head)
                .centerCrop()
                .into(imageView);
        baseViewHolder.setText(R.id.tv_username, user.optString("nickname"));
        // The floor number gets the 楼 suffix, so a floor of 5 reads 5楼.
        baseViewHolder.setText(R.id.tv_floor, reply.optString("floor") + "楼");
        // reply ago
        String replyAgoStr = reply.optString("replyAgo");
        if (replyAgoStr.length() > 3) {
            baseViewHolder.setText(R.id.tv_date, replyAgoStr);
        } else {
            baseViewHolder.setText(R.id.tv_date, replyAgoStr + "前");
        }
        baseViewHolder.setText(R.id.tv_date, replyAgoStr);
        // Content that StringUtils.isEmpty reports empty hides tv_needs, so a reply with pictures
        // only shows no blank text line.
        if (StringUtils.isEmpty(reply.optString("content"))) {
            baseViewHolder.setGone(R.id.tv_needs, false);
        } else {
            baseViewHolder.setGone(R.id.tv_needs, true);
            baseViewHolder.setText(R.id.tv_needs, reply.optString("content"));
        }
        // grade info
        baseViewHolder.setText(R.id.tv_level, "Lv:" + grade.optString("grade"));
        // tv_isauth is shown only when the reply author's id equals the userId given to setup.
        if (userId.equals(user.optString("id"))) {
            baseViewHolder.setGone(R.id.tv_isauth, true);
        } else {
            baseViewHolder.setGone(R.id.tv_isauth, false);
        }
        // 评论内容
        JSONObject firstReply = replyList.optJSONObject(0);
        // The three nested slots fill as a cascade: each level runs only when the previous reply
        // exists, and a missing level hides its own slot and every slot, divider and more link
        // after it. optJSONObject returns null past the end of replyList, so a list of 2 shows
        // first and second and hides third, line and ll_more.
        if (firstReply != null) {
            baseViewHolder.setGone(R.id.tv_content_first, true);
            final JSONObject firstUser = firstReply.optJSONObject("user");
            TextView text = baseViewHolder.getView(R.id.tv_content_first);
            text.setText(buildReplyText(firstUser.optString("nickname"), firstReply.optString("content")));
            // A nested tap answers the nested author, passing the top reply's id as parent and the
            // nested reply's own id.
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyListener.onReplyClick(position, firstUser.optString("id"), firstUser.optString("nickname"), reply.optString("id"), firstReply.optString("id"));
                }
            });
            final JSONObject secondReply = replyList.optJSONObject(1);
            if (secondReply != null) {
                baseViewHolder.setGone(R.id.tv_content_second, true);
                final JSONObject secondUser = secondReply.optJSONObject("user");
                baseViewHolder.setText(R.id.tv_content_second, buildReplyText(secondUser.optString("nickname"), secondReply.optString("content")));
                baseViewHolder.getView(R.id.tv_content_second).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyListener.onReplyClick(position, secondUser.optString("id"), secondUser.optString("nickname"), reply.optString("id"), secondReply.optString("id"));
                    }
                });
                final JSONObject thirdReply = replyList.optJSONObject(2);
                if (thirdReply != null) {
                    baseViewHolder.setGone(R.id.tv_content_third, true);
                    baseViewHolder.setGone(R.id.line, true);
                    // line and ll_more are shown here first; the replyCount check below hides them
                    // again when no replies are left over.
                    baseViewHolder.setGone(R.id.ll_more, true);
                    final JSONObject thirdUser = thirdReply.optJSONObject("user");
                    baseViewHolder.setText(R.id.tv_content_third, buildReplyText(thirdUser.optString("nickname"), thirdReply.optString("content")));
                    // third reply click event
                    baseViewHolder.getView(R.id.tv_content_third).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyListener.onReplyClick(position, thirdUser.optString("id"), thirdUser.optString("nickname"), reply.optString("id"), thirdReply.optString("id"));
                        }
                    });
                    // replyCount minus the three shown decides the more link. A replyCount of 7
                    // leaves 4 unshown, keeps ll_more visible and opens SocialReplayActivity with
                    // the top reply's id under "id"; a replyCount of exactly 3 hides line and
                    // ll_more.
                    if (reply.optInt("replyCount") - 3 != 0) {
                        baseViewHolder.setGone(R.id.ll_more, true);
                        baseViewHolder.getView(R.id.ll_more).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", reply.optString("id"));
                                Intent intent = new Intent(activity, SocialReplayActivity.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        });
                    } else {
                        baseViewHolder.setGone(R.id.line, false);
                        baseViewHolder.setGone(R.id.ll_more, false);
                    }
                } else {
                    baseViewHolder.setGone(R.id.line, false);
                    baseViewHolder.setGone(R.id.ll_more, false);
                    baseViewHolder.setGone(R.id.tv_content_third, false);
                }
            } else {
                baseViewHolder.setGone(R.id.line, false);
                baseViewHolder.setGone(R.id.ll_more, false);
                baseViewHolder.setGone(R.id.tv_content_second, false);
                baseViewHolder.setGone(R.id.tv_content_third, false);
            }
        } else {
            baseViewHolder.setGone(R.id.line, false);
            baseViewHolder.setGone(R.id.ll_more, false);
            baseViewHolder.setGone(R.id.tv_content_first, false);
            baseViewHolder.setGone(R.id.tv_content_second, false);
            baseViewHolder.setGone(R.id.tv_content_third, false);
        }
        // item view
        baseViewHolder.getView(R.id.ll_top).setOnClickListener(
                new OnClickListener() {
                    // A tap on the header area answers the top reply's own author.
                    @Override
                    public void onClick(View v) {
                        replyListener.onReplyClick(position, user.optString("id"), user.optString("nickname"), reply.optString("id"), reply.optString("id"));
                    }
                });
    }

    /**
     * image click listener
     */
    private class ImagePreviewClickListener implements OnClickListener {
        /**
         * The full picture array of the row, handed on to PicActivity as a string.
         */
        private JSONArray images;

        public ImagePreviewClickListener(JSONArray images) {
            this.images = images;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, PicActivity.class);
            Bundle bundle = new Bundle();
            // PicActivity gets the whole array as a JSON string plus the index of the tapped slot,
            // img1 to img4 mapping to 0 to 3, so it opens on that picture; a view with any other
            // id adds no current value.
            bundle.putString("arr", images.toString());
            switch (v.getId()) {
                case R.id.img1:
                    bundle.putInt("current", 0);
                    break;
                case R.id.img2:
                    bundle.putInt("current", 1);
                    break;
                case R.id.img3:
                    bundle.putInt("current", 2);
                    break;
                case R.id.img4:
                    bundle.putInt("current", 3);
                    break;
            }
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * 昵称点击，变色
     */
    class NameClickSpan extends ClickableSpan implements
            OnClickListener {
        /**
         * The listener given by buildReplyText; onClick forwards span taps to it.
         */
        private final OnClickListener listener;

        public NameClickSpan(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        /**
         * Colors the spanned name with social_tv_blue and turns off the underline ClickableSpan
         * draws by default; the color is resolved from activity on each draw, so setup must have
         * run.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            /**
             * 在此进行个性化设置
             */
            ds.setColor(activity.getResources().getColor(R.color.social_tv_blue));
            ds.setUnderlineText(false);
        }
    }

    /**
     * reply clicked listener
     */
    public interface ReplyClickListener {
        /**
         * authorId and authorName identify the author being replied to. parentId is the top
         * reply, and replyId is the reply tapped, which equals parentId for the top reply itself.
         */
        void onReplyClick(int position, String authorId, String authorName, String parentId, String replyId);
    }

}
