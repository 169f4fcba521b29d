/*
 * Base for the loan form fragments. On the first onCreateView it takes the shared
 * UserLocalLoanBean, builds the picker option arrays, inflates the layout and runs the subclass
 * hooks, then reuses that root view on later calls. The option arrays are filled only for the four
 * form fragment types checked in initOptions; for any other subclass they, optionMap and
 * qianGroups stay null. A host LoanActivity is passed in through setLoanActivity, and the response
 * and click handlers are empty defaults for subclasses to override.
 */
package com.calvivio.cainiaodaikuan.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.OptionsPickerView;
import com.project.netmodule.callback.NetCallback;
import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.net.ApiRequester;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.BusinessLoanFragment;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.FreeLoanFragment;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.StudentInfoFragment;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.WorkerInfoFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseLoanFragment extends Fragment
        implements View.OnClickListener, NetCallback {
    public Activity activity;
    public Context appContext;
    protected ApiRequester requestHelper;
    protected OptionsPickerView pickerView;
    protected ArrayList qianGroups;
    protected ViewGroup rootView;
    protected LoanActivity loanActivity;
    protected String[] yearLabels;
    protected String[] yearOptions;
    protected String[] repayMethodOptions;
    protected String[] houseOptions;
    protected String[] creditCardOptions;
    protected String[] educationOptions;
    protected String[] wanOptions;
    protected String[] qianOptions;
    protected String[] digitOptions;
    protected String[] threeChoiceOptions;
    protected String[] fiveChoiceOptions;
    protected String[] zeroToThreeOptions;
    protected String[] oneToFourOptions;
    protected String[] socialSecurityOptions;
    protected String[] providentFundOptions;
    protected String[] workDurationOptions;
    protected String[] zeroOrThreeValues;
    protected String[] zeroOrThreeIndexes;
    protected String[] incomeOptions;
    protected String[] yesNoOptions;
    protected String[] workYearOptions;
    protected String[] zeroToFiveOptions;
    protected String[] zeroToSixOptions;
    protected String[] zeroOrOneOptions;
    protected String[] zeroToFourOptions;
    protected String[] zeroToThreeIndexes;
    protected String[] zeroToFourIndexes;
    protected String[] degreeOptions;
    protected String[] gradeOptions;
    protected UserLocalLoanBean localLoan;
    protected HashMap optionMap;

    protected abstract int getLayoutId();

    protected abstract void initView();

    // Builds the picker option lists, only for the loan form fragments
    protected void initOptions() {
        // The check is by concrete type, so a new form fragment must be added to this list or
        // every option array it reads will be null.
        if (this instanceof WorkerInfoFragment
                || this instanceof FreeLoanFragment
                || this instanceof BusinessLoanFragment
                || this instanceof StudentInfoFragment) {
            optionMap = new HashMap();
            threeChoiceOptions = new String[]{"0", "1", "2"};
            wanOptions = new String[]{"0万", "1万", "2万", "3万", "4万", "5万", "6万", "7万", "8万", "9万"};
            qianOptions = new String[]{"0千", "1千", "2千", "3千", "4千", "5千", "6千", "7千", "8千", "9千"};
            digitOptions = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
            fiveChoiceOptions = new String[]{"0", "1", "2", "3", "4"};
            zeroToThreeOptions = new String[]{"0", "1", "2", "3"};
            oneToFourOptions = new String[]{"1", "2", "3", "4"};
            socialSecurityOptions = new String[]{"否,无本地社保", "是,有本地社保"};
            providentFundOptions = new String[]{"否,无本地公积金", "是,有本地公积金"};
            workDurationOptions = new String[]{"不足3个月", "3-5个月", "6-11个月", "1年", "1-2年", "2-3年", "3年以上"};
            zeroOrThreeValues = new String[]{"0", "3"};
            zeroOrThreeIndexes = new String[]{"0", "3"};
            zeroToSixOptions = new String[]{"0", "1", "2", "3", "4", "5", "6"};
            incomeOptions = new String[]{"30万以下", "30万", "30-50万", "50-70万", "70-100万", "100万以上"};
            yesNoOptions = new String[]{"有", "无"};
            workYearOptions = new String[]{"1年以下", "1年", "1-2年", "2-3年", "3年以上"};
            zeroToFiveOptions = new String[]{"0", "1", "2", "3", "4", "5"};
            zeroOrOneOptions = new String[]{"0", "1"};
            zeroToFourOptions = new String[]{"0", "1", "2", "3", "4"};
            degreeOptions = new String[]{"统招全日制四年本科", "统招全日制五年本科", "统招全日制三年大专", "其他"};
            gradeOptions = new String[]{"大一", "大二", "大三", "大四", "大五"};
            zeroToThreeIndexes = new String[]{"0", "1", "2", "3"};
            zeroToFourIndexes = new String[]{"0", "1", "2", "3", "4"};
            // Adds one inner list per wanOptions entry, each holding the same ten qianOptions,
            // which gives ten inner lists of ten.
            qianGroups = new ArrayList();
            for (String s : wanOptions) {
                qianGroups.add(Arrays.asList(qianOptions));
            }
            repayMethodOptions = new String[]{"银行代发", "转账工资", "现金发放"};
            houseOptions = new String[]{"无", "有房", "有车", "有房有车", "其他"};
            creditCardOptions = new String[]{"无信用卡或贷款", "有信用卡或贷款,无逾期", "一年内逾期小于3次且小于90天", "一年内逾期超过3次或超过90天"};
            educationOptions = new String[]{"本科及以上", "大专", "中专", "高中及以下"};
            // With current year Y: i = 0 gives the label Y-10 followed by 年以前 and the value Y-10,
            // and i = 10 gives Y followed by 年 and the value Y. That makes eleven entries, oldest
            // first, with labels and values at the same indexes.
            yearOptions = new String[11];
            yearLabels = new String[11];
            // The last eleven years up to the current one
            for (int i = 0; i <= 10; i++) {
                if (i == 0) {
                    yearLabels[i] = (getCurrentYear() - 10 + i) + "年以前";
                } else {
                    yearLabels[i] = (getCurrentYear() - 10 + i) + "年";
                }
                yearOptions[i] = (getCurrentYear() - 10 + i) + "";
            }
        }
    }

    protected abstract void initListener();

    protected abstract void initData();

    /**
     * Subclasses override this and getParams; the defaults are true and null.
     */
    public boolean shouldLoadData() {
        return true;
    }

    public Map getParams() {
        return null;
    }

    /**
     * parseInt of String.valueOf gives back the same int Calendar returned, which is the year now
     * in the default time zone.
     */
    public int getCurrentYear() {
        return Integer.parseInt(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("Fragment", "create");
        super.onCreate(savedInstanceState);
        // getActivity is set here because a fragment is attached before onCreate. appContext is
        // that same activity, and the fragment passes itself as the NetCallback for its requests.
        activity = getActivity();
        appContext = activity;
        requestHelper = new ApiRequester(this, activity);
    }

    // The root view is inflated once and reused; it is detached from any previous parent before returning
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("Fragment", "onCreateView");
        if (rootView == null) {
            // The loan data comes from a shared instance and is read before initOptions, so the
            // subclass hooks below can fill views from both.
            localLoan = UserLocalLoanBean.getInstance();
            initOptions();
            // Inflated with no parent; the container attaches the view after it is returned.
            rootView = (ViewGroup) inflater.inflate(getLayoutId(), null);
            // Unlike BaseFragment, initView runs before initListener here, so listeners can be set
            // on views that initView looked up.
            initView();
            initListener();
            initData();
        }
        // A view can have only one parent. On a later onCreateView the kept root view may still
        // sit in the old container, and adding it again would throw, so it is removed first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Until this is called, loanActivity stays null.
     */
    public void setLoanActivity(LoanActivity loanActivity) {
        this.loanActivity = loanActivity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccess(String actionName, JSONObject responseJson) {

    }

    @Override
    public void onFailure(String action, JSONObject responseJson, String responseString) {
    }

    @Override
    public void onClick(View v) {

    }
}
