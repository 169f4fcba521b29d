/*
 * Feedback form. The right title button, relabelled as submit, calls submitFeedback, which sends
 * the text with the user's mobile number unless it is empty. onSuccess shows the message from the
 * response's data object and closes the screen. onFailure shows that message, or a default one
 * when there is no data object, and the screen stays open so the user can retry.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import org.json.JSONObject;

/**
 * 描述：意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    private EditText contentEdit;//反馈内容
    private String feedbackContent;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_feedback;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        titleView.setText("意见反馈");
        // The shared right title view is shown and relabelled here; its clicks reach the
        // tv_public_right case in onClick.
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText("提交");
        contentEdit = (EditText) findViewById(R.id.content_edit);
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
            case R.id.tv_public_right:
                submitFeedback();
                break;
        }

    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback() {
        // The text is sent as typed, with no trim.
        feedbackContent = contentEdit.getText().toString();
        if (StringUtils.isEmpty(feedbackContent)) {
            statHelper.showToast("内容不能为空哟");
        } else {
            requestHelper.submitAdvise(feedbackContent, "user/advise", UserManager.mobileNo, false);
        }
    }

    @Override
    public void onSuccess(String path, JSONObject json) {
        // Every success path is handled the same way, and this reads msg from the data object of
        // the response.
        String msg = json.optJSONObject("data").optString("msg");
        ToastUtils.showToast(activity, msg);
        finish();
    }

    @Override
    public void onFailure(String path, JSONObject json, String msg) {
        JSONObject job = null;
        String errorMsg = null;
        if (json != null) {
            job = json.optJSONObject("data");
        }
        // A null response or one with no data object falls back to the fixed failure text;
        // otherwise msg is used, which is "" when absent.
        if (job == null) {
            errorMsg = "提交失败";
        } else {
            errorMsg = job.optString("msg");
        }
        statHelper.showToast(errorMsg);
    }
}
