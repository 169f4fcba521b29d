/*
 * Shows the user's name and avatar, a badge with a cached news count, and a set of menu rows that
 * each open another screen. initView wires every row to onClick and fills the header through
 * refreshUserInfo. onResumeRefresh redraws the badge, requests GET_INFO with UserManager.token,
 * and refills the header if it still shows the logged-out label. onSuccess stores data.news as
 * UserManager's count, and tapping the ll_cainiaosocial row resets that count to zero. Three
 * request codes bring results back: login redraws everything, supplement redraws the name and
 * avatar, and setting resets the header once the token is cleared.
 */
package com.calvivio.cainiaodaikuan.ui.fragment;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.CainiaoActivity;
import com.calvivio.cainiaodaikuan.ui.activity.IdentifyCardActivity;
import com.calvivio.cainiaodaikuan.ui.activity.LoanHistoryAllActivity;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.NormalProblemActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SettingActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SocialNoticeReActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SupplementNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SystemNoticeRecyleVActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseFragment;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;

import org.json.JSONObject;

/**
 * Profile page. Every entry in onClick needs a non-empty UserManager.token; without one, any tap
 * opens login instead. The header shows the nickname, or UserManager.mobileNo when the nickname is
 * empty.
 */
public class PersonFragment extends BaseFragment {

    private CircularImage avatarImage;
    /**
     * Request codes that onActivityResult switches on, so each must differ from the others.
     */
    private final int requestLogin = 1;
    private final int requestSupplement = 2;
    /**
     * Its text also serves as a flag: onResumeRefresh compares it with the logged-out label to
     * decide whether to refill the header.
     */
    private TextView loginText;
    /**
     * Assigned in initListener. refreshUserInfo, onActivityResult and onSuccess use it without a
     * null check.
     */
    private UserManager userInfo;
    /**
     * Used only for the settings screen; openWechat passes 0, which matches none of the cases in
     * onActivityResult.
     */
    private final int requestSetting = 3;
    /**
     * Badge for UserManager's count; when there is nothing to show it is set INVISIBLE rather than
     * GONE, so it keeps its space in the layout.
     */
    private TextView socialCountText;

    // ----------------------- [初始化 你的数据] --------------------------------//
    @Override
    protected void initParams() {

    }

    // ----------------------- [初始化视图控件] --------------------------------//
    @Override
    protected void initView() {
        // All nine rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        rootView.findViewById(R.id.ll_top).setOnClickListener(this);
        rootView.findViewById(R.id.rl_sys_notice).setOnClickListener(this);
        rootView.findViewById(R.id.ll_my_daikuan).setOnClickListener(this);
        rootView.findViewById(R.id.ll_identify).setOnClickListener(this);
        rootView.findViewById(R.id.ll_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.ll_cainiaosocial).setOnClickListener(this);
        rootView.findViewById(R.id.ll_normal_attention).setOnClickListener(this);
        rootView.findViewById(R.id.ll_setting).setOnClickListener(this);
        rootView.findViewById(R.id.ll_aboutus).setOnClickListener(this);
        avatarImage = (CircularImage) rootView.findViewById(R.id.empty_img);
        loginText = (TextView) rootView.findViewById(R.id.tv_login);
        socialCountText = (TextView) rootView.findViewById(R.id.tv_social_num);
        // Fills the header from the current login state as soon as the views are found;
        // refreshUserInfo needs loginText and avatarImage set above.
        refreshUserInfo();
    }

