/*
 * Collects six loan-form answers, one of them a two-part monthly income, and turns them into
 * request parameters. initListener builds two pickers, binds the rows, redraws labels from the
 * inherited localLoan model and reports completeness. onClick sets selectedView and shows either
 * the shared single-column picker or the separate two-column income picker. Each selection stores
 * a label in the view and a code in the model, then re-runs validateForm. shouldLoadData refuses
 * to load when both income parts are zero, and getParams copies the model into the shared
 * optionMap.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.utils.module.StringUtils;
import com.utils.module.toast.KeyboardUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.base.BaseLoanFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * 类描述:   无抵押无担保
 */

public class FreeLoanFragment extends BaseLoanFragment {

    /**
     * The target of the shared single-column picker, set in onClick just before it is shown.
     */
    private TextView selectedView;

    private TextView monthIncomeView;
    private TextView salaryStatusView;
    private TextView assetView;
    private TextView creditView;
    private TextView educationView;
    private TextView graduationView;

    /**
     * A separate picker whose two columns choose the two income parts; its callback writes
     * straight to the income view without reading selectedView.
     */
    private OptionsPickerView monthIncomePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loan_logic_free;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initOptions() {
        // Delegates to the base implementation unchanged.
        super.initOptions();
    }

    @Override
    protected void initListener() {

        // Both pickers are built before the views are looked up; their callbacks read the view
        // fields only when a choice is made.
        initPicker();

        monthIncomeView = (TextView) rootView.findViewById(R.id.tv_monthincome);
        salaryStatusView = (TextView) rootView.findViewById(R.id.tv_salary_status);
        assetView = (TextView) rootView.findViewById(R.id.tv_asset);
        creditView = (TextView) rootView.findViewById(R.id.tv_credit);
        educationView = (TextView) rootView.findViewById(R.id.tv_education);
        graduationView = (TextView) rootView.findViewById(R.id.tv_gradution);

        // Row containers and their text views share cases in onClick, so tapping either one opens
        // the same picker.
        rootView.findViewById(R.id.ll_salary_status).setOnClickListener(this);
        rootView.findViewById(R.id.ll_monthincome).setOnClickListener(this);
        rootView.findViewById(R.id.ll_asset).setOnClickListener(this);
        rootView.findViewById(R.id.ll_credit).setOnClickListener(this);
        rootView.findViewById(R.id.ll_education).setOnClickListener(this);
        rootView.findViewById(R.id.ll_gradution).setOnClickListener(this);

        monthIncomeView.setOnClickListener(this);
        salaryStatusView.setOnClickListener(this);
        assetView.setOnClickListener(this);
        creditView.setOnClickListener(this);
        educationView.setOnClickListener(this);
        graduationView.setOnClickListener(this);

        // Saved answers are drawn before the first completeness check so that the check reflects
        // them.
        refreshLabels();
        validateForm();
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean shouldLoadData() {
        boolean shouldLoadData = true;
        // Both income parts must be numeric here, since parseInt throws otherwise. "0" and "0"
        // means no income, so a toast is shown and loading is refused; "0" and "5" passes.
        if (Integer.parseInt(localLoan.getFree_monthIncomeFirst()) == 0
                && Integer.parseInt(localLoan.getFree_monthIncomeSecond()) == 0) {
            shouldLoadData = false;
            ToastUtils.showToast(activity, "月收入不能为0");
        }
        return shouldLoadData;
    }

    @Override
    public Map getParams() {

        // optionMap is shared and cleared on each call, so every call returns the same instance
        // and overwrites any earlier result.
        optionMap.clear();
        // The parts are concatenated as strings: "1" and "5" give "15". The same value goes under
        // four keys.
        optionMap.put("monthlyIncome", localLoan.getFree_monthIncomeFirst() + localLoan.getFree_monthIncomeSecond());
        optionMap.put("monthlyCardWage", localLoan.getFree_monthIncomeFirst() + localLoan.getFree_monthIncomeSecond());
        optionMap.put("monthlyCashWage", localLoan.getFree_monthIncomeFirst() + localLoan.getFree_monthIncomeSecond());
        optionMap.put("income", localLoan.getFree_monthIncomeFirst() + localLoan.getFree_monthIncomeSecond());

        optionMap.put("wagePaymentForm", localLoan.getFree_salaryStatus());
        optionMap.put("asset", localLoan.getFree_asset());

        // Fixed "0" values, not read from the model.
        optionMap.put("haveCreditcard", "0");
        optionMap.put("creditRecord", localLoan.getFree_credit());

        optionMap.put("education", localLoan.getFree_education());
        optionMap.put("graduateTime", localLoan.getFree_gradution());
        optionMap.put("isDebt", "0");
        optionMap.put("pledge", "0");

        return optionMap;
    }

    @Override
    public int getCurrentYear() {
        // Read from the device calendar on every call, so graduation labels move with the year.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Turns each stored code back into its label by index, and an empty code leaves the label
     * blank.
     */
    private void refreshLabels() {
        assetView.setText(StringUtils.isEmpty(localLoan.getFree_asset()) ? "" :
                houseOptions[Integer.parseInt(localLoan.getFree_asset())]);

        creditView.setText(StringUtils.isEmpty(localLoan.getFree_credit()) ? "" :
                creditCardOptions[Integer.parseInt(localLoan.getFree_credit())]);

        educationView.setText(StringUtils.isEmpty(localLoan.getFree_education()) ? "" :
                educationOptions[Integer.parseInt(localLoan.getFree_education()) - 1]);

        // The current year maps to index 10. A year three back gives 10 - 3 = 7, and one more than
        // ten back gives a negative index.
        graduationView.setText(StringUtils.isEmpty(localLoan.getFree_gradution()) ? "" :
                yearLabels[10 - (getCurrentYear() - Integer.parseInt(localLoan.getFree_gradution()))]);

        // Only the first part is checked for empty, so the second must then be numeric too. The
        // first part indexes wanOptions and the second indexes qianOptions, and the two labels are
        // joined into one text.
        monthIncomeView.setText(StringUtils.isEmpty(localLoan.getFree_monthIncomeFirst()) ? "" :
                wanOptions[Integer.parseInt(localLoan.getFree_monthIncomeFirst())] +
                        qianOptions[Integer.parseInt(localLoan.getFree_monthIncomeSecond())]);

        salaryStatusView.setText(StringUtils.isEmpty(localLoan.getFree_salaryStatus()) ? "" :
                repayMethodOptions[Integer.parseInt(localLoan.getFree_salaryStatus())]);
    }

    private void initPicker() {
        pickerView = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Handles income the same way as monthIncomePicker's callback does, with options2
                // as the second part.
                if (selectedView == monthIncomeView) {
                    monthIncomeView.setText(wanOptions[options1] + qianOptions[options2]);
                    localLoan.setFree_monthIncomeFirst(digitOptions[options1]);
                    localLoan.setFree_monthIncomeSecond(digitOptions[options2]);
                } else if (selectedView == salaryStatusView) {
                    salaryStatusView.setText(repayMethodOptions[options1]);
                    localLoan.setFree_salaryStatus(threeChoiceOptions[options1]);
                } else if (selectedView == assetView) {
                    assetView.setText(houseOptions[options1]);
                    localLoan.setFree_asset(fiveChoiceOptions[options1]);
                } else if (selectedView == creditView) {
                    creditView.setText(creditCardOptions[options1]);
                    localLoan.setFree_credit(zeroToThreeOptions[options1]);
                } else if (selectedView == educationView) {
                    educationView.setText(educationOptions[options1]);
                    localLoan.setFree_education(oneToFourOptions[options1]);
                } else {
                    graduationView.setText(yearLabels[options1]);
                    localLoan.setFree_gradution(yearOptions[options1]);
                }
                validateForm();
            }
        }).setSubmitColor(appContext.getResources().getColor(R.color.theme_color))
                .setCancelColor(appContext.getResources().getColor(R.color.color_333333))
                .setTitleBgColor(appContext.getResources().getColor(R.color.color_f2f2f7))
                .setContentTextSize(17)
                .build();

