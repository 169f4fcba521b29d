/*
 * A phone-and-password login screen. The login button checks the phone number format and that the
 * trimmed password is not empty, then shows the loading dialog and calls requestHelper.login for
 * "user/login0". onSuccess stores the reply's "data" through UserManager and closes the screen,
 * while onFailure shows the server's message. The eye control switches the password field between
 * masked and plain text, tracked by passwordVisible. The other links open registration and
 * password recovery.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import widget.dialog.LoadingDialog;

import org.json.JSONObject;

public class LoginNewActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView nextText;
    private String phone;

    private LoadingDialog loadingDialog;
    private ImageView showPasswordImage;
    // 默认密码是隐藏的
    private boolean passwordVisible;

    @Override
    public void onSuccess(String url, JSONObject response) {
        // Any successful reply is taken as a completed login; the url is not checked.
        JSONObject data = response.optJSONObject("data");
        UserManager.getInstance().updateUser(data);
        ToastUtils.showToast(activity, "登陆成功");
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        this.finish();
    }

    @Override
    public void onFailure(String url, JSONObject obj, String errorInfo) {
        JSONObject data = null;
        if (obj != null) {
            data = obj.optJSONObject("data");
        }
        // With no reply object, or no "data" object in it, a generic network message is shown;
        // otherwise the toast shows data's "msg", which optString turns into an empty string if
        // the key is absent.
        String msg = data == null ? "网络状态不稳定" : data.optString("msg");
        ToastUtils.showToast(activity, msg);
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_new_login;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initListener() {
        titleView.setText("登录");
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        passwordEdit = (EditText) findViewById(R.id.pas_edit);
        nextText = (TextView) findViewById(R.id.next_text);
        nextText.setOnClickListener(this);

        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_findpas).setOnClickListener(this);

        showPasswordImage = (ImageView) findViewById(R.id.img_show);
        showPasswordImage.setBackgroundResource(R.mipmap.img_psw_hiden);

        findViewById(R.id.ll_psw_sh).setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("登录中...");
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
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        switch (v.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            case R.id.tv_register:
                startActivity(new Intent(activity, RegisterActivity.class));
                break;
            case R.id.tv_findpas:
                startActivity(new Intent(activity, FindPaseActivity.class));
                break;
            case R.id.next_text:
                // The phone number is not trimmed, unlike the password, so surrounding spaces
                // reach isPhoneNumber as typed.
                phone = phoneEdit.getText().toString();
                if (!StringUtils.isPhoneNumber(phone)) {
                    ToastUtils.showToast(activity, "请输入正确的手机号码哟~");
                } else {
                    String password = passwordEdit.getText().toString().trim();
                    if (StringUtils.isEmpty(password)) {
                        ToastUtils.showToast(activity, "密码不能为空");
                    } else {
                        // The dialog stays up until onSuccess or onFailure dismisses it.
                        loadingDialog.show();
                        requestHelper.login(phone, password,
                                "user/login0", AppConfig.machineCode, false);
                    }
                }
                break;
            case R.id.ll_psw_sh:
                // The flag holds the current state and flips after the switch. Its false default
                // matches the hidden icon set in initListener, so the first tap shows plain text
                // through HideReturnsTransformationMethod.
                if (passwordVisible) {
                    passwordEdit
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    showPasswordImage.setBackgroundResource(R.mipmap.img_psw_hiden);
                } else {
                    passwordEdit
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    showPasswordImage.setBackgroundResource(R.mipmap.img_psw_show);
                }
                passwordVisible = !passwordVisible;
                break;
            default:
                break;
        }
    }

}
