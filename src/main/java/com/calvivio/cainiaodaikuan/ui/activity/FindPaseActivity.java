/*
 * Drives a password reset by phone number. loadCaptcha shows an image captcha keyed by a timestamp
 * token. Tapping the verify text checks the phone number, then requests an SMS using the typed
 * captcha and that token, and starts a 60-second countdown that blocks repeat taps. A
 * six-character SMS code together with a valid phone number enables the submit text, and submit
 * checks every field before sending the change-password request. Both server replies come back
 * through onSuccess/onFailure, which tell them apart by tag and toast the server's message; a
 * successful password change closes the screen.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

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
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.textview.CountdownTimerView;

import org.json.JSONObject;

/**
 * description: 忘记密码
 */
public class FindPaseActivity extends BaseActivity implements TextWatcher {

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView nextText;
    private TextView verifyText;
    /**
     * Refreshed only in sendVerifyCode and on submit, so afterTextChanged checks the number as it
     * stood at the last of those, not what is currently typed.
     */
    private String phone;
    /**
     * Captured only in sendVerifyCode; the submit check tests this stored value rather than the
     * captcha field's current contents.
     */
    private String captchaInput;
    /**
     * Timestamp string made by loadCaptcha; the same value goes into the captcha image URL and the
     * SMS request, so the server can pair the typed captcha with the image shown.
     */
    private String captchaToken;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private EditText newPasswordEdit;
    private ImageView showPwdIcon;
    /**
     * Starts false, matching the hidden-password icon set in initListener; flipped on each tap of
     * ll_psw_sh.
     */
    private boolean passwordVisible;
    /**
     * Bound to the same pas_edit view as newPasswordEdit, so the visibility toggle acts on the
     * field that submit reads.
     */
    private EditText passwordEdit;

    /**
     * Only a number passing isPhoneNumber triggers the SMS request; the countdown starts as soon
     * as the request is issued, not when it succeeds, so a failed send still locks the button for
     * 60 seconds.
     */
    private void sendVerifyCode() {
        phone = phoneEdit.getText().toString();
        captchaInput = captchaEdit.getText().toString();
        if (!StringUtils.isPhoneNumber(phone)) {
            statHelper.showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\u54df~");
        } else {
            requestHelper.sendSms(captchaInput, phone,captchaToken,"user/sendSMSForChangePasswd",false);
            startCountDown();
        }
    }

    private void startCountDown() {
        // 60 * 1000 = 60000 ms in total, ticking every 1000 ms, so the label counts down one
        // second per tick.
        VerifyCodeTimer timer = new VerifyCodeTimer(60 * 1000, 1000);
        timer.startTimer();
    }

    /**
     * Each tick disables verifyText and shows the seconds left; onFinish restores the label and
     * clickability, which onClick checks before sending again.
     */
    private class VerifyCodeTimer extends CountdownTimerView {
        public VerifyCodeTimer(long mmInFuture, long countDownInterval) {
            super(mmInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verifyText.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
            verifyText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59500 ms remaining shows 59.
            long seconds = millisUntilFinished / 1000;
            verifyText.setText(seconds + "\u79d2\u540e\u53ef\u518d\u53d1");
            verifyText.setClickable(false);
        }
    }

    private void loadCaptcha() {
        captchaToken=System.currentTimeMillis()+"";
        // Each new token gives a new URL, so tapping the image fetches a fresh captcha; the
        // placeholder shows while it loads.
        Glide.with(context).load(ApiPaths.BASE+"captcha/"+captchaToken).placeholder(R.mipmap.img_empty)
                .centerCrop().into(captchaImage);
    }

    @Override
    public void onSuccess(String from_tag, JSONObject o) {
        // The reply is unwrapped to its "data" object; if that is absent, o becomes null and the
        // fixed fallback text is toasted instead of a server message.
        if (o!=null) {
            o = o.optJSONObject("data");
        }
        // Any tag other than the SMS tag is treated as the password-change reply, which also
        // closes the screen.
        if ("user/sendSMSForChangePasswd".equals(from_tag)) {
            String  data = o==null?"\u77ed\u4fe1\u53d1\u9001\u6210\u529f":o.optString("msg");
                ToastUtils.showToast(activity, data);
        }else{
            String  data = o==null?"\u8bbe\u7f6e\u65b0\u5bc6\u7801\u6210\u529f":o.optString("msg");
            ToastUtils.showToast(activity, data);
            finish();
        }
    }