        // two-column picker for the monthly income
        monthIncomePicker = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Both columns take their stored code from digitOptions, so index i in either
                // column stores digitOptions[i].
                monthIncomeView.setText(wanOptions[options1] + qianOptions[options2]);
                localLoan.setFree_monthIncomeFirst(digitOptions[options1]);
                localLoan.setFree_monthIncomeSecond(digitOptions[options2]);
                validateForm();
            }
        }).setSubmitColor(appContext.getResources().getColor(R.color.theme_color))
                .setCancelColor(appContext.getResources().getColor(R.color.color_333333))
                .setTitleBgColor(appContext.getResources().getColor(R.color.color_f2f2f7))
                .setContentTextSize(17)
                .build();
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any picker opens.
        KeyboardUtils.hideKeyboard(salaryStatusView);

        switch (v.getId()) {
            case R.id.ll_salary_status:
            case R.id.tv_salary_status:
                selectedView = salaryStatusView;
                pickerView.setPicker(Arrays.asList(repayMethodOptions));
                pickerView.show();
                break;
            case R.id.ll_monthincome:
            case R.id.tv_monthincome:
                selectedView = monthIncomeView;
                // Loads wanOptions as the first column and qianGroups as the second-column lists.
                // The picker is reloaded on each tap, and selectedView is set for consistency
                // only, since this picker's callback ignores it.
                monthIncomePicker.setPicker(Arrays.asList(wanOptions), qianGroups);
                monthIncomePicker.show();
                break;
            case R.id.ll_asset:
            case R.id.tv_asset:
                selectedView = assetView;
                pickerView.setPicker(Arrays.asList(houseOptions));
                pickerView.show();
                break;
            case R.id.ll_credit:
            case R.id.tv_credit:
                selectedView = creditView;
                pickerView.setPicker(Arrays.asList(creditCardOptions));
                pickerView.show();
                break;
            case R.id.ll_education:
            case R.id.tv_education:
                selectedView = educationView;
                pickerView.setPicker(Arrays.asList(educationOptions));
                pickerView.show();
                break;
            case R.id.ll_gradution:
            case R.id.tv_gradution:
                selectedView = graduationView;
                pickerView.setPicker(Arrays.asList(yearLabels));
                pickerView.show();
                break;
        }
    }

    private void validateForm() {
        // Of the two income parts only the first is checked. 1 is passed to setPendingFragment
        // when all six checks pass, otherwise 0.
        if (StringUtils.isEmpty(localLoan.getFree_monthIncomeFirst()) ||
                StringUtils.isEmpty(localLoan.getFree_salaryStatus()) ||
                StringUtils.isEmpty(localLoan.getFree_asset()) ||
                StringUtils.isEmpty(localLoan.getFree_credit()) ||
                StringUtils.isEmpty(localLoan.getFree_education()) ||
                StringUtils.isEmpty(localLoan.getFree_gradution())) {
            loanActivity.setPendingFragment(0, this);
        } else {
            loanActivity.setPendingFragment(1, this);
        }
    }
}
