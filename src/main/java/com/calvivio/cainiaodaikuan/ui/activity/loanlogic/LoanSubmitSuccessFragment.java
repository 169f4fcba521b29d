/*
 * Shows the screen after a loan is submitted. All of its work happens in initListener, which fills
 * tv_wechat from AppConfig and sets the visibility of ll_cash from two AppConfig switches.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.ui.base.BaseLoanFragment;

// 提交成功界面
public class LoanSubmitSuccessFragment extends BaseLoanFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loan_logic_submitsuccess;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initOptions() {

    }

    @Override
    protected void initListener() {
        //显示微信联系方式
        TextView wechatTv = (TextView) rootView.findViewById(R.id.tv_wechat);
        // The contact text shown here comes from AppConfig.cashOutWechat.
        wechatTv.setText(AppConfig.cashOutWechat);
        //根据配置显示或隐藏现金提示
        View ll_cash = rootView.findViewById(R.id.ll_cash);
        // Both switches must be exactly 1. For example, mainSwitch 1 with withdrawSwitch 0 hides
        // the block.
        if(AppConfig.mainSwitch == 1 && AppConfig.withdrawSwitch == 1) {
            ll_cash.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the block's space, so the surrounding layout does
            // not shift.
            ll_cash.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {

    }
}
