/*
 * Drives a multi-step loan application inside R.id.content. The basic-information fragment comes
 * first, then one identity-specific fragment, then a success fragment, swapped by hide and show.
 * Each form fragment reports through setPendingFragment whether its fields are complete, and that
 * toggles the selected state of the next-step button. Tapping next asks the pending fragment to
 * validate, then either moves from the basic form to the fragment for the chosen identity or posts
 * the order. All form fragments read and write the UserLocalLoanBean singleton, which is cleared
 * once the success step is shown.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseLoanFragment;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;

import java.util.HashMap;

import org.json.JSONObject;

import widget.dialog.LoadingDialog;

/**
 * 描述: 借款申请页面
 */
public class LoanActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.ac_loanlogic;
    }

    @Override
    protected void initExtra() {

    }

    /**
     * Shared singleton that holds every entered value. The fragments write into it, and this
     * activity reads the chosen identity from it to pick the next step.
     */
    private UserLocalLoanBean localLoan;

    /*
     * 基本信息
     */
    private LoanBasicFragment basicFragment;
    /*
     * 个体户/企业主信息
     */
    private BusinessLoanFragment businessFragment;
    /*
     * 学生信息
     */
    private StudentInfoFragment studentFragment;
    /*
     * 上班族/公务员信息
     */
    private WorkerInfoFragment workerFragment;
    /*
     * 自由职业信息
     */
    private FreeLoanFragment freelanceFragment;
    /*
     * 提交成功
     */
    private LoanSubmitSuccessFragment successFragment;
    /*
     * 当前Fragment页面
     */
    private BaseLoanFragment currentFragment;
    private FragmentManager fragmentManager;

    /**
     * Step indicator images. Each switchStep case selects one: image one for the basic form, image
     * two for any identity form and image three for success.
     */
    private ImageView stepOneImage, stepTwoImage, stepThreeImage;
    /**
     * The button's selected state, not its enabled state, is the completeness flag. onClick only
     * proceeds when it is selected and otherwise shows a toast.
     */
    private View nextStepView;
    /*
     * 下一步待执行的Fragment
     */
    private BaseLoanFragment pendingFragment;

    /**
     * Step codes for the identity forms equal the identity values offered by LoanBasicFragment
     * ("0" student through "4" business), so the stored identity string parses straight into a
     * step. Worker (1) and civil servant (2) share one fragment. basicStep and successStep lie
     * outside that range.
     */
    private final int basicStep = -1;
    private final int workerStep = 1;
    private final int civilServantStep = 2;
    private final int businessStep = 4;
    private final int freelanceStep = 3;
    private final int studentStep = 0;
    private final int successStep = 6;

    private LoadingDialog loadingDialog;

    @Override
    protected void initParams() {
        // Each fragment is created once here and reused for the activity's lifetime. switchStep
        // adds a fragment on first use and only shows it afterwards, so none is added twice.
        localLoan = UserLocalLoanBean.getInstance();
        basicFragment = new LoanBasicFragment();
        businessFragment = new BusinessLoanFragment();
        studentFragment = new StudentInfoFragment();
        workerFragment = new WorkerInfoFragment();
        freelanceFragment = new FreeLoanFragment();
        successFragment = new LoanSubmitSuccessFragment();
        // The success fragment gets no activity reference; only the form fragments call back
        // through setPendingFragment.
        basicFragment.setLoanActivity(this);
        businessFragment.setLoanActivity(this);
        studentFragment.setLoanActivity(this);
        workerFragment.setLoanActivity(this);
        freelanceFragment.setLoanActivity(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("提交中...");
    }

    @Override
    protected void initListener() {
        titleView.setText("贷款申请");
        // fragmentManager must be set before the switchStep call below, because that call begins a
        // transaction with it.
        fragmentManager = getSupportFragmentManager();
        findViewById(R.id.ll_basic).setOnClickListener(this);
        findViewById(R.id.ll_identify).setOnClickListener(this);
        findViewById(R.id.ll_success).setOnClickListener(this);
        stepOneImage = (ImageView) findViewById(R.id.img_step1);
        stepTwoImage = (ImageView) findViewById(R.id.img_step2);
        stepThreeImage = (ImageView) findViewById(R.id.img_step3);
        switchStep(basicStep);
        nextStepView = findViewById(R.id.tv_nextStep);
        nextStepView.setOnClickListener(this);
        // The button starts unselected, meaning incomplete, until a fragment reports type 1.
        nextStepView.setSelected(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    /*
     * 切换Fragment
     */
    private void switchStep(int step) {
        // Every transition hides the previously current fragment and adds or shows the target in
        // one committed transaction, so one step is visible at a time. Example: with identity "2"
        // stored, step 2 falls into the worker case and workerFragment becomes current.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideCurrentFragment(transaction);
        switch (step) {
            case basicStep:
                if (!basicFragment.isAdded()) {
                    transaction.add(R.id.content, basicFragment);
                } else {
                    transaction.show(basicFragment);
                }
                currentFragment = basicFragment;
                stepOneImage.setSelected(true);
                stepTwoImage.setSelected(false);
                stepThreeImage.setSelected(false);
                break;
            case businessStep:
                if (!businessFragment.isAdded()) {
                    transaction.add(R.id.content, businessFragment);
                } else {
                    transaction.show(businessFragment);
                }
                currentFragment = businessFragment;
                stepOneImage.setSelected(false);
                stepTwoImage.setSelected(true);
                stepThreeImage.setSelected(false);
                break;
            case studentStep:
                if (!studentFragment.isAdded()) {
                    transaction.add(R.id.content, studentFragment);
                } else {
                    transaction.show(studentFragment);
                }
                currentFragment = studentFragment;
                stepOneImage.setSelected(false);
                stepTwoImage.setSelected(true);
                stepThreeImage.setSelected(false);
                break;
            case workerStep:
            case civilServantStep:
                if (!workerFragment.isAdded()) {
                    transaction.add(R.id.content, workerFragment);
                } else {
                    transaction.show(workerFragment);
                }
                currentFragment = workerFragment;
                stepOneImage.setSelected(false);
                stepTwoImage.setSelected(true);
                stepThreeImage.setSelected(false);
                break;
            case freelanceStep:
                if (!freelanceFragment.isAdded()) {
                    transaction.add(R.id.content, freelanceFragment);
                } else {
                    transaction.show(freelanceFragment);
                }
                currentFragment = freelanceFragment;
                stepOneImage.setSelected(false);
                stepTwoImage.setSelected(true);
                stepThreeImage.setSelected(false);
                break;
            case successStep:
                if (!successFragment.isAdded()) {
                    transaction.add(R.id.content, successFragment);
                } else {
                    transaction.show(successFragment);
                }
                currentFragment = successFragment;
                stepOneImage.setSelected(false);
                stepTwoImage.setSelected(false);
                stepThreeImage.setSelected(true);
                // Reaching success wipes the shared bean so a later application starts empty. This
                // case is only reached from onSuccess, after the form values have been sent.
                UserLocalLoanBean.getInstance().clear();
                break;

            default:
                break;
        }
        transaction.commit();
    }

    private void hideCurrentFragment(FragmentTransaction transaction) {
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
    }

    /**
     * Called by a form fragment to report its state. 0 marks the next button incomplete, 1 marks
     * it complete and 2 hides it; any other type leaves the button unchanged. Whatever the type,
     * the caller becomes the fragment the next button acts on.
     */
    public void setPendingFragment(int type, BaseLoanFragment fragment) {
        switch (type) {
            case 0:
                nextStepView.setSelected(false);
                break;
            case 1:
                nextStepView.setSelected(true);
                break;
            case 2:
                nextStepView.setVisibility(View.GONE);
                break;
        }
        this.pendingFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_nextStep:// 下一步
                // Two gates: the fragment must have reported completeness, and then its
                // shouldLoadData must accept the values.
                if (nextStepView.isSelected()) {
                    if (pendingFragment.shouldLoadData()) {
                        if (pendingFragment == basicFragment) {//填完基础信息后，切换至对应身份的页面
                            // The identity value stored by the basic form is parsed as a step
                            // code; for example, "3" opens the freelance form.
                            switchStep(Integer.parseInt(localLoan.getUserIdentity()));
                        } else if (pendingFragment == studentFragment) {
                            // Only the student form asks for confirmation first, and submission
                            // happens from the dialog's confirm button.
                            showConfirmSubmitDialog(300, 192, "友情提示", AppConfig.appName + "经理帮您借钱\n成功放款后需要收取手续费哦!\n放款失败不会收取任何费用!", " 取消 ", "确认提交");
                        } else {
                            // Any other identity form submits directly.
                            submitLoan();
                        }
                    }
                } else {
                    ToastUtils.showToast(activity, "请完善信息!");
                }
                break;
            case R.id.img_public_left:// 返回
                handleBack();
                break;
        }
    }

    private void showConfirmSubmitDialog(int width, int height, String title, String content, String leftStr, String rightStr) {
        // Inflates a two-button dialog. The left button only closes it, and the right button
        // closes it and submits the loan.
        View view = View.inflate(activity, R.layout.localconfirm_dialog, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        ((TextView) view.findViewById(R.id.tv_left)).setText(leftStr);
        ((TextView) view.findViewById(R.id.tv_right)).setText(rightStr);
        final DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.init(activity);
        dialogManager.showView(view, width, height, new DialogManager.InflateCallback() {
            @Override
            public void onViewReady(View view) {
            }
        });

        view.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.dismiss();
            }
        });
        view.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.dismiss();
                submitLoan();
            }
        });
    }

    /**
     * The loading dialog opened here is dismissed in both onSuccess and onFailure.
     */
    private void submitLoan() {
        // The request merges fixed account and channel fields, then the basic form's fields, then
        // the current identity form's. putAll overwrites earlier keys, so on a duplicate key the
        // identity form's value wins. The result arrives in onSuccess or onFailure.
        loadingDialog.show();
        HashMap params = new HashMap();
        params.put("token", UserManager.token);
        params.put("buildNo",
                "1");
        params.put("mobileNo", UserManager.mobileNo);
        params.put("channel", AppConfig.channelName);
        params.put("machineCode", AppConfig.machineCode);
        params.putAll(basicFragment.getParams());
        params.putAll(pendingFragment.getParams());
        requestHelper.postParams("user/addOrder", params);
    }

    /**
     * 处理返回事件
     */
    private void handleBack() {
        // Once the success step is current there is nothing left to keep, so back closes the
        // screen directly. During any form step it asks first.
        if (currentFragment instanceof LoanSubmitSuccessFragment) {
            finish();
        } else {
            showExitDialog(285, 165, "暂缓申请", "确定要返回,暂缓填写贷款申请么?", "立即返回", "继续填写");
        }
    }


    @Override
    public void onSuccess(String apiName, JSONObject jsonObject) {
        // Any successful response, whatever its apiName, switches to the success step and hides
        // the next button.
        loadingDialog.dismiss();
        switchStep(successStep);
        nextStepView.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String apiName, JSONObject jsonObject, String info) {
        loadingDialog.dismiss();
        // The message comes from the response's data.msg. A missing body or missing data object
        // falls back to the generic failure text.
        JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
        String error = data == null ? "提交失败" : data.optString("msg");
        statHelper.showToast(error);
    }

    /**
     * 对话窗
     *
     * @param width
     * @param height
     * @param title
     * @param content
     */
    private void showExitDialog(int width, int height, String title, String content, String leftStr, String rightStr) {
        // The left button abandons the application and closes the activity, and the right button
        // keeps the user on the form. The bean is not cleared here, so entered values remain in
        // the singleton.
        View view = View.inflate(activity, R.layout.localconfirm_dialog, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        ((TextView) view.findViewById(R.id.tv_left)).setText(leftStr);
        ((TextView) view.findViewById(R.id.tv_right)).setText(rightStr);
        final DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.init(activity);
        dialogManager.showView(view, width, height, new DialogManager.InflateCallback() {
            @Override
            public void onViewReady(View view) {
            }
        });

        view.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.dismiss();
                activity.finish();
            }
        });
        view.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to handleBack and not passed to super, while other keys keep the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
