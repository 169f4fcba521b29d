/*
 * Review form for one loan product. initParams takes the product name and list position from the
 * extras and requests that product's tags. onSuccess then fills in the product name, the icon and
 * two tag lists, good and bad, with one list visible at a time. The user rates with the star,
 * writes text and picks tags from either list into one shared selection. updateSubmitState
 * recolours the submit button after each change. Submit checks the input, joins the tags and posts
 * the comment. On success the screen returns result 991 carrying isLocal and itemPosition, then
 * finishes.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.hc.rating.Star;
import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.StringAdapter;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.glide.RoundedBitmapTransformation;
import widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    private View emptyView;
    private RecyclerView goodRecycler, badRecycler;//好评标签列表,差评标签列表
    private StringAdapter goodAdapter, badAdapter;//好评标签Adapter,差评标签Adapter
    private List<String> goodTags;
    private List<String> badTags;
    private EditText contentEdit;//评论内容
    private TextView tvProduceName, tvCount, tvEmpty, tvSubmit;//产品名,字数,无数据,提交
    private TextView tvGood, tvBad;//好评,差评
    private View lineGood, lineBad;//选好评,选差评标记
    private Star star;//星星评价
    private ImageView imgProduce;//产品图片

    private RequestManager imageLoader;
    /**
     * Shared by both tag lists and kept in tap order. It is joined with commas on submit.
     */
    private ArrayList<String> selectedTags;//选中的标签列表
    private String content;
    private String productName;//产品名
    /**
     * Left at 0 unless the product name equals the one fixed local product name.
     */
    private int isLocal;//1:本地数据,0:正常数据
    /**
     * Not used on this screen; it is returned unchanged in the result so the caller can find the
     * reviewed item.
     */
    private int itemPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_comment;
    }

    @Override
    protected void initParams() {
        Bundle bundle = getIntent().getExtras();
        // The loading dialog, both adapters and selectedTags are created only inside this branch,
        // so the screen expects extras to be present.
        if (bundle != null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessage("加载中...");
            //传递过来的产品名
            productName = bundle.getString("productName");
            itemPosition = bundle.getInt("itemPosition");
            //获取评论产品标签
            requestHelper.getByProductName("user/getLoanPlatformByProductName", productName);
            goodAdapter = new StringAdapter(R.layout.item_recommendtag);
            badAdapter = new StringAdapter(R.layout.item_recommendtag);

            selectedTags = new ArrayList<>();
            // The equals is called on the literal, so a null product name just leaves isLocal at
            // 0.
            if ("财鸟贷款".equals(productName)) {
                isLocal = 1;
            }
        }
        imageLoader = Glide.with(context);
    }

    @Override
    protected void initListener() {
        titleView.setText("评论详情");
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
        //空视图
        emptyView = findViewById(R.id.empty_view);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        lineGood = findViewById(R.id.line_good);
        lineBad = findViewById(R.id.line_bilibili);
        tvGood = (TextView) findViewById(R.id.tv_good);
        tvBad = (TextView) findViewById(R.id.tv_bilibli);
        tvGood.setOnClickListener(this);
        tvBad.setOnClickListener(this);
        imgProduce = (ImageView) findViewById(R.id.img_produce);
        tvProduceName = (TextView) findViewById(R.id.tv_produce_name);
        tvCount = (TextView) findViewById(R.id.tv_count);
        //好评标签列表
        goodRecycler = (RecyclerView) findViewById(R.id.recylervgood);
        // Three columns, so tags flow three to a row in a staggered grid.
        goodRecycler.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        goodRecycler.setAdapter(goodAdapter);
        //坏评标签列表
        badRecycler = (RecyclerView) findViewById(R.id.recylervbad);
        badRecycler.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        badRecycler.setAdapter(badAdapter);
        goodAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Selection is kept on the item view itself. A first tap adds the tag text and a
                // second tap removes it; remove takes out the first equal entry.
                if (view.isSelected()) {
                    view.setSelected(false);
                    selectedTags.remove(goodTags.get(position));
                } else {
                    view.setSelected(true);
                    selectedTags.add(goodTags.get(position));
                }
                updateSubmitState();
            }
        });

        badAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.isSelected()) {
                    view.setSelected(false);
                    selectedTags.remove(badTags.get(position));
                } else {
                    view.setSelected(true);
                    selectedTags.add(badTags.get(position));
                }
                updateSubmitState();
            }
        });

        contentEdit = (EditText) findViewById(R.id.content_edit);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length, untrimmed, over 300, for example "12/300",
                // while the submit checks use trimmed text.
                tvCount.setText(s.length() + "/300");
                updateSubmitState();
            }
        });
        star = (Star) findViewById(R.id.star);
        star.setStarChangeLister(new Star.OnStarChangeListener() {
            @Override
            public void onStarChange(Float mark) {
                updateSubmitState();
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initExtra() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            case R.id.tv_submit:
                content = contentEdit.getText().toString().trim();
                // The checks run in order: a positive mark, then non-empty trimmed content, then
                // at least one tag. Only the first failure is reported.
                if (star.getMark() <= 0) {
                    ToastUtils.showToast(activity, "请为产品评分");
                } else if (StringUtils.isEmpty(content)) {
                    ToastUtils.showToast(activity, "请填写您的意见");
                } else if (selectedTags.size() <= 0) {
                    ToastUtils.showToast(activity, "请选择产品标签");
                } else {
                    // Tags are joined in tap order with commas and no trailing comma, so ["快",
                    // "稳"] becomes "快,稳".
                    String labels = "";
                    for (int i = 0; i < selectedTags.size(); i++) {
                        if (i != selectedTags.size() - 1) {
                            labels += selectedTags.get(i) + ",";
                        } else {
                            labels += selectedTags.get(i);
                        }
                    }
                    loadingDialog.setMessage("提交中...");
                    loadingDialog.show();
                    // The mark is sent in tenths, so a 3.5 mark is sent as 35.
                    requestHelper.addComment("user/addLoanPlatformComment", UserManager.token, productName, (int) (star.getMark() * 10), content, labels, isLocal);
                }
                break;
            case R.id.tv_good:
                goodRecycler.setVisibility(View.VISIBLE);
                badRecycler.setVisibility(View.GONE);
                tvGood.setTextColor(activity.getResources().getColor(R.color.theme_color));
                tvBad.setTextColor(activity.getResources().getColor(R.color.color_333333));
                lineGood.setBackgroundResource(R.color.theme_color);
                lineBad.setBackgroundResource(R.color.color_dddddd);
                break;
            case R.id.tv_bilibli:
                goodRecycler.setVisibility(View.GONE);
                badRecycler.setVisibility(View.VISIBLE);
                tvGood.setTextColor(activity.getResources().getColor(R.color.color_333333));
                tvBad.setTextColor(activity.getResources().getColor(R.color.theme_color));
                lineGood.setBackgroundResource(R.color.color_dddddd);
                lineBad.setBackgroundResource(R.color.theme_color);
                break;
        }

    }

    /**
     * The submit background becomes the theme colour only when trimmed content is non-empty, the
     * mark is at least 1 and at least one tag is selected; otherwise it is grey. It is called from
     * tag taps, text changes and star changes.
     */
    private void updateSubmitState() {
        content = contentEdit.getText().toString().trim();
        float mark = star.getMark();
        if (!StringUtils.isEmpty(content) && mark >= 1 && selectedTags.size() > 0) {
            tvSubmit.setBackgroundResource(R.drawable.shape_themeconner_themefill_3conner);
        } else {
            tvSubmit.setBackgroundResource(R.drawable.shape_ccccccconner_ccccccfill_3conner);
        }
    }

    @Override
    public void onSuccess(String path, JSONObject json) throws JSONException {
        // The dialog is dismissed before the path check, so it closes for both the tag load and
        // the submit.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onSuccess(path, json);
        if (path.equals("user/addLoanPlatformComment")) {
            ToastUtils.showToast(activity, "评价提交成功");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("isLocal", isLocal);
            bundle.putInt("itemPosition", itemPosition);
            intent.putExtras(bundle);
            // Result code 991 carries isLocal and itemPosition back to the caller, which needs
            // both to find and update the reviewed item.
            setResult(991, intent);
            finish();
        } else {
            // Any path other than the comment submit is treated as the tag load. An empty labels
            // string gives no tags.
            JSONObject job = json.optJSONObject("data");
            String[] labels1 = StringUtils.isEmpty(job.optString("labels1")) ? new String[0] : job.optString("labels1").split(",");//差评标签
            String[] labels0 = StringUtils.isEmpty(job.optString("labels0")) ? new String[0] : job.optString("labels0").split(",");//好评标签
            // The local product shows a bundled name and image instead of the title and icon from
            // the server.
            if (isLocal == 1) {
                tvProduceName.setText(getResources().getString(R.string.app_name_sesame));
                imageLoader
                        .load(Integer.valueOf(R.mipmap.qianniaoxianjindai))
                        .placeholder(R.mipmap.empty_img)
                        .transform(new RoundedBitmapTransformation(this.context, 5))
                        .into(imgProduce);
            } else {
                tvProduceName.setText(job.optString("tittle"));
                imageLoader.load(job.optString("icon"))
                        .placeholder(R.mipmap.empty_img)
                        .transform(new RoundedBitmapTransformation(this.context, 5))
                        .into(imgProduce);
            }
            // The click listeners index into these lists by position, so taps work only after this
            // load. Arrays.asList gives fixed-size lists backed by the split arrays.
            goodTags = Arrays.asList(labels0);
            goodAdapter.setNewData(goodTags);
            badTags = Arrays.asList(labels1);
            badAdapter.setNewData(badTags);
            // The empty view is hidden only after a successful tag load. After a failed load it
            // stays visible with the error text.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFailure(String path, JSONObject json, String msg) throws JSONException {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onFailure(path, json, msg);
        if (path.equals("user/addLoanPlatformComment")) {
            ToastUtils.showToast(activity, "评价提交失败,请重试!");
        } else {
            tvEmpty.setText("加载失败,请检查网络状态!");
        }
    }

}
