/*
 * Registers a new account with a phone number, an image captcha, an SMS code and a password.
 * refreshCaptcha stamps a new timestamp and loads the captcha image for it. sendSmsCode sends that
 * timestamp with the typed captcha and phone, then starts a 60-second countdown that blocks the
 * send button. The submit tap checks its fields in order, shows a loading dialog and posts the
 * registration. onSuccess and onFailure tell the two requests apart by URL, and a successful
 * registration stores the returned user data and opens MainActivity.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.textview.CountdownTimerView;

import widget.dialog.LoadingDialog;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements TextWatcher {
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView nextText;
    private TextView verifyText;
    private EditText passwordEdit;
    private String phone;
    /**
     * The same value appears both in the captcha image URL and in the SMS request.
     */
    private String captchaTimestamp;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private LoadingDialog loadingDialog;
    private ImageView passwordToggle;
    private boolean passwordVisible;
    /**
     * Only sendSmsCode fills this, so the submit check on it passes only once an SMS has been
     * requested.
     */
    private String captchaCode;

    private void sendSmsCode() {
        phone = phoneEdit.getText().toString();
        captchaCode = captchaEdit.getText().toString();
        // An invalid phone only toasts; no request is sent and no countdown starts.
        if (!StringUtils.isPhoneNumber(phone)) {
            statHelper.showToast("请输入正确的手机号码哟~");
        } else {
            requestHelper.sendSms(captchaCode, phone, captchaTimestamp, "user/sendSMSForRegister", false);
            // The countdown starts right after the request is made, whatever its outcome.
            startCountdown();
        }
    }

    private void startCountdown() {
        // 60000 ms total with a tick every 1000 ms; each tick shows millisUntilFinished / 1000
        // seconds, so 59500 ms shows 59 by integer division.
        new VerifyCodeTimer(60000L, 1000L).startTimer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_register;
    }

    @Override
    protected void initParams() {

    }

    private void refreshCaptcha() {
        // The current time in milliseconds becomes the captcha id; each tap on the image calls
        // this again, so a new id and image replace the old ones.
        captchaTimestamp = System.currentTimeMillis() + "";
        Glide.with(context).load(ApiPaths.BASE + "captcha/" + captchaTimestamp).placeholder(R.mipmap.img_empty).centerCrop().into(captchaImage);
    }

    @Override
    protected void initListener() {
        titleView.setText("注册");
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit);
        verifyCodeEdit.addTextChangedListener(this);
        nextText = (TextView) findViewById(R.id.next_text);
        nextText.setOnClickListener(this);
        verifyText = (TextView) findViewById(R.id.verify_text);
        verifyText.setOnClickListener(this);

        captchaEdit = (EditText) findViewById(R.id.img_confirm_edit);
        passwordEdit = (EditText) findViewById(R.id.pas_edit);
        nextText.setText("提交");

        captchaImage = (ImageView) contentView.findViewById(R.id.vertiy_img);
        captchaImage.setOnClickListener(this);
        passwordToggle = (ImageView) findViewById(R.id.img_show);
        // The toggle starts with the hidden-password icon, matching passwordVisible's default of
        // false.
        passwordToggle.setBackgroundResource(R.mipmap.img_psw_hiden);
        findViewById(R.id.tv_load_user_read).setOnClickListener(this);
        findViewById(R.id.ll_psw_sh).setOnClickListener(this);
        refreshCaptcha();

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("注册中...");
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
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(phoneEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        switch (v.getId()) {
            case R.id.next_text:
                // Fields are checked in the order phone, captcha, SMS code, password; the first
                // failure toasts and breaks out, so only one message shows per tap.
                phone = phoneEdit.getText().toString();
                if (!StringUtils.isPhoneNumber(phone)) {
                    ToastUtils.showToast(activity, "请输入正确的手机号码哟");
                    break;
                }

                // Checks the captcha value saved by sendSmsCode, not the current text of
                // captchaEdit.
                if (StringUtils.isEmpty(captchaCode)) {
                    ToastUtils.showToast(activity, "请输入正确的图形验证码");
                    break;
                }

                String verifyCode = verifyCodeEdit.getText().toString().trim();
                if (StringUtils.isEmpty(verifyCode)) {
                    ToastUtils.showToast(activity, "请输入正确的验证码");
                    break;
                }

                String password = passwordEdit.getText().toString().trim();
                if (StringUtils.isEmpty(password)) {
                    ToastUtils.showToast(activity, "请输入密码");
                    break;
                }
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // AppConfig.machineCode is sent with the registration; the dialog stays up until
                // onSuccess or onFailure dismisses it.
                requestHelper.register(phone, verifyCode, password, "user/register", AppConfig.machineCode, false);
                break;
            case R.id.vertiy_img:
                refreshCaptcha();
                break;
            case R.id.verify_text:
                // Clickable is false while the countdown runs, so taps are ignored until
                // onFinish.
                if (verifyText.isClickable()) {
                    sendSmsCode();
                }
                break;
            //查看用户协议
            case R.id.tv_load_user_read:
                Intent viewAgree = new Intent(context, WebviewActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("webUrl", ApiPaths.BASE + "app/userlead/demoapp/appAgreementForAndroid.html");
                mBundle.putString("webTitle", "用户协议");
                viewAgree.putExtras(mBundle);
                activity.startActivity(viewAgree);
                break;
            case R.id.img_public_left:
                finish();
                break;
            case R.id.ll_psw_sh:
                // passwordVisible tracks the current mode; each tap swaps between masked and plain
                // text and the matching icon, then flips the flag.
                if (passwordVisible) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setBackgroundResource(R.mipmap.img_psw_hiden);
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggle.setBackgroundResource(R.mipmap.img_psw_show);
                }
                passwordVisible = !passwordVisible;
                break;
        }
    }

    @Override
    public void onSuccess(String url, JSONObject result) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (result != null) {
            // Only the inner data object is kept; when it is missing, result becomes null and the
            // fixed fallback messages below are used.
            result = result.optJSONObject("data");
        }
        if ("user/sendSMSForRegister".equals(url)) {
            String msg = result == null ? "短信发送成功" : result.optString("msg");
            ToastUtils.showToast(activity, msg);
        } else {
            // Any URL other than the SMS one is treated as a completed registration. The user
            // record is updated from data, when there is one, before MainActivity opens.
            String msg = result == null || StringUtils.isEmpty(result.optString("msg")) ? "注册成功" : result.optString("msg");
            ToastUtils.showToast(activity, msg);
            if (result != null) {
                UserManager.getInstance().updateUser(result);
            }
            Intent intent = new Intent(activity, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onFailure(String url, JSONObject ret, String errorMsg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (ret != null) {
            ret = ret.optJSONObject("data");
        }
        String msg;
        if ("user/sendSMSForRegister".equals(url)) {
            // Both branches fall back to a fixed message only when data is missing; otherwise the
            // server's msg is shown.
            msg = ret == null ? "短信发送失败" : ret.optString("msg");
        } else {
            msg = ret == null ? "网络不稳定" : ret.optString("msg");
        }
        ToastUtils.showToast(activity, msg);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String verifyCode = s.toString();
        // Example: typing the sixth digit after a valid phone was read marks the button selected
        // and clickable; phone holds the number from the last SMS send or submit tap, not the live
        // field.
        if (StringUtils.isNotEmpty(verifyCode) && verifyCode.length() == 6 && StringUtils.isPhoneNumber(phone)) {
            nextText.setSelected(true);
            nextText.setClickable(true);
        }
    }

    /**
     * Drives the SMS button: each tick rewrites its text with the seconds left and keeps it
     * unclickable, and onFinish restores the label and clickability.
     */
    private class VerifyCodeTimer extends CountdownTimerView {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verifyText.setText(millisUntilFinished / 1000 + "秒后可再发");
            verifyText.setClickable(false);

        }

        @Override
        public void onFinish() {
            verifyText.setText("获取验证码");
            verifyText.setClickable(true);

        }
    }
}
