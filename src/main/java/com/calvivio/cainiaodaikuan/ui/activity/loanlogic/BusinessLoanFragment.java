/*
 * Collects a business-loan form's answers through one shared option picker and turns them into
 * request parameters. initListener builds the picker, binds the seven rows, redraws labels from
 * the inherited localLoan model and then reports completeness. Each tap in onClick records the
 * target field in selectedView, loads that field's labels and shows the picker. The picker
 * callback writes a label to the view and a code to the model, then re-runs validateForm.
 * getParams reads the same model into the shared optionMap, and refreshLabels parses stored codes
 * back as array indices, so each label array and its code array must stay in step.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.utils.module.StringUtils;
import com.utils.module.toast.KeyboardUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.base.BaseLoanFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * 类描述:   经营性贷款
 */

public class BusinessLoanFragment extends BaseLoanFragment {

    /**
     * The field the shared picker writes to; onClick sets it before the picker is shown and the
     * selection callback reads it.
     */
    private TextView selectedView;
    private TextView assetView;
    private TextView creditView;
    private TextView educationView;
    private TextView graduationView;
    private TextView compYearsView;
    private TextView rightsView;
    private TextView yearsIncomeView;

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loan_logic_business;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        // The picker is built before the views are looked up; this works because its callback
        // reads the view fields only when a choice is made, after they are assigned.
        initPicker();

        assetView = (TextView) rootView.findViewById(R.id.tv_asset);
        creditView = (TextView) rootView.findViewById(R.id.tv_credit);
        educationView = (TextView) rootView.findViewById(R.id.tv_education);
        graduationView = (TextView) rootView.findViewById(R.id.tv_gradution);
        compYearsView = (TextView) rootView.findViewById(R.id.tv_compyyear);
        rightsView = (TextView) rootView.findViewById(R.id.tv_rights);
        yearsIncomeView = (TextView) rootView.findViewById(R.id.tv_yearsincome);

        // Both the row container and its text view open the same picker, so a tap anywhere on the
        // row reaches one case in onClick.
        rootView.findViewById(R.id.ll_asset).setOnClickListener(this);
        rootView.findViewById(R.id.ll_credit).setOnClickListener(this);
        rootView.findViewById(R.id.ll_education).setOnClickListener(this);
        rootView.findViewById(R.id.ll_gradution).setOnClickListener(this);
        rootView.findViewById(R.id.ll_compyyear).setOnClickListener(this);
        rootView.findViewById(R.id.ll_rights).setOnClickListener(this);
        rootView.findViewById(R.id.ll_yearsincome).setOnClickListener(this);

        assetView.setOnClickListener(this);
        creditView.setOnClickListener(this);
        educationView.setOnClickListener(this);
        graduationView.setOnClickListener(this);
        compYearsView.setOnClickListener(this);
        rightsView.setOnClickListener(this);
        yearsIncomeView.setOnClickListener(this);

        // Labels are redrawn from the saved model first, so earlier answers show at once and the
        // completeness check sees them.
        refreshLabels();
        validateForm();
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean shouldLoadData() {
        // Always true: no field value is checked before loading.
        return true;
    }

    @Override
    public Map getParams() {
        // optionMap is shared and cleared on each call, so every call returns the same map
        // instance and overwrites any earlier result.
        optionMap.clear();
        // The two month-income parts are joined as strings, not added: "1" and "5" give "15". The
        // same value goes under four keys.
        optionMap.put("monthlyIncome", localLoan.getFree_monthIncomeFirst() + localLoan.getFree_monthIncomeSecond());
        optionMap.put("monthlyCardWage", localLoan.getFree_monthIncomeFirst() + localLoan.getFree_monthIncomeSecond());
        optionMap.put("monthlyCashWage", localLoan.getFree_monthIncomeFirst() + localLoan.getFree_monthIncomeSecond());
        optionMap.put("income", localLoan.getFree_monthIncomeFirst() + localLoan.getFree_monthIncomeSecond());

        optionMap.put("wagePaymentForm", localLoan.getFree_salaryStatus());
        optionMap.put("asset", localLoan.getFree_asset());

        // These keys get fixed "0" values rather than values from the model.
        optionMap.put("haveCreditcard", "0");
        optionMap.put("creditRecord", localLoan.getFree_credit());

        optionMap.put("education", localLoan.getFree_education());
        optionMap.put("graduateTime", localLoan.getFree_gradution());

        optionMap.put("isDebt", "0");
        optionMap.put("pledge", "0");

        // The stored codes chosen in the company pickers are sent as they stand.
        optionMap.put("businessLicense", localLoan.getCompRights());
        optionMap.put("plantingDuration", localLoan.getCompyears());
        optionMap.put("annualFlow", localLoan.getYearsIncome());

        return optionMap;
    }

