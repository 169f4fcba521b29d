/*
 * Shows replies held in a Gson JsonArray, one TextView per row, reused through a ViewHolder.
 * getView turns each element into an org.json object and prints the author's nickname as a colored
 * clickable prefix before the reply content. Taps on the text or the row go to the ReplyCallback
 * with the author's id and nickname and the reply's id. setData only swaps the array; getCount
 * reads it and gives no rows while it is null.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.base.BaseListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyAdapter extends BaseListAdapter {
    private ReplyCallback listener;
    private com.google.gson.JsonArray items;

    public ReplyAdapter(Activity context,ReplyCallback listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Joins the nickname, " :" and the content, and spans the nickname plus the two separator
     * characters. For nickname Ann and content hi, the text is "Ann :hi" and the span covers 0 to
     * 5, which is "Ann :".
     */
    private SpannableString buildNameSpan(String nickname,String content){
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(activity, " you are clicking ~", Toast.LENGTH_SHORT).show();
            }
        };
        StringBuilder ssb = new StringBuilder();
        ssb.append(nickname+" :");
        ssb.append(content);
        SpannableString spannableString = new SpannableString(ssb.toString());
        ClickSpan clickSpanUser = new ClickSpan(onClickListener);
        spannableString.setSpan(clickSpanUser, 0, nickname.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Forwards span clicks to the wrapped listener and draws its text in social_tv_blue without an
     * underline.
     */
    class ClickSpan extends ClickableSpan implements View.OnClickListener{
        private final View.OnClickListener clickListener;
        public ClickSpan(View.OnClickListener listener){
            this.clickListener=listener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(activity.getResources().getColor(R.color.social_tv_blue));
            ds.setUnderlineText(false);
        }
    }
    public void setData(com.google.gson.JsonArray items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return null==items?0:items.size();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            // Going through toString turns the Gson element into an org.json object, so the rest
            // of the method can use org.json's opt accessors.
            JSONObject object = new JSONObject(items.get(pos).toString());
            final JSONObject user = object.optJSONObject("user");
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.ac_single_tv, null);
                holder.replyText = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            }else holder= (ViewHolder) convertView.getTag();
            holder.replyText.setText(buildNameSpan(user.optString("nickname"), object.optString("content")));
            // New listeners are set on every bind so they capture this row's user and reply, not
            // those of the item the recycled view showed before. The replyname argument passed
            // here is always null.
            holder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReply(user.optString("id"),user.optString("nickname"),null,object.optString("id"));
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReply(user.optString("id"),user.optString("nickname"),null,object.optString("id"));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public interface ReplyCallback {
        void onReply(String id, String name, String replyname, String replyid);
    }

    public class ViewHolder {
        public TextView replyText;
    }
}
