/*
 * Edits the user's nickname. An input filter blocks single spaces and newlines as they are typed.
 * On submit the trimmed text is checked in order and sent as an update request while a loading
 * dialog shows. onSuccess stores the sent nickname in UserManager and closes the screen. onFailure
 * dismisses the dialog and shows the server's message or a default one.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import widget.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑昵称
 */

public class ChangeUserNameActivity extends BaseActivity {
    private EditText nameEditText;
    private LoadingDialog loadingDialog;
    /**
     * Set on submit and read again in onSuccess, so the value stored locally is exactly the one
     * that was sent.
     */
    private String nickname;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_changeusername;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        titleView.setText("修改用户姓名");
        nameEditText = (EditText) findViewById(R.id.tv_username);

        findViewById(R.id.tv_submit).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("提交中...");

        // Returning "" drops the inserted chunk and returning null keeps it as typed. Only a chunk
        // that is exactly one space or exactly "\n" is dropped, so a pasted "a b" is kept whole.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        };
        nameEditText.setFilters(new InputFilter[]{inputFilter});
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
    public void onSuccess(String path, JSONObject json) throws JSONException {
        super.onSuccess(path, json);
        ToastUtils.showToast(activity, "提交成功");
        // onSuccess does not look at the path, so any successful response stores the nickname and
        // finishes the screen.
        UserManager.getInstance().setNickname(nickname);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ChangeUserNameActivity.this.finish();
    }

    @Override
    public void onFailure(String path, JSONObject json, String message) throws JSONException {
        super.onFailure(path, json, message);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A failure on the icon-token path is silent: the dialog closes but no toast appears.
        if (path.equals(ApiPaths.GET_UPLOAD_ICON_TOKEN)) {
            return;
        }
        JSONObject job = null;
        String errorMsg = null;
        if (json != null) {
            job = json.optJSONObject("data");
        }
        // With no data object the default text is used. With one, its msg is used, and optString
        // gives "" when msg is absent.
        if (job == null) {
            errorMsg = "提交失败";
        } else {
            errorMsg = job.optString("msg");
        }
        ToastUtils.showToast(activity, errorMsg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            case R.id.tv_submit:
                // Each check runs only if the earlier ones passed, and the first one that fails
                // shows its toast. length() counts UTF-16 units, so eight Chinese characters pass
                // and nine fail.
                nickname = nameEditText.getText().toString().trim();
                if (StringUtils.isEmpty(nickname)) {
                    ToastUtils.showToast(activity, "请输入昵称");
                } else if (nickname.contains("芝麻") || nickname.contains("官方")) {
                    ToastUtils.showToast(activity, "名称含有非法文字");
                } else if (StringUtils.hasSpecialChars(nickname)) {
                    ToastUtils.showToast(activity, "名称不能含有特殊字符");
                } else if (nickname.length() > 8) {
                    ToastUtils.showToast(activity, "名称不能超过8个字");
                } else {
                    loadingDialog.show();
                    requestHelper.updateUserInfo(ApiPaths.COMPLETE_INFO, UserManager.token,
                            nickname, "");
                }
                break;
        }
    }
}
