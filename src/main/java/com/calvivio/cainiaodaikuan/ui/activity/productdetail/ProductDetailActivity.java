/*
 * Shows one loan product's detail screen with a product tab, a comments tab, an amount and term
 * picker with an estimated repayment, and an apply button. Product data comes either from the
 * "bannerJson" extra, parsed in initListener, or from a request by product id in initData; either
 * way initExtra copies it into the header views and builds the picker option lists. initListener
 * must build the header before initExtra runs, because initExtra writes into the header's views.
 * Comments fetched by initData are kept in a list and only shown when the comments tab is tapped.
 * Apply checks for a login token, logs an event, then opens a web page or LoanActivity, passing
 * the chosen amount and term.
 */
package com.calvivio.cainiaodaikuan.ui.activity.productdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.example.hc.rating.Star;
import com.google.android.flexbox.FlexboxLayout;
import com.umeng.analytics.MobclickAgent;
import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.CommentAdapter;
import com.calvivio.cainiaodaikuan.bean.CommentBean;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.RecommentActivity;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewHuanQiuActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.glide.RoundedBitmapTransformation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import widget.dialog.LoadingDialog;

public class ProductDetailActivity extends BaseActivity {
	private TextView tvLoanNum;
	private TextView tvLoanTime;
	private TextView tvProduct;
	private TextView tvReplyNum;
	private TextView tvProductTop;
	private TextView tvCommentTop;
	private View lineProduct;
	private View lineComment;
	private TextView tvRangeTitle;
	private TextView tvTimesTitle;
	private TextView tvPercentTitle;
	private TextView tvPercent;
	private TextView tvDescription;
	private TextView tvCondition;
	private TextView tvComment;
	/**
	 * Chosen loan amount and term as text. initExtra sets both to "0", the picker overwrites them,
	 * calculatePayPerMonth parses them as integers, and openWebPage forwards them.
	 */
	private String loanLimit;
	private String loanTerm;
	private String productId;
	private String productName;
	private TextView tvGetMoneyArea;
	private TextView tvPayCycle;
	private com.bigkoo.pickerview.OptionsPickerView pickerView;
	private List<String> loanLimitOptions;
	private List<String> loanTermOptions;
	/**
	 * Tells the single shared picker's callback which list the chosen index belongs to. It is set
	 * just before each show().
	 */
	private boolean selectingTerm;
	double payment;
	private TextView tvPayPerMonth;
	private ImageView imgProduct;
	private FlexboxLayout flexLayout;
	private Star star;
	private CommentAdapter adapter;
	private ArrayList<CommentBean> comments;
	private LoadingDialog loadingDialog;
	private RequestManager requestManager;
	private TextView tvNoComment;
	private View loadMoreView;
	private TextView tvEmpty;
	private View emptyView;
	private ProductDetailHelper helper;
	/**
	 * Product JSON. It stays null until the banner extra is parsed or the product request
	 * succeeds, so the apply button checks it first.
	 */
	private JSONObject pdata;
	private String jsCode;
	private String eventName;
	/**
	 * When non-empty, product data is taken from this extra and no product request is sent.
	 */
	private String bannerJson;
	private View commentBottomView;
	private View rlLeft;
	private View rlRight;
	private DecimalFormat decimalFormat;

	/**
	 * Turns the click source into the name used for the apply event: the three known sources map
	 * to their "立即申请" names and any other value becomes "". A missing or empty extra leaves
	 * eventName at its previous value, which starts as null.
	 */
	private void resolveEventName(Bundle bundle) {
		String string = bundle.getString("eventName");

		if (!StringUtils.isEmpty(string)) {
			eventName = string;
			if ("产品点击".equals(string)) {
				eventName = "产品立即申请";
			} else if ("弹窗点击".equals(string)) {
				eventName = "弹窗立即申请";
			} else if ("banner点击".equals(string)) {
				eventName = "banner立即申请";
			} else if ("推送产品点击".equals(string)) {
				eventName = "";
			} else {
				eventName = "";
			}
		}


	}


