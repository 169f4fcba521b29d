/*
 * Collects the employment and finance answers of one step of a loan form and keeps them in the
 * shared localLoan object. Tapping a row or its label opens a picker, and the picker's callback
 * writes a display label into the row and a coded value into localLoan. After each change,
 * checkFormComplete reports 1 or 0 for this fragment to loanActivity. refreshFields rebuilds the
 * labels from localLoan whenever the views are rebound. shouldLoadData validates the answers
 * before getParams turns localLoan into the request map.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.utils.module.StringUtils;
import com.utils.module.toast.KeyboardUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.base.BaseLoanFragment;

import java.util.Arrays;
import java.util.Map;

public class WorkerInfoFragment extends BaseLoanFragment{
    /**
     * Records which row the shared pickerView is serving; onClick sets it before showing the
     * picker, and the select callback in initPickers branches on it by reference.
     */
    private TextView selectedView;
    private TextView monthIncomeView;
    private TextView salaryStatusView;
    private TextView companyAgeView;
    private TextView socialMoneyView;
    private TextView localGjjView;
    private TextView assetView;
    private TextView creditView;
    private TextView educationView;
    private TextView graduationView;
    private EditText companyNameInput;
    /**
     * Kept apart from the shared pickerView because month income uses two linked columns (wan
     * options, then qian groups) instead of one list.
     */
    private com.bigkoo.pickerview.OptionsPickerView monthIncomePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loan_logic_worker;
    }

    @Override
    protected void initView() {}

    @Override
    protected void initListener() {
        // The pickers are built before any listener is attached, so a tap can never reach onClick
        // while pickerView or monthIncomePicker is still null.
        initPickers();
        monthIncomeView = (TextView) rootView.findViewById(R.id.tv_monthincome);
        salaryStatusView = (TextView) rootView.findViewById(R.id.tv_salary_status);
        companyAgeView = (TextView) rootView.findViewById(R.id.tv_companyage);
        socialMoneyView = (TextView) rootView.findViewById(R.id.tv_socialmoney);
        localGjjView = (TextView) rootView.findViewById(R.id.tv_localgjj);
        assetView = (TextView) rootView.findViewById(R.id.tv_asset);
        creditView = (TextView) rootView.findViewById(R.id.tv_credit);
        educationView = (TextView) rootView.findViewById(R.id.tv_education);
        graduationView = (TextView) rootView.findViewById(R.id.tv_gradution);

        monthIncomeView.setOnClickListener(this);
        salaryStatusView.setOnClickListener(this);
        companyAgeView.setOnClickListener(this);
        socialMoneyView.setOnClickListener(this);
        localGjjView.setOnClickListener(this);
        assetView.setOnClickListener(this);
        creditView.setOnClickListener(this);
        educationView.setOnClickListener(this);
        graduationView.setOnClickListener(this);

        // The surrounding row layouts share the same handler, so a tap anywhere on a row opens the
        // same picker as a tap on its label.
        rootView.findViewById(R.id.ll_salary_status).setOnClickListener(this);
        rootView.findViewById(R.id.ll_monthincome).setOnClickListener(this);
        rootView.findViewById(R.id.ll_companyage).setOnClickListener(this);
        rootView.findViewById(R.id.ll_socialmoney).setOnClickListener(this);
        rootView.findViewById(R.id.ll_localgjj).setOnClickListener(this);
        rootView.findViewById(R.id.ll_asset).setOnClickListener(this);
        rootView.findViewById(R.id.ll_credit).setOnClickListener(this);
        rootView.findViewById(R.id.ll_education).setOnClickListener(this);
        rootView.findViewById(R.id.ll_gradution).setOnClickListener(this);

        companyNameInput = (EditText) rootView.findViewById(R.id.et_usercompany);

        // Restoring the fields before the TextWatcher is attached means the setText on
        // companyNameInput does not fire afterTextChanged during the restore.
        refreshFields();
        checkFormComplete();
        companyNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Every keystroke copies the whole text into localLoan and re-runs the
                // completeness check, so an empty box immediately reports the step as incomplete.
                localLoan.setCompName(editable.toString());
                checkFormComplete();
            }
        });
    }

    @Override
    protected void initData() {}


    @Override
    public boolean shouldLoadData() {
        //校验月收入
        if (Integer.parseInt(localLoan.getFree_monthIncomeFirst()) == 0 && Integer.parseInt(localLoan.getFree_monthIncomeSecond()) == 0) {
            ToastUtils.showToast(activity, "月收入不能为0");
            return false;
        }
        //校验公司名称
        if (StringUtils.isEmpty( localLoan.getCompName()) ) {
            ToastUtils.showToast(activity, "公司名称不能为空");
            return false;
        }
        return true;
    }

    @Override
    public Map getParams() {
        // optionMap is a shared instance that is cleared and refilled on each call, so a caller
        // holding an earlier result sees it change.
        optionMap.clear();

        // The two stored digits are joined as strings, not added; for example, "1" and "5" give
        // "15". The same value is also sent under the three keys that follow.
        optionMap.put("monthlyIncome",localLoan.getFree_monthIncomeFirst()+localLoan.getFree_monthIncomeSecond());
        optionMap.put("monthlyCardWage",localLoan.getFree_monthIncomeFirst()+localLoan.getFree_monthIncomeSecond());
        optionMap.put("monthlyCashWage",localLoan.getFree_monthIncomeFirst()+localLoan.getFree_monthIncomeSecond());
        optionMap.put("income",localLoan.getFree_monthIncomeFirst()+localLoan.getFree_monthIncomeSecond());
        optionMap.put("wagePaymentForm",localLoan.getFree_salaryStatus());
        optionMap.put("asset",localLoan.getFree_asset());
        // The credit-card, debt and pledge keys are always sent as the constant "0", whatever the
        // user picked.
        optionMap.put("haveCreditcard","0");
        optionMap.put("creditRecord",localLoan.getFree_credit());
        optionMap.put("education",localLoan.getFree_education());
        optionMap.put("graduateTime",localLoan.getFree_gradution());
        optionMap.put("isDebt","0");
        optionMap.put("pledge","0");
        optionMap.put("company",localLoan.getCompName());
        optionMap.put("workingYears",localLoan.getCompyage());
        optionMap.put("nssf",localLoan.getSocialmoney());
        optionMap.put("cpf",localLoan.getLocalgjj());

        // The shared optionMap itself is returned, not a copy.
        return optionMap;
    }

    @Override
    public void onClick(View view) {
        // Any view in the window gives the keyboard a window token, so the company-name keyboard
        // is closed before a picker covers the screen.
        KeyboardUtils.hideKeyboard(socialMoneyView);

        switch (view.getId()) {
            //月收入
            case R.id.tv_monthincome:
            case R.id.ll_monthincome:
                selectedView = monthIncomeView;
                // Each tap sets the first column from wanOptions and the dependent second column
                // from qianGroups again.
                monthIncomePicker.setPicker(Arrays.asList(wanOptions), qianGroups);
                monthIncomePicker.show();
                break;
            //工资发放形式
            case R.id.tv_salary_status:
            case R.id.ll_salary_status:
                selectedView = salaryStatusView;
                // The single pickerView is reloaded with this row's list on each tap;
                // selectedView, set just above, tells the callback how to read the chosen index.
                pickerView.setPicker(Arrays.asList(repayMethodOptions));
                pickerView.show();
                break;
            //工龄
            case R.id.tv_companyage:
            case R.id.ll_companyage:
                selectedView = companyAgeView;
                pickerView.setPicker(Arrays.asList(workDurationOptions));
                pickerView.show();
                break;
            //社保
            case R.id.tv_socialmoney:
            case R.id.ll_socialmoney:
                selectedView = socialMoneyView;
                pickerView.setPicker(Arrays.asList(socialSecurityOptions));
                pickerView.show();
                break;
            //公积金
            case R.id.tv_localgjj:
            case R.id.ll_localgjj:
                selectedView = localGjjView;
                pickerView.setPicker(Arrays.asList(providentFundOptions));
                pickerView.show();
                break;
            //资产
            case R.id.tv_asset:
            case R.id.ll_asset:
                selectedView = assetView;
                pickerView.setPicker(Arrays.asList(houseOptions));
                pickerView.show();
                break;
            //信用记录
            case R.id.tv_credit:
            case R.id.ll_credit:
                selectedView = creditView;
                pickerView.setPicker(Arrays.asList(creditCardOptions));
                pickerView.show();
                break;
            //学历
            case R.id.tv_education:
            case R.id.ll_education:
                selectedView = educationView;
                pickerView.setPicker(Arrays.asList(educationOptions));
                pickerView.show();
                break;
            //毕业时间
            case R.id.tv_gradution:
            case R.id.ll_gradution:
                selectedView = graduationView;
                pickerView.setPicker(Arrays.asList(yearLabels));
                pickerView.show();
                break;
        }
    }

    /**
     * Both pickers share the same colours and text size; only their select callbacks differ.
     */
    private void initPickers() {
        pickerView = new com.bigkoo.pickerview.OptionsPickerView.Builder(activity, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int first, int second, int third, View v) {
                // For each row, the label array and the value array are indexed by the same
                // position; for example, choosing index 2 for education shows educationOptions[2]
                // and stores oneToFourOptions[2].
                if (selectedView == monthIncomeView) {
                    monthIncomeView.setText(wanOptions[first] + qianOptions[second]);
                    // Both columns map through the same digitOptions array, so first=2 and
                    // second=5 store digitOptions[2] and digitOptions[5].
                    localLoan.setFree_monthIncomeFirst(digitOptions[first]);
                    localLoan.setFree_monthIncomeSecond(digitOptions[second]);
                } else if (selectedView == salaryStatusView) {
                    salaryStatusView.setText(repayMethodOptions[first]);
                    localLoan.setFree_salaryStatus(threeChoiceOptions[first]);
                } else if (selectedView == assetView) {
                    assetView.setText(houseOptions[first]);
                    localLoan.setFree_asset(fiveChoiceOptions[first]);
                } else if (selectedView == creditView) {
                    creditView.setText(creditCardOptions[first]);
                    localLoan.setFree_credit(zeroToThreeOptions[first]);
                } else if (selectedView == educationView) {
                    educationView.setText(educationOptions[first]);
                    localLoan.setFree_education(oneToFourOptions[first]);
                } else if (selectedView == graduationView) {
                    graduationView.setText(yearLabels[first]);
                    localLoan.setFree_gradution(yearOptions[first]);
                } else if (selectedView == localGjjView) {
                    localGjjView.setText(providentFundOptions[first]);
                    localLoan.setLocalgjj(zeroOrThreeValues[first]);
                } else if (selectedView == socialMoneyView) {
                    socialMoneyView.setText(socialSecurityOptions[first]);
                    localLoan.setSocialmoney(zeroOrThreeIndexes[first]);
                } else {
                    companyAgeView.setText(workDurationOptions[first]);
                    localLoan.setCompyage(zeroToSixOptions[first]);
                }
                // Runs after every selection, so the host learns at once whether the step is now
                // complete.
                checkFormComplete();
            }
        }).setSubmitColor(appContext.getResources().getColor(R.color.theme_color))
                .setCancelColor(appContext.getResources().getColor(R.color.color_333333))
                .setTitleBgColor(appContext.getResources().getColor(R.color.color_f2f2f7))
                .setContentTextSize(17).build();

        monthIncomePicker = new com.bigkoo.pickerview.OptionsPickerView.Builder(activity, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int first, int second, int third, View v) {
                // Same income handling as the branch in the shared picker, used when the
                // month-income row is tapped.
                monthIncomeView.setText(wanOptions[first] + qianOptions[second]);
                localLoan.setFree_monthIncomeFirst(digitOptions[first]);
                localLoan.setFree_monthIncomeSecond(digitOptions[second]);
                checkFormComplete();
            }
        }).setSubmitColor(appContext.getResources().getColor(R.color.theme_color))
                .setCancelColor(appContext.getResources().getColor(R.color.color_333333))
                .setTitleBgColor(appContext.getResources().getColor(R.color.color_f2f2f7))
                .setContentTextSize(17).build();
    }

    /**
     * Requires ten localLoan fields to be non-empty; of the income parts, only the first is
     * checked. The company name counts as filled once the TextWatcher has copied any non-empty
     * text.
     */
    private void checkFormComplete(){
        if (!StringUtils.isEmpty(localLoan.getFree_monthIncomeFirst())
                &&!StringUtils.isEmpty(localLoan.getFree_salaryStatus())
                &&!StringUtils.isEmpty(localLoan.getFree_asset())
                &&!StringUtils.isEmpty(localLoan.getFree_credit())
                &&!StringUtils.isEmpty(localLoan.getFree_education())
                &&!StringUtils.isEmpty(localLoan.getFree_gradution())
                &&!StringUtils.isEmpty(localLoan.getLocalgjj())
                &&!StringUtils.isEmpty(localLoan.getSocialmoney())
                &&!StringUtils.isEmpty(localLoan.getCompName())
                &&!StringUtils.isEmpty(localLoan.getCompyage()) ){
            // Reports 1 to loanActivity when every field is filled, and 0 otherwise, together with
            // this fragment.
            loanActivity.setPendingFragment(1, WorkerInfoFragment.this);
        } else{
            loanActivity.setPendingFragment(0, WorkerInfoFragment.this);
        }
    }
    /**
     * Reverses the picker mappings: each stored code is parsed and used as an index into the label
     * array, and an empty code leaves the row blank.
     */
    private void refreshFields(){
        assetView.setText(StringUtils.isEmpty(localLoan.getFree_asset())?"":houseOptions[Integer.parseInt(localLoan.getFree_asset())]);
        creditView.setText(StringUtils.isEmpty(localLoan.getFree_credit())?"":creditCardOptions[Integer.parseInt(localLoan.getFree_credit())]);
        // Stored education codes are one higher than the label index, so code 1 shows
        // educationOptions[0].
        educationView.setText(StringUtils.isEmpty(localLoan.getFree_education())?"":educationOptions[Integer.parseInt(localLoan.getFree_education())-1]);
        // The stored year is mapped back by its distance from the current year; a year equal to
        // the current one gives index 10, and three years earlier gives index 7.
        graduationView.setText(StringUtils.isEmpty(localLoan.getFree_gradution())?"":yearLabels[10-(getCurrentYear()-Integer.parseInt(localLoan.getFree_gradution()))]);
        // The two stored income parts are used directly as indexes into wanOptions and
        // qianOptions.
        monthIncomeView.setText( StringUtils.isEmpty(localLoan.getFree_monthIncomeFirst())?"": (wanOptions[Integer.parseInt(localLoan.getFree_monthIncomeFirst())]+qianOptions[Integer.parseInt(localLoan.getFree_monthIncomeSecond())]) );
        salaryStatusView.setText(StringUtils.isEmpty(localLoan.getFree_salaryStatus())?"":repayMethodOptions[Integer.parseInt(localLoan.getFree_salaryStatus())]);
        companyAgeView.setText( StringUtils.isEmpty(localLoan.getCompyage())?"":workDurationOptions[Integer.parseInt(localLoan.getCompyage())] );
        String socialmoney = localLoan.getSocialmoney();
        if (!StringUtils.isEmpty(socialmoney)){
            // Any stored value of 1 or more shows the second label, and 0 shows the first.
            socialMoneyView.setText(socialSecurityOptions[Integer.parseInt(socialmoney)>=1?1:0]);
        }
        String localgjj = localLoan.getLocalgjj();
        if (!StringUtils.isEmpty(localgjj)){
            // The threshold here is strictly above 1, so "1" shows the first label and "3" shows
            // the second.
            localGjjView.setText(providentFundOptions[Integer.parseInt(localgjj)>1?1:0]);
        }
        // The text is set before the TextWatcher is attached, so restoring it does not write back
        // to localLoan.
        companyNameInput.setText(StringUtils.isEmpty(localLoan.getCompName())?"":localLoan.getCompName());
    }
}
