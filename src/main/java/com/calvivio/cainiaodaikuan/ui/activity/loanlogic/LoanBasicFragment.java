/*
 * Collects the applicant's basic loan details: name, age, sex, identity, amount, period, work and
 * home city, and ID number. Text fields save into the shared UserLocalLoanBean through watchers.
 * Sex, identity and period come from one shared option picker, and the two cities come from a city
 * chooser activity. After every change, updateNextState tells LoanActivity whether the eight
 * required values are filled. When next is tapped, shouldLoadData validates them and getParams
 * turns them into request fields. Values already in the bean are written back into the views
 * during setup, so earlier input reappears.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fenrevio.citylist.hccitylist.ChooseCityActivity;
import com.utils.module.StringUtils;
import com.utils.module.toast.KeyboardUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.ui.base.BaseLoanFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*
 * 描述: 贷款基本信息Fragment
 */
public class LoanBasicFragment extends BaseLoanFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loan_logic_basic;
    }

    @Override
    protected void initView() {

    }

    /**
     * Display labels and the values that are stored and sent are kept as parallel arrays, so index
     * i of an options array matches index i of its values array.
     */
    private String[] identityOptions;
    private String[] sexOptions;
    private String[] loanDateOptions;
    private String[] identityValues;
    private String[] sexValues;
    private String[] loanDateValues;

    private OptionsPickerView pickerView2;

    private HashMap paramMap;

    @Override
    protected void initOptions() {
        paramMap = new HashMap();

        // The student option is offered only when both switches are 1. With it, "学生" sits at index
        // 0 with value "0". Without it, index 0 is "上班族" with value "1", so each index is one less
        // than its value.
        if (AppConfig.mainSwitch == 1 && AppConfig.studentLoanSwitch == 1) {
            identityOptions = new String[]{"学生", "上班族", "公务员/事业单位", "自由职业", "个体户/企业主"};
            identityValues = new String[]{"0", "1", "2", "3", "4"};
        } else {
            identityOptions = new String[]{"上班族", "公务员/事业单位", "自由职业", "个体户/企业主"};
            identityValues = new String[]{"1", "2", "3", "4"};

        }
        sexOptions = new String[]{"男", "女"};
        sexValues = new String[]{"0", "1"};
        // Period values are months; for example, index 4 shows "12个月" and stores "12".
        loanDateOptions = new String[]{"1个月", "3个月", "6个月", "9个月", "12个月", "24个月", "36个月"};
        loanDateValues = new String[]{"1", "3", "6", "9", "12", "24", "36"};

    }

    @Override
    protected void initListener() {
        // The picker is built before any row can be clicked, and the views are looked up before
        // fillUserInfo writes into them.
        initPicker();
        nameEdit = (EditText) rootView.findViewById(R.id.et_username);
        ageEdit = (EditText) rootView.findViewById(R.id.et_userage);
        loanMoneyEdit = (EditText) rootView.findViewById(R.id.et_loanmoney);
        identityNumEdit = (EditText) rootView.findViewById(R.id.et_identitycard);
        sexLayout = rootView.findViewById(R.id.ll_sex);
        identityLayout = rootView.findViewById(R.id.ll_identity);
        loanDateLayout = rootView.findViewById(R.id.ll_loandate);
        sexLayout.setOnClickListener(this);
        identityLayout.setOnClickListener(this);
        loanDateLayout.setOnClickListener(this);
        rootView.findViewById(R.id.ll_workcity).setOnClickListener(this);
        rootView.findViewById(R.id.ll_homecity).setOnClickListener(this);
        workCityText = (TextView) rootView.findViewById(R.id.tv_workcity);
        homeCityText = (TextView) rootView.findViewById(R.id.tv_homecity);
        loanDateText = (TextView) rootView.findViewById(R.id.tv_loandate);
        identityText = (TextView) rootView.findViewById(R.id.tv_identity);
        sexText = (TextView) rootView.findViewById(R.id.tv_sex);
        // Order matters here. The views are prefilled before the watchers are attached, so the
        // prefill does not run through the watchers, and updateNextState reports the restored
        // state to the activity once.
        fillUserInfo();
        updateNextState();
        bindTextWatchers();
    }

    @Override
    protected void initData() {

    }

    private void fillUserInfo() {
        workCityText.setText(StringUtils.isEmpty(localLoan.getUserWorkCity()) ? "" : localLoan.getUserWorkCity());
        homeCityText.setText(StringUtils.isEmpty(localLoan.getUserHomeCity()) ? "" : localLoan.getUserHomeCity());
        // 身份值与选项下标不一定相同，按值查找对应的选项
        int identityIndex = Arrays.asList(identityValues).indexOf(localLoan.getUserIdentity());
        identityText.setText(identityIndex < 0 ? "" : identityOptions[identityIndex]);
        // The sex value doubles as an index because sexValues are "0" and "1" in option order.
        sexText.setText(StringUtils.isEmpty(localLoan.getUserSex()) ? "" : sexOptions[Integer.parseInt(localLoan.getUserSex())]);
        nameEdit.setText(StringUtils.isEmpty(localLoan.getUserName()) ? "" : localLoan.getUserName());
        ageEdit.setText(StringUtils.isEmpty(localLoan.getUserAge()) ? "" : localLoan.getUserAge());
        loanMoneyEdit.setText(StringUtils.isEmpty(localLoan.getUserLoanMoney()) ? "" : localLoan.getUserLoanMoney());
        identityNumEdit.setText(StringUtils.isEmpty(localLoan.getUserIdentifyNum()) ? "" : localLoan.getUserIdentifyNum());

        // Finds the position of the stored period among the values; for example, "6" stops the
        // loop at index 2 and shows "6个月".
        int index = 0;
        for (String value : loanDateValues) {
            if (value.equals(localLoan.getUserLoanDate())) {
                break;
            }
            index++;
        }
        loanDateText.setText(StringUtils.isEmpty(localLoan.getUserLoanDate()) ? "" : loanDateOptions[index]);
    }

    private void initPicker() {
        // One picker serves three rows. currentPickerTarget, set in onClick before show, decides
        // which field receives the selected index, and the period row is handled by the else
        // branch. Each selection stores the value from the matching values array, not the label,
        // then recomputes completeness.
        pickerView2 = new OptionsPickerView
                .Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        if (currentPickerTarget == sexLayout) {
                            sexText.setText(sexOptions[options1]);
                            localLoan.setUserSex(sexValues[options1]);
                        } else if (currentPickerTarget == identityLayout) {
                            identityText.setText(identityOptions[options1]);
                            // Stores the value, not the position: with the student option hidden,
                            // position 0 stores "1".
                            localLoan.setUserIdentity(identityValues[options1]);

                            localLoan.getUserIdentity();
                        } else {
                            loanDateText.setText(loanDateOptions[options1]);
                            localLoan.setUserLoanDate(loanDateValues[options1]);
                        }
                        updateNextState();
                    }
                }).setSubmitColor(appContext.getResources().getColor(R.color.theme_color))
                .setCancelColor(appContext.getResources().getColor(R.color.color_333333))
                .setTitleBgColor(appContext.getResources().getColor(R.color.color_f2f2f7))
                .setContentTextSize(17)
                .build();
    }


    private EditText nameEdit, ageEdit, loanMoneyEdit, identityNumEdit;

    // 当前选择器对应的布局
    private View currentPickerTarget, sexLayout, identityLayout, loanDateLayout;

    // 当前选择器对应的文本框
    private TextView workCityText, homeCityText, loanDateText, identityText, sexText, cityTarget;

    /**
     * Reports type 1 (next complete) only when all eight fields are non-empty, and type 0
     * otherwise; the ID number is not among them. Each call also re-registers this fragment as
     * LoanActivity's pending fragment.
     */
    private void updateNextState() {
        if (!StringUtils.isEmpty(localLoan.getUserName())
                && !StringUtils.isEmpty(localLoan.getUserAge())
                && !StringUtils.isEmpty(localLoan.getUserSex())
                && !StringUtils.isEmpty(localLoan.getUserIdentity())
                && !StringUtils.isEmpty(localLoan.getUserLoanMoney())
                && !StringUtils.isEmpty(localLoan.getUserLoanDate())
                && !StringUtils.isEmpty(localLoan.getUserWorkCity())
                && !StringUtils.isEmpty(localLoan.getUserHomeCity())) {
            loanActivity.setPendingFragment(1, this);
        } else {
            loanActivity.setPendingFragment(0, this);
        }
    }

    //添加文字监听
    private void bindTextWatchers() {
        // Each watcher copies the full text into the bean after every edit and recomputes
        // completeness, so the bean follows what is typed.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                localLoan.setUserName(s.toString());
                updateNextState();
            }
        });
        ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                localLoan.setUserAge(s.toString());
                updateNextState();
            }
        });
        loanMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                localLoan.setUserLoanMoney(s.toString());
                updateNextState();
            }
        });
        identityNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                localLoan.setUserIdentifyNum(s.toString());
                updateNextState();
            }
        });
    }


    @Override
    public boolean shouldLoadData() {
        // Checks run in order and stop at the first failure, with a toast naming the problem. The
        // name needs at least two characters and must pass the Chinese check after trimming. The
        // age must lie between 18 and 60 inclusive.
        if (localLoan.getUserName().length() <= 1) {
            ToastUtils.showToast(activity, "请输入正确的姓名");
            return false;
        } else if (!StringUtils.isChinese(localLoan.getUserName().trim())) {
            ToastUtils.showToast(activity, "姓名必须为中文");
            return false;
        } else if (Double.parseDouble(localLoan.getUserAge()) < 18 || Double.parseDouble(localLoan.getUserAge()) > 60) {
            ToastUtils.showToast(activity, "年龄必须在 18-60 之间");
            return false;
        } else if (Double.parseDouble(localLoan.getUserLoanMoney()) < 5000 && !(Integer.parseInt(localLoan.getUserIdentity()) == 0)) {
            ToastUtils.showToast(activity, "贷款金额必须大于5000");
            return false;
        } else if (Double.parseDouble(localLoan.getUserLoanMoney()) < 1000 && Integer.parseInt(localLoan.getUserIdentity()) == 0) {
            ToastUtils.showToast(activity, "贷款金额必须大于1000");
            return false;
        }

        return true;
    }

    @Override
    public Map getParams() {
        // The same map is cleared, refilled and returned on each call, and LoanActivity copies it
        // into its request with putAll. "type" carries the identity value, which LoanActivity also
        // uses as a step code.
        paramMap.clear();
        paramMap.put("type", localLoan.getUserIdentity());
        paramMap.put("name", localLoan.getUserName().trim());
        paramMap.put("loanAmount", localLoan.getUserLoanMoney());
        paramMap.put("age", localLoan.getUserAge());
        paramMap.put("sex", localLoan.getUserSex());
        paramMap.put("loanPeriod", localLoan.getUserLoanDate());
        paramMap.put("currentCity", localLoan.getUserWorkCity());
        paramMap.put("familyRegisterCity", localLoan.getUserHomeCity());
        paramMap.put("idNo", localLoan.getUserIdentifyNum());
        return paramMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any result carrying data is treated as a city pick.
        // cityTarget, set by the last row tapped, decides which label is updated and whether the
        // work or home city is stored. Any target other than the work label counts as home.
        if (data != null) {
            String city = data.getExtras().getString("city");
            cityTarget.setText(city);
            if (cityTarget == workCityText) {
                localLoan.setUserWorkCity(city);
            } else {
                localLoan.setUserHomeCity(city);
            }
            updateNextState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before a picker or the city screen opens.
        KeyboardUtils.hideKeyboard(workCityText);
        switch (v.getId()) {
            case R.id.ll_sex: {
                // Picker rows also set cityTarget, but only onActivityResult reads it, and that
                // result only follows a tap on a city row, which sets it again.
                currentPickerTarget = sexLayout;
                cityTarget = sexText;
                pickerView2.setPicker(Arrays.asList(sexOptions));
                pickerView2.show();
                break;
            }
            case R.id.ll_identity: {
                currentPickerTarget = identityLayout;
                cityTarget = identityText;

                pickerView2.setPicker(Arrays.asList(identityOptions));
                pickerView2.show();
                break;
            }
            case R.id.ll_loandate: {
                currentPickerTarget = loanDateLayout;
                cityTarget = loanDateText;

                pickerView2.setPicker(Arrays.asList(loanDateOptions));
                pickerView2.show();
                break;
            }
            case R.id.ll_workcity: {
                cityTarget = workCityText;
                // Both city rows open the same chooser with request code 991, and the chosen name
                // comes back under the "city" extra.
                startActivityForResult(new Intent(activity, ChooseCityActivity.class), 991);
                break;
            }
            case R.id.ll_homecity: {
                cityTarget = homeCityText;
                startActivityForResult(new Intent(activity, ChooseCityActivity.class), 991);
                break;
            }
        }
    }
}
