/*
 * Walks the multi-page loan form in LoanActivity. Each test fills the basic page, goes on to the
 * page for the chosen identity, submits, and checks the order the stub server stored, read back
 * through user/getOrders. The static helpers open, fillBasic, city and next are shared with
 * CityPickerTest. Clicking a row opens a picker, and pick chooses rows in it. The tests cover the
 * validation toasts, the student confirmation dialog, and the leave dialog. They also cover form
 * state in UserLocalLoanBean, which is cleared after a successful submit and kept when the user
 * leaves.
 */
package com.calvivio.cainiaodaikuan.ui.loan;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.pick;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.fenrevio.citylist.hccitylist.ChooseCityActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanApplicationTest extends LoanTestBase {

    static LoanActivity open() {
        // Idling after setup lets startup work posted to the looper finish before the form is
        // used.
        LoanActivity activity = Robolectric.buildActivity(LoanActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Fills the basic page; identity is the row in the identity picker. */
    static void fillBasic(LoanActivity activity, int identity, String amount) {
        type(activity, R.id.et_username, "张三");
        type(activity, R.id.et_userage, "30");
        type(activity, R.id.et_loanmoney, amount);
        click(activity, R.id.ll_sex);
        pick(1);
        click(activity, R.id.ll_identity);
        pick(identity);
        click(activity, R.id.ll_loandate);
        pick(1);
        // Both city rows go through city(), so no picker activity is actually run.
        city(activity, R.id.ll_workcity, "杭州");
        city(activity, R.id.ll_homecity, "武汉");
    }

    /** A city row opens the city picker; its answer fills the row. */
    static void city(Activity activity, int row, String city) {
        // The click records a start-for-result request. The test checks that it targets
        // ChooseCityActivity, then answers it with RESULT_OK and a "city" extra, the same form the
        // picker returns.
        click(activity, row);
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ChooseCityActivity.class.getName(), request.getComponent().getClassName());
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("city", city));
        idle();
    }

    static void next(Activity activity) {
        click(activity, R.id.tv_nextStep);
    }

    JSONObject lastOrder() throws Exception {
        // Record 0 is taken to be the order just sent.
        return post("user/getOrders", "token", UserManager.token).getJSONArray("records").getJSONObject(0);
    }

    @Test
    public void officeWorkerAppliesAndTheFormIsClearedAfterSubmit() throws Exception {
        signUp("13900000001");
        LoanActivity activity = open();
        View nextView = activity.findViewById(R.id.tv_nextStep);
        // Identity row 0 without the student switches leads to the office-worker page, whose order
        // type is "1".
        fillBasic(activity, 0, "8000");
        // The next button is marked selected once every basic field is filled.
        assertTrue(nextView.isSelected());
        next(activity);

        click(activity, R.id.ll_monthincome);
        // The income picker has two columns: digits 9 and 5 show as "9万5千" and are sent as "95".
        pick(9, 5);
        click(activity, R.id.ll_salary_status);
        pick(2);
        click(activity, R.id.ll_companyage);
        pick(6);
        click(activity, R.id.ll_socialmoney);
        pick(1);
        click(activity, R.id.ll_localgjj);
        pick(0);
        click(activity, R.id.ll_asset);
        pick(1);
        click(activity, R.id.ll_credit);
        pick(1);
        click(activity, R.id.ll_education);
        pick(0);
        click(activity, R.id.ll_gradution);
        pick(10);
        // The button stays unselected until the company name, the last required field, is typed.
        assertFalse(nextView.isSelected());
        type(activity, R.id.et_usercompany, "某科技公司");
        assertEquals("9万5千", ((TextView) activity.findViewById(R.id.tv_monthincome)).getText().toString());
        next(activity);
        // The next-step button goes away once the submit succeeds, which is the signal that the
        // order is stored.
        TestServer.idleUntil(() -> nextView.getVisibility() == View.GONE);

        assertTrue(activity.findViewById(R.id.img_step3).isSelected());
        JSONObject order = lastOrder();
        assertEquals("1", order.getString("type"));
        assertEquals("张三", order.getString("name"));
        assertEquals("杭州", order.getString("currentCity"));
        assertEquals("3", order.getString("loanPeriod"));
        assertEquals("95", order.getString("monthlyIncome"));
        assertEquals("2", order.getString("wagePaymentForm"));
        assertEquals("6", order.getString("workingYears"));
        assertEquals("3", order.getString("nssf"));
        assertEquals("0", order.getString("cpf"));
        assertEquals("1", order.getString("asset"));
        assertEquals("某科技公司", order.getString("company"));
        // the next application starts empty, the second income digit included
        UserLocalLoanBean form = UserLocalLoanBean.getInstance();
        // The concatenation equals "" only if all three values are empty strings; a null would
        // turn into "null" and fail.
        assertEquals("", form.getFree_monthIncomeFirst() + form.getFree_monthIncomeSecond() + form.getUserName());
    }

    @Test
    public void basicPageChecksNameAgeAndTheAmountForTheIdentity() {
        LoanActivity activity = open();
        // Row 2 is the freelancer identity, whose minimum amount is 5000.
        fillBasic(activity, 2, "8000");
        String[][] refused = {
                {"张", "30", "8000", "请输入正确的姓名"},
                {"Tom", "30", "8000", "姓名必须为中文"},
                {"张三", "61", "8000", "年龄必须在 18-60 之间"},
                {"张三", "30", "4999", "贷款金额必须大于5000"}};
        // Each refused set must raise its own toast and leave the second page uninflated, so
        // tv_monthincome is still absent.
        for (String[] values : refused) {
            type(activity, R.id.et_username, values[0]);
            type(activity, R.id.et_userage, values[1]);
            type(activity, R.id.et_loanmoney, values[2]);
            next(activity);
            assertEquals(values[3], ShadowToast.getTextOfLatestToast());
            assertNull(activity.findViewById(R.id.tv_monthincome));
        }
        // 4999 is refused and 5000 is accepted.
        type(activity, R.id.et_loanmoney, "5000");
        next(activity);
        assertTrue(activity.findViewById(R.id.tv_monthincome).isShown());

        // with the student switches on, students may borrow from 1000
        AppConfig.mainSwitch = 1;
        AppConfig.studentLoanSwitch = 1;
        LoanActivity student = open();
        click(student, R.id.ll_identity);
        // With both switches on, row 0 leads to the student page (et_school_address) and a minimum
        // of 1000: 999 is refused and 1000 passes.
        pick(0);
        type(student, R.id.et_loanmoney, "999");
        next(student);
        assertEquals("贷款金额必须大于1000", ShadowToast.getTextOfLatestToast());
        type(student, R.id.et_loanmoney, "1000");
        next(student);
        assertTrue(student.findViewById(R.id.et_school_address).isShown());
    }

    @Test
    public void studentConfirmsBeforeTheApplicationIsSent() throws Exception {
        signUp("13900000002");
        AppConfig.mainSwitch = 1;
        AppConfig.studentLoanSwitch = 1;
        LoanActivity activity = open();
        fillBasic(activity, 0, "1000");
        next(activity);
        click(activity, R.id.ll_schooling);
        pick(2);
        click(activity, R.id.ll_grade);
        pick(4);
        int[] inputs = {R.id.et_school_address, R.id.et_room_num, R.id.et_identitycard_address, R.id.et_qq,
                R.id.et_wechat, R.id.et_xxw_account, R.id.et_xxw_psw, R.id.et_father_name, R.id.et_father_phone,
                R.id.et_monther_name, R.id.et_monther_phnoe, R.id.et_classmate_a_name, R.id.et_classmate_a_phone,
                R.id.et_classmate_b_name, R.id.et_classmate_b_phone, R.id.et_back_num};
        // Next stays unselected until the last of the 16 inputs is typed. Each input gets
        // "1380000000" plus its index, so the bank card at index 15 is "138000000015".
        for (int i = 0; i < inputs.length; i++) {
            assertFalse(activity.findViewById(R.id.tv_nextStep).isSelected());
            type(activity, inputs[i], "1380000000" + i);
        }
        next(activity);
        // cancelling only closes the question: the form stays to be sent
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        assertFalse(activity.isFinishing());
        // Pressing next again must reopen the confirmation, since cancelling sent nothing.
        next(activity);

        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_right);
        assertEquals("确认提交", ((TextView) confirm).getText().toString());
        confirm.performClick();
        TestServer.idleUntil(() -> activity.findViewById(R.id.tv_nextStep).getVisibility() == View.GONE);
        JSONObject order = lastOrder();
        // Student orders carry type "0".
        assertEquals("0", order.getString("type"));
        assertEquals("2", order.getString("educationalSystem"));
        assertEquals("4", order.getString("grade"));
        assertEquals("138000000015", order.getString("bankCardNo"));
    }

    @Test
    public void freelancerNeedsAnIncomeAndBusinessOwnerSendsTheBusinessRows() throws Exception {
        signUp("13900000003");
        LoanActivity activity = open();
        fillBasic(activity, 2, "20000");
        next(activity);
        int[] rows = {R.id.ll_salary_status, R.id.ll_asset, R.id.ll_credit, R.id.ll_education, R.id.ll_gradution};
        // For the freelancer, row 2 in each of these pickers is chosen; for asset it is stored as
        // "2".
        for (int row : rows) {
            click(activity, row);
            pick(2);
        }
        click(activity, R.id.ll_monthincome);
        // Income digits 0 and 0 are refused with a toast; 0 and 8 pass and are sent as "08".
        pick(0, 0);
        next(activity);
        assertEquals("月收入不能为0", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.ll_monthincome);
        pick(0, 8);
        next(activity);
        TestServer.idleUntil(() -> activity.findViewById(R.id.tv_nextStep).getVisibility() == View.GONE);
        assertEquals("08", lastOrder().getString("monthlyIncome"));
        assertEquals("2", lastOrder().getString("asset"));

        LoanActivity business = open();
        // Row 3 is the business owner, whose order type is "4" and which has its own business
        // rows.
        fillBasic(business, 3, "20000");
        next(business);
        int[] businessRows = {R.id.ll_compyyear, R.id.ll_rights, R.id.ll_yearsincome, R.id.ll_asset, R.id.ll_credit,
                R.id.ll_education};
        for (int row : businessRows) {
            click(business, row);
            pick(1);
        }
        // The graduation row is still empty, so next is not yet selected.
        assertFalse(business.findViewById(R.id.tv_nextStep).isSelected());
        click(business, R.id.ll_gradution);
        pick(1);
        next(business);
        TestServer.idleUntil(() -> business.findViewById(R.id.tv_nextStep).getVisibility() == View.GONE);
        JSONObject order = lastOrder();
        assertEquals("4", order.getString("type"));
        assertEquals("1", order.getString("businessLicense"));
        assertEquals("1", order.getString("plantingDuration"));
        assertEquals("1", order.getString("annualFlow"));
    }

    @Test
    public void leavingAsksFirstAndTheFormIsKeptForTheNextVisit() {
        LoanActivity activity = open();
        type(activity, R.id.et_username, "李四");
        // The title bar's back arrow opens a dialog instead of finishing.
        click(activity, R.id.img_public_left);
        assertFalse(activity.isFinishing());
        View leave = ShadowDialog.getLatestDialog().findViewById(R.id.tv_left);
        assertEquals("立即返回", ((TextView) leave).getText().toString());
        leave.performClick();
        assertTrue(activity.isFinishing());

        LoanActivity again = open();
        // The name typed before leaving shows up in a new activity, so unsent input outlives the
        // screen.
        assertEquals("李四", ((TextView) again.findViewById(R.id.et_username)).getText().toString());
    }
}
