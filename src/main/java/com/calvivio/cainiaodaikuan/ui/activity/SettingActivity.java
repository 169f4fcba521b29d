/*
 * Settings screen with entries for about, feedback, rating the app in a market and logging out.
 * onClick opens the first two as activities and hands the market entry to openMarket. It sends the
 * logout entry to a confirmation dialog, which clears the stored user and closes this screen. The
 * logout entry is hidden when no token is held.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;

public class SettingActivity extends BaseActivity {

    private void showLogoutDialog(String product) {
        // DialogManager is used as a shared instance and initialised with this activity before
        // each show.
        final DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.init(activity);
        // The dialog layout is shown at size 270 by 160; its two buttons get their listeners in
        // onViewReady, once the inflated view exists.
        dialogManager.showCustomSized(R.layout.logout_dialog, 270, 160,
                new DialogManager.InflateCallback() {
                    @Override
                    public void onViewReady(View view) {
                        view.findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing happens before finish, so the logged-out state is in
                                // place when this screen closes.
                                UserManager.getInstance().clearUser();
                                dialogManager.dismiss();
                                ToastUtils.showToast(activity,"退出成功");
                                activity.finish();
                            }
                        });
                        view.findViewById(R.id.tv_nologout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogManager.dismiss();
                            }
                        });
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_setting;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        titleView.setText("设置");
        findViewById(R.id.ll_aboutus).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_good).setOnClickListener(this);
        TextView logout=(TextView) contentView.findViewById(R.id.tv_logout_personfg);
        logout.setOnClickListener(this);
        if (StringUtils.isEmpty(UserManager.token)) {
            // INVISIBLE rather than GONE keeps the entry's space in the layout.
            logout.setVisibility(View.INVISIBLE);
        }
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
        super.onClick(v);
        // Only the about and feedback cases set intent, which is started once after the switch;
        // the other cases act on their own and leave it null.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_aboutus:
                intent = new Intent(context,AboutAuActivity.class);
                break;
            case R.id.ll_feedback:
                intent = new Intent(context,FeedBackActivity.class);
                break;
            case R.id.ll_good:
                openMarket();
                break;
            case R.id.tv_logout_personfg:
                showLogoutDialog("");
                break;
            case R.id.img_public_left:
                finish();
                break;
        }
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(it);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, "您未安装应用市场");
        }
    }
}