	/**
	 * Estimates repayment as total = amount × rate% × term + amount, then scales it by rateType.
	 * Example for rateType 1: amount 1000, rate 2, term 3 gives 1000 × 0.02 × 3 + 1000 = 1060, and
	 * 1060 / 3 = 353.33 per period.
	 */
	private void calculatePayPerMonth(int rateType) {

		switch (rateType) {
			case 0:
				// Both branches compute the same total. Past 30 days it becomes a 30-day share:
				// amount 1000, rate 0.05, term 60 gives 1030, then 1030 / 60 × 30 = 515.
				if (Integer.parseInt(loanTerm) <= 30) {
					//不足30天
					payment = Integer.parseInt(loanLimit) * (pdata.optDouble("rate") / 100) * Integer.parseInt(loanTerm) + Integer.parseInt(loanLimit);
				} else {
					//超过30天
					payment = Integer.parseInt(loanLimit) * (pdata.optDouble("rate") / 100) * Integer.parseInt(loanTerm) + Integer.parseInt(loanLimit);
					payment = payment / Integer.parseInt(loanTerm) * 30;
				}

				break;
			case 1:
				payment = Integer.parseInt(loanLimit) * (pdata.optDouble("rate") / 100) * Integer.parseInt(loanTerm) + Integer.parseInt(loanLimit);
				payment = payment / Integer.parseInt(loanTerm);
				break;
			default:
				payment = Integer.parseInt(loanLimit) * (pdata.optDouble("rate") / 100) * Integer.parseInt(loanTerm) + Integer.parseInt(loanLimit);
				// Default case, used for rateType 2 and above: the total is divided by the term
				// and then by 12.
				payment = payment / Integer.parseInt(loanTerm) / 12;
				break;
		}
		// A term of 0 makes the double division give Infinity or NaN rather than throw, so the
		// result is forced to 0 here.
		if (Integer.parseInt(loanTerm) == 0) {
			payment = 0;
		}

		// 0, whether from an unpicked term or an empty amount, is shown as "---" instead of
		// "0.00".
		if (payment == 0) {
			tvPayPerMonth.setText("---");
		} else {
			tvPayPerMonth.setText(String.format("%.2f", payment));
		}
	}

	/**
	 * Builds the list footer: a "no comments" text and a "more" row that opens RecommentActivity
	 * through onClick.
	 */
	private View createFooterView() {

		View view = View.inflate(activity, R.layout.item_recycler_btm, null);
		tvNoComment = (TextView) view.findViewById(R.id.tv_nocomment);
		loadMoreView = view.findViewById(R.id.ll_getmore);
		loadMoreView.setOnClickListener(this);
		return view;
	}