    @Override
    public int getCurrentYear() {
        // Read from the device calendar on every call, so graduation labels shift when the year
        // changes.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Maps each stored code back to its display label, and an empty code leaves the label blank.
     * Codes must be numeric, because parseInt throws otherwise, and must lie within the label
     * array's bounds.
     */
    private void refreshLabels() {
        assetView.setText(StringUtils.isEmpty(localLoan.getFree_asset()) ? "" :
                houseOptions[Integer.parseInt(localLoan.getFree_asset())]);

        creditView.setText(StringUtils.isEmpty(localLoan.getFree_credit()) ? "" :
                creditCardOptions[Integer.parseInt(localLoan.getFree_credit())]);

        // Education codes are one-based: code "1" shows the first label.
        educationView.setText(StringUtils.isEmpty(localLoan.getFree_education()) ? "" :
                educationOptions[Integer.parseInt(localLoan.getFree_education()) - 1]);

        // The current year sits at index 10. A graduation year three years back gives 10 - 3 = 7,
        // and one more than ten years back gives a negative index.
        graduationView.setText(StringUtils.isEmpty(localLoan.getFree_gradution()) ? "" :
                yearLabels[10 - (getCurrentYear() - Integer.parseInt(localLoan.getFree_gradution()))]);

        compYearsView.setText(StringUtils.isEmpty(localLoan.getCompyears()) ? "" :
                workYearOptions[Integer.parseInt(localLoan.getCompyears())]);

        rightsView.setText(StringUtils.isEmpty(localLoan.getCompRights()) ? "" :
                yesNoOptions[Integer.parseInt(localLoan.getCompRights())]);

        yearsIncomeView.setText(StringUtils.isEmpty(localLoan.getYearsIncome()) ? "" :
                incomeOptions[Integer.parseInt(localLoan.getYearsIncome())]);
    }

    private void initPicker() {
        pickerView = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Writes the label to the view and the code at the same index from the parallel
                // code array to the model; refreshLabels relies on that index pairing.
                if (selectedView == assetView) {
                    assetView.setText(houseOptions[options1]);
                    localLoan.setFree_asset(fiveChoiceOptions[options1]);
                } else if (selectedView == creditView) {
                    creditView.setText(creditCardOptions[options1]);
                    localLoan.setFree_credit(zeroToThreeOptions[options1]);
                } else if (selectedView == educationView) {
                    educationView.setText(educationOptions[options1]);
                    localLoan.setFree_education(oneToFourOptions[options1]);
                } else if (selectedView == graduationView) {
                    graduationView.setText(yearLabels[options1]);
                    localLoan.setFree_gradution(yearOptions[options1]);
                } else if (selectedView == yearsIncomeView) {
                    yearsIncomeView.setText(incomeOptions[options1]);
                    localLoan.setYearsIncome(zeroToFiveOptions[options1]);
                } else if (selectedView == rightsView) {
                    rightsView.setText(yesNoOptions[options1]);
                    localLoan.setCompRights(zeroOrOneOptions[options1]);
                } else {
                    compYearsView.setText(workYearOptions[options1]);
                    localLoan.setCompyears(zeroToFourOptions[options1]);
                }
                // Re-checked after every choice, so the pending state follows the form as it fills
                // in.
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
        // Hides the keyboard first so it is not left open under the picker.
        KeyboardUtils.hideKeyboard(assetView);
        switch (v.getId()) {
            case R.id.ll_asset:
            case R.id.tv_asset:
                selectedView = assetView;
                // All fields share one picker, so it is reloaded with this field's labels each
                // time.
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
            case R.id.ll_compyyear:
            case R.id.tv_compyyear:
                selectedView = compYearsView;
                pickerView.setPicker(Arrays.asList(workYearOptions));
                pickerView.show();
                break;
            case R.id.ll_rights:
            case R.id.tv_rights:
                selectedView = rightsView;
                pickerView.setPicker(Arrays.asList(yesNoOptions));
                pickerView.show();
                break;
            case R.id.ll_yearsincome:
            case R.id.tv_yearsincome:
                selectedView = yearsIncomeView;
                pickerView.setPicker(Arrays.asList(incomeOptions));
                pickerView.show();
                break;

        }
    }

    /**
     * Passes 1 to setPendingFragment only when all seven answers are non-empty, otherwise 0.
     */
    private void validateForm() {
        if (StringUtils.isEmpty(localLoan.getFree_asset()) ||
                StringUtils.isEmpty(localLoan.getFree_credit()) ||
                StringUtils.isEmpty(localLoan.getFree_education()) ||
                StringUtils.isEmpty(localLoan.getFree_gradution()) ||
                StringUtils.isEmpty(localLoan.getYearsIncome()) ||
                StringUtils.isEmpty(localLoan.getCompRights()) ||
                StringUtils.isEmpty(localLoan.getCompyears())) {
            loanActivity.setPendingFragment(0, this);
        } else {
            loanActivity.setPendingFragment(1, this);
        }
    }
}
