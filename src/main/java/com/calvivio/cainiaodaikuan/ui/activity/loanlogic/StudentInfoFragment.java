/*
 * Collects a student's loan-application details into the shared localLoan object and tells
 * loanActivity whether every required value is filled. initListener wires everything in a fixed
 * order: it builds the one options picker, finds the views, copies saved localLoan values into
 * them, computes the first submit state, and only then attaches text watchers. After that, each
 * edit is written straight into localLoan and re-checks completeness. The schooling and grade rows
 * open the shared picker, and the choice also lands in localLoan. getParams later copies localLoan
 * into the request map.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView.Builder;
import com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener;
import com.utils.module.StringUtils;
import com.utils.module.toast.KeyboardUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.base.BaseLoanFragment;

import java.util.Arrays;
import java.util.Map;

// 学生信息认证界面
public class StudentInfoFragment extends BaseLoanFragment {
    /**
     * Display-only fields whose text is set from the picker or from saved data, never typed
     * directly.
     */
    private TextView schoolingView,gradeView;// 控件（学历、年级）
    /**
     * Records which of schoolingView or gradeView opened the shared picker. onOptionsSelect
     * compares against it by reference, and any other value, including null, is treated as grade.
     */
    private TextView currentPickerView;//标记当前点击的选择器（学历、年级）

    /**
     * Each input here and below is mirrored into one localLoan property by its own watcher in
     * bindTextWatchers.
     */
    private EditText schoolAddressInput, roomNumInput, identityAddressInput, qqInput;//控件（学校地址、寝室号、身份证地址、QQ）
    private EditText wechatInput, xxwAccountInput, xxwPswInput;//控件（微信号、学信网登录账号、学信网登录密码）
    private EditText fatherNameInput, fatherPhoneInput, motherNameInput, motherPhoneInput;//控件（父亲姓名、父亲电话、母亲姓名、母亲电话）
    private EditText classmateANameInput, classmateAPhoneInput, classmateBNameInput, classmateBPhoneInput;//控件（同学A姓名、同学A电话、同学B姓名、同学B电话）
    private EditText bankNumInput;//控件（银行卡号）

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loan_logic_student;
    }

    @Override
    protected void initView() {
    }

    /**
     * Uses "" whenever StringUtils.isEmpty reports the stored value empty. Must run before
     * bindTextWatchers, or every setText here would fire a watcher, write the same value back and
     * refresh the submit state again.
     */
    private void showSavedData() {
        //回显数据
        schoolAddressInput.setText(StringUtils.isEmpty(localLoan.getSchoolAddress()) ? "" : localLoan.getSchoolAddress());
        roomNumInput.setText(StringUtils.isEmpty(localLoan.getRoomNum()) ? "" : localLoan.getRoomNum());
        identityAddressInput.setText(StringUtils.isEmpty(localLoan.getIdentitycardAddress()) ? "" : localLoan.getIdentitycardAddress());
        qqInput.setText(StringUtils.isEmpty(localLoan.getQqNum()) ? "" : localLoan.getQqNum());
        wechatInput.setText(StringUtils.isEmpty(localLoan.getWechatNum()) ? "" : localLoan.getWechatNum());
        xxwAccountInput.setText(StringUtils.isEmpty(localLoan.getXxwAccount()) ? "" : localLoan.getXxwAccount());
        xxwPswInput.setText(StringUtils.isEmpty(localLoan.getXxwPsw()) ? "" : localLoan.getXxwPsw());
        fatherNameInput.setText(StringUtils.isEmpty(localLoan.getFatherName()) ? "" : localLoan.getFatherName());
        fatherPhoneInput.setText(StringUtils.isEmpty(localLoan.getFatherPhone()) ? "" : localLoan.getFatherPhone());
        motherNameInput.setText(StringUtils.isEmpty(localLoan.getMontherName()) ? "" : localLoan.getMontherName());
        motherPhoneInput.setText(StringUtils.isEmpty(localLoan.getMontherPhone()) ? "" : localLoan.getMontherPhone());
        classmateANameInput.setText(StringUtils.isEmpty(localLoan.getClassmateAName())?"":localLoan.getClassmateAName());
        classmateAPhoneInput.setText(StringUtils.isEmpty(localLoan.getClassmateAPhone())?"":localLoan.getClassmateAPhone());
        classmateBNameInput.setText(StringUtils.isEmpty(localLoan.getClassmateBName())?"":localLoan.getClassmateBName());
        classmateBPhoneInput.setText(StringUtils.isEmpty(localLoan.getClassmateBPhone())?"":localLoan.getClassmateBPhone());
        bankNumInput.setText(StringUtils.isEmpty(localLoan.getBankNum())?"":localLoan.getBankNum());
        // Schooling is stored as an index string, not a label. A stored "2" is parsed to 2 and
        // shows degreeOptions[2], so a non-empty value must parse as an int within the bounds of
        // degreeOptions.
        schoolingView.setText(StringUtils.isEmpty(localLoan.getSchooling())?"":degreeOptions[Integer.parseInt(localLoan.getSchooling())]);
        // Same rule for grade: a non-empty stored value must parse to a valid index into
        // gradeOptions.
        gradeView.setText(StringUtils.isEmpty(localLoan.getGrade())?"":gradeOptions[Integer.parseInt(localLoan.getGrade())]);
    }
    /**
    *@description:初始化学历、年级选择框
    *@param: []
    *@returns: void
    */
    private void initPicker() {
        // One picker serves both schooling and grade. It is built once here, and onClick refills
        // its list before each show.
        pickerView = new Builder(activity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the row picked in the one-column list. Choosing the third schooling
                // row, for example, shows degreeOptions[2] and stores zeroToThreeIndexes[2].
                if (currentPickerView == schoolingView) {
                    schoolingView.setText(degreeOptions[options1]);
                    // Stores the entry of zeroToThreeIndexes at the picked position rather than
                    // the label. showSavedData parses this value back into an index into
                    // degreeOptions, so the two arrays must stay aligned.
                    localLoan.setSchooling(zeroToThreeIndexes[options1]);
                } else {
                    gradeView.setText(gradeOptions[options1]);
                    // Same pattern for grade: zeroToFourIndexes[options1] must parse back to the
                    // matching position in gradeOptions.
                    localLoan.setGrade(zeroToFourIndexes[options1]);
                }
                // A picker choice does not pass through any TextWatcher, so the submit state is
                // refreshed here explicitly.
                refreshSubmitState();
            }
        })
                .setSubmitColor(appContext.getResources().getColor(R.color.theme_color))
                .setCancelColor(appContext.getResources().getColor(R.color.color_333333))
                .setTitleBgColor(appContext.getResources().getColor(R.color.color_f2f2f7))
                .setContentTextSize(17)
                .build();
    }
    /**
    *@description: 刷新提交按钮状态
    *@param: []
    *@returns: void
    */
    private void refreshSubmitState() {
        // Only checks that all eighteen localLoan values are non-empty, not their format. For
        // example, if every value is filled and the bank number is then erased, the pending state
        // drops back to 0.
        if (!StringUtils.isEmpty(localLoan.getSchoolAddress())
                && !StringUtils.isEmpty(localLoan.getRoomNum())
                && !StringUtils.isEmpty(localLoan.getIdentitycardAddress())
                && !StringUtils.isEmpty(localLoan.getSchooling())
                && !StringUtils.isEmpty(localLoan.getGrade())
                && !StringUtils.isEmpty(localLoan.getQqNum())
                && !StringUtils.isEmpty(localLoan.getWechatNum())
                && !StringUtils.isEmpty(localLoan.getXxwAccount())
                && !StringUtils.isEmpty(localLoan.getXxwPsw())
                && !StringUtils.isEmpty(localLoan.getFatherName())
                && !StringUtils.isEmpty(localLoan.getFatherPhone())
                && !StringUtils.isEmpty(localLoan.getMontherName())
                && !StringUtils.isEmpty(localLoan.getMontherPhone())
                && !StringUtils.isEmpty(localLoan.getClassmateAName())
                && !StringUtils.isEmpty(localLoan.getClassmateAPhone())
                && !StringUtils.isEmpty(localLoan.getClassmateBName())
                && !StringUtils.isEmpty(localLoan.getClassmateBPhone())
                && !StringUtils.isEmpty(localLoan.getBankNum())) {
            //设置提交按钮状态为可用状态
            loanActivity.setPendingFragment(1, this);
        } else {
            //设置提交按钮状态为不可用状态
            loanActivity.setPendingFragment(0, this);
        }
    }
    /**
    *@description:绑定文本改变监听器
    *@param: []
    *@returns: void
    */
    private void bindTextWatchers(){
        // 学校地址
        schoolAddressInput.addTextChangedListener(new TextWatcher() {
            // Every edit writes the field's full current text into localLoan and re-checks
            // completeness. Each watcher below repeats this pattern with its own setter, so
            // clearing a field immediately disables submission.
            public void afterTextChanged(Editable s) {
                localLoan.setSchoolAddress(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 寝室号
        roomNumInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setRoomNum(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 身份证地址
        identityAddressInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setIdentitycardAddress(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // QQ
        qqInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setQqNum(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 微信号
        wechatInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setWechatNum(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 学信网账号
        xxwAccountInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setXxwAccount(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 学信网密码
        xxwPswInput.addTextChangedListener(new TextWatcher() {
            // The text is kept as typed in localLoan, and getParams sends it under chsiPswd.
            public void afterTextChanged(Editable s) {
                localLoan.setXxwPsw(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 父亲姓名
        fatherNameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setFatherName(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 父亲电话
        fatherPhoneInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setFatherPhone(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 母亲姓名
        motherNameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setMontherName(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 母亲电话
        motherPhoneInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setMontherPhone(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 同学A姓名
        classmateANameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setClassmateAName(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 同学A电话
        classmateAPhoneInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setClassmateAPhone(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 同学B姓名
        classmateBNameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setClassmateBName(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 同学B电话
        classmateBPhoneInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                localLoan.setClassmateBPhone(s.toString());
                refreshSubmitState();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        //银行卡号
        bankNumInput.addTextChangedListener(new TextWatcher() {
            // Any non-empty text counts as filled here; length and digits are not checked.
            public void afterTextChanged(Editable s) {
                localLoan.setBankNum(s.toString());
                refreshSubmitState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }
    /**
     * Order matters. initPicker runs first so pickerView exists before any click, and the views
     * are found before showSavedData fills them. refreshSubmitState then reflects the saved data,
     * and watchers are bound last so restoring text does not fire them.
     */
    @Override
    protected void initListener() {
        //初始化选择器（学历、年级）
        initPicker();
        // Both the row container and its text view route to onClick, so a tap on either opens the
        // same picker.
        rootView.findViewById(R.id.ll_schooling).setOnClickListener(this);
        rootView.findViewById(R.id.ll_grade).setOnClickListener(this);
        schoolingView = (TextView) rootView.findViewById(R.id.tv_schooling);
        gradeView = (TextView) rootView.findViewById(R.id.tv_grade);
        schoolingView.setOnClickListener(this);
        gradeView.setOnClickListener(this);

        //初始化控件
        schoolAddressInput = (EditText) rootView.findViewById(R.id.et_school_address);
        roomNumInput = (EditText) rootView.findViewById(R.id.et_room_num);
        identityAddressInput = (EditText) rootView.findViewById(R.id.et_identitycard_address);
        qqInput = (EditText) rootView.findViewById(R.id.et_qq);
        wechatInput = (EditText) rootView.findViewById(R.id.et_wechat);
        xxwAccountInput = (EditText) rootView.findViewById(R.id.et_xxw_account);
        xxwPswInput = (EditText) rootView.findViewById(R.id.et_xxw_psw);
        fatherNameInput = (EditText) rootView.findViewById(R.id.et_father_name);
        fatherPhoneInput = (EditText) rootView.findViewById(R.id.et_father_phone);
        motherNameInput = (EditText) rootView.findViewById(R.id.et_monther_name);
        motherPhoneInput = (EditText) rootView.findViewById(R.id.et_monther_phnoe);
        classmateANameInput = (EditText) rootView.findViewById(R.id.et_classmate_a_name);
        classmateAPhoneInput = (EditText) rootView.findViewById(R.id.et_classmate_a_phone);
        classmateBNameInput = (EditText) rootView.findViewById(R.id.et_classmate_b_name);
        classmateBPhoneInput = (EditText) rootView.findViewById(R.id.et_classmate_b_phone);
        bankNumInput = (EditText) rootView.findViewById(R.id.et_back_num);
        //回显数据
        showSavedData();
        // 刷新提交按钮状态
        refreshSubmitState();
        // 绑定文本改变事件
        bindTextWatchers();
    }

    @Override
    protected void initData() {

    }

    @Override
    public Map getParams() {
        // Writes into the inherited optionMap and returns that same map, so each call overwrites
        // these keys with the current localLoan values.
        optionMap.put("qq", localLoan.getQqNum());
        optionMap.put("wechat", localLoan.getWechatNum());
        optionMap.put("chsiAccount", localLoan.getXxwAccount());
        optionMap.put("chsiPswd", localLoan.getXxwPsw());
        // educationalSystem and grade carry the stored index strings from zeroToThreeIndexes and
        // zeroToFourIndexes, not the labels shown on screen.
        optionMap.put("educationalSystem", localLoan.getSchooling());
        optionMap.put("grade", localLoan.getGrade());
        // Always sent as an empty string; no input on this screen supplies it.
        optionMap.put("mobileServicePwd", "");
        optionMap.put("identityCardAddress", localLoan.getIdentitycardAddress());
        optionMap.put("schoolAddress", localLoan.getSchoolAddress());
        optionMap.put("dormNo", localLoan.getRoomNum());
        optionMap.put("fatherName", localLoan.getFatherName());
        optionMap.put("fatherMobile", localLoan.getFatherPhone());
        optionMap.put("motherName", localLoan.getMontherName());
        optionMap.put("motherMobile", localLoan.getMontherPhone());
        optionMap.put("schoolmateAName", localLoan.getClassmateAName());
        optionMap.put("schoolmateAMobile", localLoan.getClassmateAPhone());
        optionMap.put("schoolmateBName", localLoan.getClassmateBName());
        optionMap.put("schoolmateBMobile", localLoan.getClassmateBPhone());
        optionMap.put("bankCardNo",localLoan.getBankNum());
        return optionMap;
    }
    /**
    *@description:处理用户交互事件
    *@param: [v]
    *@returns: void
    */
    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before any picker appears. schoolingView is only the view handed
        // to the helper, whichever row was tapped.
        KeyboardUtils.hideKeyboard(schoolingView);//隐藏软键盘
        switch (v.getId()) {
            case R.id.ll_schooling:
            case R.id.tv_schooling:
                // Must be set before the user confirms, because onOptionsSelect reads it to pick
                // the target field.
                currentPickerView = schoolingView;// 保存当前需要弹出的选择器
                // The list is replaced on every open because the picker is shared; otherwise it
                // would still show whichever list was loaded last.
                pickerView.setPicker(Arrays.asList(degreeOptions));//设置显示数据
                pickerView.show();//弹出对话框
                break;
            case R.id.ll_grade:
            case R.id.tv_grade:
                currentPickerView = gradeView;// 保存当前需要弹出的选择器

                // Loads the grade list; a confirmed row is then mapped through zeroToFourIndexes
                // in onOptionsSelect.
                pickerView.setPicker(Arrays.asList(gradeOptions));//设置显示数据
                pickerView.show();//弹出对话框
                break;
            // Any other clicked id does nothing beyond hiding the keyboard.
            default:break;
        }
    }
}
