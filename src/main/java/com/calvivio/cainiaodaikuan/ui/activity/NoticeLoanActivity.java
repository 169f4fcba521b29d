/*
 * Shows the ac_notice_loan layout and nothing else; every init hook is empty.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

public class NoticeLoanActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ac_notice_loan;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {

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
}