    @Override
    public void onFailure(String from_tag, JSONObject jsonObject, String message) {
        // The incoming message is overwritten in both branches, so the toast shows either the
        // server's "msg" or a fixed fallback.
        if (jsonObject!=null) {
            jsonObject=jsonObject.optJSONObject("data");
        }
        if ("user/sendSMSForChangePasswd".equals(from_tag)) {
            message = jsonObject==null?"\u77ed\u4fe1\u53d1\u9001\u5931\u8d25":jsonObject.optString("msg");
        }else{
            message = jsonObject==null?"\u8bbe\u7f6e\u65b0\u5bc6\u7801\u5931\u8d25":jsonObject.optString("msg");
        }
        ToastUtils.showToast(activity, message);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String code = s.toString();
        // Enables submit only for exactly six characters and a stored phone number that passes the
        // check; no branch turns it off again.
        if (StringUtils.isNotEmpty(code) && code.length() == 6 && StringUtils.isPhoneNumber(phone)) {
            nextText.setSelected(true);
            nextText.setClickable(true);
        }
    }

    @Override
    protected int getLayoutId() {
        // Shares the register layout; initListener relabels the button and hides the
        // ll_user_read_layout row.
        return R.layout.ac_register;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        titleView.setText("\u627e\u56de\u5bc6\u7801");
        phoneEdit = findViewById(R.id.phone_edit);
        verifyCodeEdit = findViewById(R.id.verify_code_edit);
        verifyCodeEdit.addTextChangedListener(this);

        nextText = findViewById(R.id.next_text);
        nextText.setOnClickListener(this);

        verifyText = findViewById(R.id.verify_text);
        verifyText.setOnClickListener(this);

        captchaEdit = findViewById(R.id.img_confirm_edit);
        newPasswordEdit = findViewById(R.id.pas_edit);
        nextText.setText("\u63d0\u4ea4");

        // Looked up through contentView, unlike the other views.
        captchaImage = (ImageView) contentView.findViewById(R.id.vertiy_img);
        captchaImage.setOnClickListener(this);

        showPwdIcon = findViewById(R.id.img_show);
        showPwdIcon.setBackgroundResource(R.mipmap.img_psw_hiden);
        findViewById(R.id.ll_psw_sh).setOnClickListener(this);
        passwordEdit= findViewById(R.id.pas_edit);

        findViewById(R.id.ll_user_read_layout).setVisibility(View.GONE);
        // Runs last, after captchaImage is bound, since the load targets that view.
        loadCaptcha();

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
        // The keyboard is hidden on every click before dispatching.
        InputMethodManager imm = (InputMethodManager)getSystemService(activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        switch (v.getId()) {
            case R.id.next_text:
                phone =phoneEdit.getText().toString();
                // 确定验证码
                if (!StringUtils.isPhoneNumber(phone)) {
                    ToastUtils.showToast(activity,"\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\u54df");
                    return;
                }
                // Tests the captcha value stored by sendVerifyCode, so submit fails this check
                // until a code has been requested.
                if (StringUtils.isEmpty(captchaInput)) {
                    ToastUtils.showToast(activity,"\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u56fe\u5f62\u9a8c\u8bc1\u7801");
                    return;
                }
                String verifyString=verifyCodeEdit.getText().toString().trim();
                if (StringUtils.isEmpty(verifyString)) {
                    ToastUtils.showToast(activity,"\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u9a8c\u8bc1\u7801");
                    return;
                }
                String newPassword=newPasswordEdit.getText().toString().trim();
                if (StringUtils.isEmpty(newPassword)) {
                    ToastUtils.showToast(activity,"\u8bf7\u8f93\u5165\u5bc6\u7801");
                    return;
                }
                // Sends the phone number, the trimmed SMS code, the trimmed password and the
                // machine code; the reply arrives tagged "user/changePasswd".
                requestHelper.changePassword(phone, verifyString, newPassword,"user/changePasswd", AppConfig.machineCode,false);

                break;
            case R.id.img_public_left:
                finish();
                break;

            case R.id.vertiy_img:
                loadCaptcha();
                break;

            case R.id.verify_text:
                // Guards against taps during the countdown, while onTick keeps the view
                // non-clickable.
                if (verifyText.isClickable()) {
                    sendVerifyCode();
                }
                break;

            case R.id.ll_psw_sh:
                // Switches between masked and plain text; the flag is flipped afterwards, so it
                // always records the state now shown.
                if (passwordVisible) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPwdIcon.setBackgroundResource(R.mipmap.img_psw_hiden);
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwdIcon.setBackgroundResource(R.mipmap.img_psw_show);
                }
                passwordVisible = !passwordVisible;
                break;

        }
    }
}