    /**
     * With a token, shows the nickname or the mobile number and loads the stored icon; without
     * one, shows the logged-out label and the bundled person_head image. Does nothing until
     * initView has found loginText.
     */
    private void refreshUserInfo() {
        if (loginText != null) {
            if (!StringUtils.isEmpty(UserManager.token)) {
                loginText.setText(StringUtils.isEmpty(userInfo.getNickname()) ? UserManager.mobileNo : userInfo.getNickname());
                Glide.with(appContext).load(UserManager.getInstance().getIcon())
                        .placeholder(R.mipmap.person_head)
                        .centerCrop()
                        .into(avatarImage);
            } else {
                // onResumeRefresh checks for this exact text, so changing it here means changing
                // it there and in onActivityResult too.
                loginText.setText("登陆/注册");
                // Loading the resource id, rather than just leaving the view as is, replaces any
                // avatar from an earlier session.
                Glide.with(appContext).load(Integer.valueOf(R.mipmap.person_head))
                        .placeholder(R.mipmap.person_head)
                        .centerCrop()
                        .into(avatarImage);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the request code only; resultCode is ignored, so a cancelled screen still
        // triggers its refresh.
        switch (requestCode) {
            case requestLogin:
                // onResumeRefresh redraws the badge and requests GET_INFO for the new token before
                // the header is refilled.
                onResumeRefresh();
                refreshUserInfo();
                break;
            case requestSupplement:
                // An empty icon keeps the avatar already shown instead of going back to the
                // placeholder.
                if (!StringUtils.isEmpty(userInfo.getIcon())) {
                    Glide.with(appContext)
                            .load(userInfo.getIcon())
                            .placeholder(R.mipmap.person_head)
                            .centerCrop()
                            .into(avatarImage);
                }
                loginText.setText(StringUtils.isEmpty(userInfo.getNickname()) ? UserManager.mobileNo : userInfo.getNickname());
                break;
            case requestSetting:
                // Only a cleared token changes the header; if the token is still set on return,
                // the header stays as it is.
                if (loginText != null && StringUtils.isEmpty(UserManager.token)) {
                    loginText.setText("登陆/注册");
                    Glide.with(appContext)
                            .load(Integer.valueOf(R.mipmap.person_head))
                            .placeholder(R.mipmap.person_head)
                            .centerCrop()
                            .into(avatarImage);
                }
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fg_person_new;
    }


    @Override
    protected void initListener() {
        // Keeps the UserManager instance; the token and mobile number are still read as static
        // fields elsewhere in this class.
        userInfo = UserManager.getInstance();
    }


    @Override
    protected void initData() {

    }


    @Override
    public void onSuccess(String action, JSONObject response) {
        // Expects a data object holding an integer news; optInt gives 0 when the key is missing,
        // which hides the badge.
        JSONObject data = response.optJSONObject("data");
        UserManager.getInstance().setCount(data.optInt("news"));
        // Example: news 3 shows the badge with "3", while news 0 or a negative value hides it.
        if (userInfo.getCount() > 0) {
            socialCountText.setVisibility(View.VISIBLE);
            socialCountText.setText("" + userInfo.getCount());
        } else {
            socialCountText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFailure(String action, JSONObject response, String message) {

    }


    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        UserManager userManager = UserManager.getInstance();
        // The cached count is shown at once. The USER_NOTICE response then updates it through
        // onSuccess.
        int newsCount = userManager.getCount();
        // With no token the badge is hidden and no request is sent.
        if (!StringUtils.isEmpty(UserManager.token)) {
            if (newsCount <= 0) {
                socialCountText.setVisibility(View.INVISIBLE);
            } else {
                socialCountText.setVisibility(View.VISIBLE);
                socialCountText.setText("" + newsCount);
            }
            // Its response arrives in onSuccess, which overwrites the count shown just above.
            requestHelper.requestWithToken(ApiPaths.GET_INFO, UserManager.token);
        } else {
            socialCountText.setVisibility(View.INVISIBLE);
        }
        // Only a header still showing the logged-out label is refilled, so a header that already
        // shows a name is not reloaded on every resume.
        if (!StringUtils.isEmpty(UserManager.token) && loginText.getText().toString().trim().equals("登陆/注册")) {
            loginText.setText(StringUtils.isEmpty(userManager.getNickname()) ? UserManager.mobileNo : userManager.getNickname());
            Glide.with(appContext).load(UserManager.getInstance().getIcon())
                    .placeholder(R.mipmap.person_head)
                    .centerCrop()
                    .into(avatarImage);
            //刷新user数据
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for the rows that start their own screen or open a dialog; only a non-null
        // intent is started at the end.
        Intent intent = null;
        if (StringUtils.isEmpty(UserManager.token)) {
            // The tapped row is dropped here: after logging in, the user has to tap it again.
            Intent loginIntent = new Intent(activity, LoginNewActivity.class);
            startActivityForResult(loginIntent, requestLogin);
            ToastUtils.showToast(activity, "请先登录");
        } else {
            switch (v.getId()) {
                case R.id.ll_aboutus:
                    intent = new Intent(appContext, CainiaoActivity.class);
                    break;
                case R.id.ll_top:
                    // Returns early so the plain startActivity below is skipped; the result comes
                    // back as requestSupplement.
                    Intent suppIntent = new Intent(activity, SupplementNewActivity.class);
                    startActivityForResult(suppIntent, requestSupplement);
                    return;
                case R.id.ll_wechat:
                    showWechatDialog();
                    break;
                case R.id.rl_sys_notice:
                    intent = new Intent(appContext, SystemNoticeRecyleVActivity.class);
                    break;
                case R.id.ll_my_daikuan:
                    intent = new Intent(appContext, LoanHistoryAllActivity.class);
                    break;
                case R.id.ll_identify:
                    intent = new Intent(appContext, IdentifyCardActivity.class);
                    break;
                case R.id.ll_cainiaosocial:
                    intent = new Intent(appContext, SocialNoticeReActivity.class);
                    // Clears the cached count before the list opens; the badge is only redrawn
                    // when onResumeRefresh or onSuccess runs next.
                    UserManager.getInstance().setCount(0);
                    break;
                case R.id.ll_normal_attention:
                    intent = new Intent(appContext, NormalProblemActivity.class);
                    break;
                case R.id.ll_setting:
                    // Launched for a result so that requestSetting can reset the header if the
                    // token was cleared on that screen.
                    Intent settingIntent = new Intent(appContext, SettingActivity.class);
                    startActivityForResult(settingIntent, requestSetting);
                    return;
            }
            if (intent != null) {
                // Started through the host activity rather than the fragment, so no result comes
                // back to onActivityResult.
                activity.startActivity(intent);
            }
        }
    }


    /**
     * Shows dialog_wechat filled with AppConfig.accountCode and appName. tv_logout only dismisses
     * it; tv_nologout copies the code to the clipboard, calls openWechat and then dismisses.
     */
    private void showWechatDialog() {
        final DialogManager dialogManager = DialogManager.getInstance();
        // init binds the DialogManager from getInstance to this fragment's activity before
        // showCustomSized is called.
        dialogManager.init(activity);
        // The two numbers are passed straight through as the custom size; onViewReady runs once
        // the layout has been inflated.
        dialogManager.showCustomSized(R.layout.dialog_wechat, 360, 378, new DialogManager.InflateCallback() {
            @Override
            public void onViewReady(View view) {
                TextView tvWechat = (TextView) view.findViewById(R.id.tv_wechat);
                TextView tvAppname = (TextView) view.findViewById(R.id.tv_appname);
                tvWechat.setText(AppConfig.accountCode);
                tvAppname.setText("关注" + AppConfig.appName + "公众号");
                view.findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogManager.dismiss();
                    }
                });
                view.findViewById(R.id.tv_nologout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The code is put on the clipboard before openWechat starts the other app.
                        ClipboardManager cmb = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(AppConfig.accountCode);
                        openWechat();
                        dialogManager.dismiss();
                    }
                });

            }
        });


    }


    /**
     * Builds an explicit launcher intent for the fixed component in cmp, and NEW_TASK starts it in
     * its own task. Request code 0 matches none of the cases in onActivityResult.
     */
    private void openWechat() {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivityForResult(intent, 0);
    }
}