	/**
	 * Builds the list header holding the tab switch and every product field, and builds once the
	 * picker that both amount and term selection reuse.
	 */
	private View createHeaderView() {
		View headv = View.inflate(activity, R.layout.ac_productdetail_headv, null);
		imgProduct = (ImageView) headv.findViewById(R.id.img_product);
		star = (Star) headv.findViewById(R.id.star);
		star.setTouchable(false);
		rlLeft = headv.findViewById(R.id.rl_left);
		rlRight = headv.findViewById(R.id.rl_right);
		lineProduct = headv.findViewById(R.id.line_product);
		lineComment = headv.findViewById(R.id.line_comment);
		tvProductTop = (TextView) headv.findViewById(R.id.tv_product_top);
		tvCommentTop = (TextView) headv.findViewById(R.id.tv_comment_top);
		tvProductTop.setOnClickListener(this);
		tvCommentTop.setOnClickListener(this);
		tvProduct = (TextView) headv.findViewById(R.id.tv_product);
		tvReplyNum = (TextView) headv.findViewById(R.id.tv_replaynum);
		tvLoanNum = (TextView) headv.findViewById(R.id.tv_loannum);
		tvLoanTime = (TextView) headv.findViewById(R.id.tv_loantime);
		tvTimesTitle = (TextView) headv.findViewById(R.id.tv_times_title);
		tvPercent = (TextView) headv.findViewById(R.id.tv_persent);
		tvDescription = (TextView) headv.findViewById(R.id.tv_description);
		tvRangeTitle = (TextView) headv.findViewById(R.id.tv_range_title);
		tvPercentTitle = (TextView) headv.findViewById(R.id.tv_persent_title);
		tvCondition = (TextView) headv.findViewById(R.id.tv_condition);
		tvComment = (TextView) headv.findViewById(R.id.tv_comment);
		tvGetMoneyArea = (TextView) headv.findViewById(R.id.tv_get_money_area);

		tvPayCycle = (TextView) headv.findViewById(R.id.tv_pay_cycle);
		tvPayPerMonth = (TextView) headv.findViewById(R.id.tv_pay_per_month);
		flexLayout = (FlexboxLayout) headv.findViewById(R.id.flex_ll);
		headv.findViewById(R.id.rl_set_get_money_area).setOnClickListener(this);
		headv.findViewById(R.id.rl_set_pay_cycle).setOnClickListener(this);
		pickerView = new com.bigkoo.pickerview.OptionsPickerView.Builder(activity, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int pos1, int pos2, int pos3, View v) {

				if (selectingTerm) {
					loanTerm = loanTermOptions.get(pos1);
					tvPayCycle.setText(loanTerm);
				} else {
					loanLimit = loanLimitOptions.get(pos1);
					tvGetMoneyArea.setText(loanLimit);
				}
				// Runs after either choice, using the other value as last set. If the term is
				// still "0", the result shows "---".
				calculatePayPerMonth(pdata.optInt("rateType"));
			}
		})
				.setSubmitColor(context.getResources().getColor(R.color.theme_color))
				.setCancelColor(context.getResources().getColor(R.color.color_333333))
				.setTitleBgColor(context.getResources().getColor(R.color.color_f2f2f7))
				.setContentTextSize(17).build();
		return headv;
	}


	/**
	 * Every apply currently goes to openWebPage.
	 */
	private void applyProduct() {
		// 产品名目前不影响跳转方式
		pdata.optString("productName").hashCode();
		openWebPage();
	}


	/**
	 * Opens LoanActivity with "idenfity" set to 0, then closes this screen.
	 */
	private void openLoanActivity() {
		/*打开LoanActivity接口*/
		Bundle args = new Bundle();
		args.putInt("idenfity", 0);
		Intent intent = new Intent(activity, LoanActivity.class);
		intent.putExtras(args);
		activity.startActivity(intent);
		/*关闭此页面*/
		finish();
	}


	/**
	 * Logs an analytics event keyed by the product "key". The product named "环球黑卡" gets its own
	 * web screen and every other product gets WebviewActivity. The bundle carries the chosen
	 * amount and term, the product's "code" as jsCode and the banner JSON.
	 */
	private void openWebPage() {
		MobclickAgent.onEvent(activity, pdata.optString("key"));
		String url = pdata.optString("url");
		Intent intent;
		if ("环球黑卡".equals(pdata.optString("productName"))) {
			intent = new Intent(activity, WebviewHuanQiuActivity.class);
		} else {
			intent = new Intent(activity, WebviewActivity.class);

		}
		Bundle args = new Bundle();
		args.putString("loanLimit", loanLimit);
		args.putString("loanTerm", loanTerm);
		args.putString("id", pdata.optString("id"));
		args.putString("webUrl", url);
		args.putString("webTitle", pdata.optString("tittle"));
		args.putString("jsCode", jsCode);
		args.putString("bannerJson", bannerJson);

		intent.putExtras(args);
		activity.startActivity(intent);
		/*关闭此页面*/
		finish();
	}

	@Override
	public void onSuccess(String apiPath, JSONObject data) {
		if ("user/addEvent".equals(apiPath)) {
		} else if ("user/getLoanPlatformComments".equals(apiPath)) {
			JSONObject dataJson = data.optJSONObject("data");

			// The list replaces any earlier one and is only pushed to the adapter when the
			// comments tab is tapped.
			comments = gson.fromJson(dataJson.optJSONArray("records").toString(), new com.google.gson.reflect.TypeToken<ArrayList<CommentBean>>() {
			}.getType());
		} else {
			// A response without a "data" object shows the empty view with a server error message.
			pdata = data.optJSONObject("data");
			if (pdata == null) {
				emptyView.setVisibility(View.VISIBLE);
				tvEmpty.setText("加载失败,服务器异常!");
			} else {
				initExtra();
				// The helper is a shared singleton. It receives this screen, the data, the dialog
				// and the requester here, and onDestroy releases them.
				helper.init(this, pdata, loadingDialog, requestHelper);
				emptyView.setVisibility(View.INVISIBLE);
			}
		}
	}


	@Override
	public void onFailure(String apiPath, JSONObject data, String serverDesc) {
		if ("user/addEvent".equals(apiPath)) {

		} else if ("user/getLoanPlatformComments".equals(apiPath)) {

		} else {
			emptyView.setVisibility(View.VISIBLE);
			tvEmpty.setText("加载失败,请检查网络状态!");

		}
	}

	@Override
	protected void onDestroy() {
		// The shared helper lets go of this screen, its data and its dialog.
		helper.init(null, null, null, null);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_producedetailnew;
	}

	@Override
	protected void initParams() {
		// Reads the launch extras, which must be present because their getString calls are not
		// guarded. productName is also used to request comments and to open the full comment list.
		Bundle bundle = getIntent().getExtras();
		resolveEventName(bundle);
		productName = bundle.getString("productName");
		productId = bundle.getString("id");
		bannerJson = bundle.getString("bannerJson");
		adapter = new CommentAdapter(R.layout.item_recomment);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("加载中...");
		// Glide loads are bound to this context. initExtra uses this manager for the product icon.
		requestManager = Glide.with(context);
		helper = ProductDetailHelper.getInstance();
	}


	@Override
	protected void initView() {
	}

	@Override
	protected void initListener() {
		decimalFormat = new DecimalFormat("#.00");
		titleView.setText("贷款详情");
		emptyView = findViewById(R.id.empty_view);
		emptyView.setOnClickListener(this);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);

		RecyclerView comRV = (RecyclerView) findViewById(R.id.recylerv);
		comRV.setLayoutManager(new LinearLayoutManager(context));
		comRV.setAdapter(adapter);


		// The footer is added hidden and only the comments tab makes it visible.
		adapter.addFooterView(commentBottomView = createFooterView());
		commentBottomView.setVisibility(View.GONE);
		// Must come before the banner branch below, because initExtra fills the views that this
		// header creates.
		adapter.addHeaderView(createHeaderView());
		findViewById(R.id.tv_start).setOnClickListener(this);
		// With banner data the product is shown at once, and initData then skips the product
		// request.
		if (!StringUtils.isEmpty(bannerJson)) {
			try {
				pdata = new JSONObject(bannerJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initExtra();
			emptyView.setVisibility(View.INVISIBLE);

		}
	}

	@Override
	protected void initData() {
		if (StringUtils.isEmpty(bannerJson)) {
			requestHelper.request(ApiPaths.GET_LOAN_PLATFORM_BY_ID, productId);
		}
		// The comments request is sent on both paths, with the user token and the product name.
		requestHelper.requestComments("user/getLoanPlatformComments", UserManager.token, "1", "3", productName);
	}

	@Override
	protected void initExtra() {
		// Same rateType codes as calculatePayPerMonth: 0 is daily, 1 is monthly, anything else is
		// yearly. The label goes in tvPercent and the rate value in tvPercentTitle.
		if (pdata.optInt("rateType") == 0) {
			tvPercent.setText("日利率");
		} else if (pdata.optInt("rateType") == 1) {
			tvPercent.setText("月利率");
		} else {
			tvPercent.setText("年利率");
		}
		tvPercentTitle.setText(pdata.optString("rate") + "%");
		// Kept only to be forwarded to the web page as "jsCode".
		jsCode = pdata.optString("code");
		// Option lists are comma-separated, with newlines removed. Arrays.asList gives a
		// fixed-size list. An empty field gives no option (split would give one "" entry).
		String loanLimits = pdata.optString("loanScopeGrads").replace("\n", "");
		String loanTerms = pdata.optString("loanPeriodScopeGrads").replace("\n", "");

		String[] loanLimitArray = loanLimits.isEmpty() ? new String[0] : loanLimits.split(",");
		String[] loanTermArray = loanTerms.isEmpty() ? new String[0] : loanTerms.split(",");
		loanLimitOptions = Arrays.asList(loanLimitArray);
		loanTermOptions = Arrays.asList(loanTermArray);
		tvDescription.setText(pdata.optString("description"));
		tvProduct.setText(pdata.optString("tittle"));
		tvLoanNum.setText("放款人数 : " + pdata.optString("applyNum"));
		tvLoanTime.setText(pdata.optString("obtainTime") + "放款");
		tvRangeTitle.setText(pdata.optString("loanScope"));
		tvTimesTitle.setText(pdata.optString("loanPeriodScope"));
		tvCondition.setText(pdata.optString("applyCondition"));
		tvComment.setText(pdata.optString("explain"));
		tvReplyNum.setText("共" + pdata.optString("commentNum") + "条");
		// Selection starts at "0". tvPayPerMonth is not recalculated here, so it keeps its layout
		// text until the first pick.
		loanLimit = "0";
		loanTerm = "0";
		// starPoints is in tenths of a star, so 45 becomes a mark of 4.5.
		star.setMark(pdata.optInt("starPoints") / 10.0f);
		requestManager.load(pdata.optString("icon")).placeholder(R.mipmap.empty_img).transform(new RoundedBitmapTransformation(context, 5)).into(imgProduct);


		// Each label becomes one inflated chip appended to the flex layout. Unlike the option
		// lists there is no empty check, so an empty field still adds one chip with empty text.
		String[] lables = pdata.optString("labels").replace("\n", "").split(",");
		for (String l : lables) {
			View lablev = View.inflate(activity, R.layout.item_recommend_productdetail, null);
			TextView t = (TextView) lablev.findViewById(R.id.tv_labes);
			t.setText(l);
			flexLayout.addView(lablev);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_product_top:
				commentBottomView.setVisibility(View.GONE);
				rlLeft.setVisibility(View.VISIBLE);
				rlRight.setVisibility(View.GONE);
				// The product tab clears the adapter's rows so that only the header and its
				// product section remain.
				adapter.setNewData(null);
				tvProductTop.setTextColor(activity.getResources().getColor(R.color.theme_color));
				tvCommentTop.setTextColor(activity.getResources().getColor(R.color.color_333333));
				lineProduct.setBackgroundResource(R.color.theme_color);
				lineComment.setBackgroundResource(R.color.color_dddddd);
				break;
			case R.id.tv_comment_top:
				commentBottomView.setVisibility(View.VISIBLE);
				rlLeft.setVisibility(View.GONE);
				rlRight.setVisibility(View.VISIBLE);
				// Comments appear only if the comments response has already arrived. Otherwise the
				// "no comments" text replaces the "more" row.
				if (comments != null && comments.size() > 0) {
					tvNoComment.setVisibility(View.GONE);
					loadMoreView.setVisibility(View.VISIBLE);
					adapter.setNewData(comments);
				} else {
					tvNoComment.setVisibility(View.VISIBLE);
					loadMoreView.setVisibility(View.GONE);
				}

				tvProductTop.setTextColor(activity.getResources().getColor(R.color.color_333333));
				tvCommentTop.setTextColor(activity.getResources().getColor(R.color.theme_color));
				lineProduct.setBackgroundResource(R.color.color_dddddd);
				lineComment.setBackgroundResource(R.color.theme_color);
				break;
			case R.id.tv_start:
				// Does nothing until product data exists. Without a token it opens login. With an
				// empty url it opens LoanActivity and keeps this screen open. Otherwise it logs
				// the click and applies.
				if (pdata != null) {
					if (StringUtils.isEmpty(UserManager.token)) {
						startActivity(new Intent(activity, LoginNewActivity.class));
						ToastUtils.showToast(activity, "请先登录!");
					} else {
						if (StringUtils.isEmpty(pdata.optString("url"))) {
							startActivity(new Intent(activity, LoanActivity.class));
						} else {
							// The event name falls back to "tittle" when "productName" is empty.
							String pName = pdata.optString("productName");
							if (StringUtils.isEmpty(pName)) {
								pName = pdata.optString("tittle");
							}
							requestHelper.addEvent("user/addEvent", "点击", "产品申请点击", pName + "", eventName, pdata.optString("key"));
							if (!StringUtils.isEmpty(pdata.optString("url"))) {
								applyProduct();
							} else {
								openLoanActivity();
							}
						}

					}

				}
				break;
			case R.id.rl_set_get_money_area:
				// The lists are null until initExtra runs, so the picker cannot open before data
				// arrives. An empty list is still shown.
				if (loanLimitOptions != null) {
					selectingTerm = false;
					pickerView.setPicker(loanLimitOptions);
					pickerView.show();
				}
				break;
			case R.id.rl_set_pay_cycle:
				if (loanTermOptions != null) {
					selectingTerm = true;
					pickerView.setPicker(loanTermOptions);
					pickerView.show();
				}
				break;
			// Back button of the title bar closes the screen.
			case R.id.img_public_left:
				finish();
				break;
			case R.id.ll_getmore:
				// Opens the full comment list for the same product name.
				Intent intent = new Intent(activity, RecommentActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("productName", productName);
				intent.putExtras(bundle1);
				startActivity(intent);
				break;
		}
	}
}
