/*
 * Runs the four-tab main screen: a ViewPager over the home, loan choice, social and personal
 * fragments, kept in step with a bottom bar of title and icon views whose selected state marks the
 * current tab. initParams creates the tab lists and registers three local broadcast receivers,
 * initListener builds the pages, tabs and overlay views, and initData sends the info and
 * system-message requests whose results return through onSuccess and onFailure. The receivers
 * drive a main banner overlay, a local-loan overlay and jumps to the loan tab with a restored
 * selection, and onDestroy unregisters them. Back must be pressed twice within two seconds to
 * finish.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.utils.module.DeviceUtils;
import com.utils.module.PreferenceUtils;
import com.utils.module.StringUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.helper.DeviceInfoHelper;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.ui.fragment.HomeFragment;
import com.calvivio.cainiaodaikuan.ui.fragment.LoanChooseFragment;
import com.calvivio.cainiaodaikuan.ui.fragment.PersonFragment;
import com.calvivio.cainiaodaikuan.ui.fragment.SocialFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private ViewPager viewPager;
	/**
	 * tabTitles and tabIcons are parallel lists indexed like fragments (0 home, 1 product, 2
	 * social, 3 mine), so the same index always picks a page, its title and its icon.
	 */
	private ArrayList<TextView> tabTitles;
	private ArrayList<ImageView> tabIcons;
	private ArrayList<Fragment> fragments;

	/**
	 * The currently highlighted tab pair; both are always assigned together, so a tab change
	 * clears this pair before highlighting the new one.
	 */
	private ImageView selectedIcon;
	private TextView selectedTitle;
	private LoanChooseFragment productFragment;

	/**
	 * True from the first back press until exitHandler resets it two seconds later.
	 */
	private boolean isExit;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initParams() {
		tabTitles = new ArrayList<TextView>();
		tabIcons = new ArrayList<ImageView>();
		// requestWindowFeature inside this call only takes effect before the content view is set,
		// so it has to stay in this early hook.
		setTranslucentStatusBar();

		// The receivers read productFragment, mainBannerImage and localLoanLayout, which are only
		// assigned later in initListener.
		registerChooseReceiver();
		registerMainBannerReceiver();
		registerLocalLoanReceiver();
	}

	@Override
	protected void initListener() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		homeFragment = new HomeFragment();
		productFragment = new LoanChooseFragment();
		mineFragment = new PersonFragment();
		socialFragment = new SocialFragment();
		fragments = new ArrayList<Fragment>();
		// The order of these adds sets the page indices that the tab lists, selectTab and onClick
		// all assume.
		fragments.add(homeFragment);
		fragments.add(productFragment);
		fragments.add(socialFragment);
		fragments.add(mineFragment);
		viewPager.setAdapter(new MainPagerAdapter(this.getSupportFragmentManager()));
		// Mirrors swipes into the tab bar so the highlight follows the page, not only taps.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only selectedIcon is tested because it is never set without selectedTitle.
				if (selectedIcon != null) {
					selectedTitle.setSelected(false);
					selectedIcon.setSelected(false);
				}

				selectedTitle = tabTitles.get(position);
				selectedIcon = tabIcons.get(position);
				viewPager.setCurrentItem(position);
				selectedTitle.setSelected(true);
				selectedIcon.setSelected(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		// With four pages, a limit of three or more keeps every page alive, so no fragment is torn
		// down when the user moves far away from it.
		viewPager.setOffscreenPageLimit(4);

		TextView tv_1 = (TextView) findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) findViewById(R.id.tv_2);
		TextView tv_3 = (TextView) findViewById(R.id.tv_3);
		TextView tv_social = (TextView) findViewById(R.id.tv_social);

		tabTitles.add(tv_1);
		tabTitles.add(tv_2);
		// tv_social goes in before tv_3 so index 2 is the social tab and index 3 the personal one,
		// as in fragments.
		tabTitles.add(tv_social);
		tabTitles.add(tv_3);

		// Tab 0 starts highlighted to match the ViewPager's initial item 0.
		tv_1.setSelected(true);
		selectedTitle = tv_1;

		ImageView imageView_1 = (ImageView) findViewById(R.id.img_1);
		ImageView imageView_2 = (ImageView) findViewById(R.id.img_2);
		ImageView imageView_3 = (ImageView) findViewById(R.id.img_3);
		ImageView imageView_social = (ImageView) findViewById(R.id.img_social);

		tabIcons.add(imageView_1);
		tabIcons.add(imageView_2);
		tabIcons.add(imageView_social);
		tabIcons.add(imageView_3);

		imageView_1.setSelected(true);
		selectedIcon = imageView_1;

		// The four tab rows go to onClick, which maps ll_0, ll_1, ll_social and ll_2 to pages 0,
		// 1, 2 and 3.
		findViewById(R.id.ll_0).setOnClickListener(this);
		findViewById(R.id.ll_1).setOnClickListener(this);
		findViewById(R.id.ll_2).setOnClickListener(this);
		findViewById(R.id.ll_social).setOnClickListener(this);

		DeviceInfoHelper.collectDeviceInfo(this);

		// onFailure skips clearing the user for this action, and onSuccess ignores its reply.
		requestHelper.request("user/addEvent");
		UserManager.getInstance().restoreUser(this);

		mainBannerImage = (ImageView) findViewById(R.id.img_main_banner);
		mainBannerLayout = findViewById(R.id.rl_main_banner);
		mainBannerImage.setOnClickListener(this);
		mainBannerLayout.setOnClickListener(this);
		// The close icon only hides the banner overlay; the stored banner id keeps the same banner
		// from reappearing.
		findViewById(R.id.img_cancel_main_banner).setOnClickListener(this);

		localLoanLayout = findViewById(R.id.rl_localloan);
		findViewById(R.id.tv_confirm).setOnClickListener(this);

		localLoanLayout.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		// The GET_INFO reply sets the unread count; the system-message request asks for page 1 of
		// six, but onSuccess only reads its totalRecords.
		requestHelper.requestWithToken(ApiPaths.GET_INFO, UserManager.token);
		requestHelper.requestPage(ApiPaths.GET_SYSTEM_MESSAGES, 1, 6);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initExtra() {
	}

	/**
	 * 设置沉浸式状态栏效果
	 */
	protected void setTranslucentStatusBar() {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default
		// status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 设置透明状态栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

	}

	/**
	 * Switches tabs from code, as tab clicks do; MyBroadcastReceiver calls it with 1 to open the
	 * product page. A value outside 0 to 3 matches no case, so the old pair is selected again and
	 * the page does not change.
	 */
	private void selectTab(int which) {
		if (selectedIcon != null) {
			selectedTitle.setSelected(false);
			selectedIcon.setSelected(false);
		}
		switch (which) {
		case firstTab:
			selectedTitle = tabTitles.get(0);
			selectedIcon = tabIcons.get(0);
			viewPager.setCurrentItem(0);
			break;
		case secondTab:
			selectedTitle = tabTitles.get(1);
			selectedIcon = tabIcons.get(1);
			viewPager.setCurrentItem(1);
			break;
		case thirdTab:
			selectedTitle = tabTitles.get(2);
			selectedIcon = tabIcons.get(2);
			viewPager.setCurrentItem(2);
			break;
		case fourthTab:
			selectedTitle = tabTitles.get(3);
			selectedIcon = tabIcons.get(3);
			viewPager.setCurrentItem(3);
			break;
		}

		selectedTitle.setSelected(true);
		selectedIcon.setSelected(true);
	}

	/**
	 * Case labels for selectTab; each value equals the list index it selects.
	 */
	private final int firstTab = 0;
	private final int secondTab = 1;
	private final int thirdTab = 2;
	private final int fourthTab = 3;

	private HomeFragment homeFragment;
	private PersonFragment mineFragment;
	private SocialFragment socialFragment;

	/**
	 * Reads the first-launch flag from the "Open" preferences and writes false before checking it,
	 * so the device properties go to user/addMachine at most once even if that request fails. The
	 * device id is returned every time and becomes DeviceInfoHelper.phoneId.
	 */
	public String collectDeviceInfo() {
		Log.e("OPI", "buildid   " + DeviceUtils.getBuildId());
		boolean isFirstTime = PreferenceUtils.getBoolean(activity, "Open", "isFirstTime");
		PreferenceUtils.putBoolean(activity, "Open", "isFirstTime", false);
		if (isFirstTime) {
			requestHelper.addMachine("user/addMachine", DeviceUtils.getAndroidId(context), DeviceUtils.getModel(), DeviceUtils
					.getScreenResolution(context), DeviceUtils.getDeviceId(context), DeviceUtils.getBrand(), DeviceUtils.getProduct(),
					DeviceUtils.getImsi(context), DeviceUtils.getSystemProperty("ro.build.display.id"),
					DeviceUtils.getAndroidVersion(), DeviceUtils.getSdkVersion(), DeviceUtils.getSimSerialNumber(context),
					DeviceUtils.getPhoneNumber(context), DeviceUtils.getSystemPropertyOrDefault("ro.product.processor",
							"unknown"), DeviceUtils.getSystemPropertyOrDefault("ro.product.ram",
							"unknown"), DeviceUtils.getNetworkConnectionType(context), DeviceUtils
							.getNetworkOperatorName(context), DeviceUtils.getSimOperator(context), DeviceUtils
							.getSimCountryIso(context), DeviceUtils.getNetworkOperator(context), DeviceUtils.getBoard(), DeviceUtils
							.getBootloader(), DeviceUtils.getDevice(), DeviceUtils.getHardware(), DeviceUtils.getFingerprint(),
					DeviceUtils.getHost(), DeviceUtils.getTags(), DeviceUtils.getBuildType(), DeviceUtils.getBuildUser(),
					DeviceUtils.getBuildTime(), DeviceUtils.getRadioVersion(), DeviceUtils.getSerial(), DeviceUtils.getIncrementalVersion(),
					DeviceUtils.getCodename(), DeviceUtils.getCpuAbi(),
					DeviceUtils.getAppVersion(context),
					DeviceUtils.getBuildId(), DeviceUtils.getManufacturer(),
					DeviceUtils.getCpuAbi2(),
					DeviceUtils.getKernelVersion(),
					DeviceUtils.getBootTime()
					);
		}
		return DeviceUtils.getDeviceId(context);
	}

	/**
	 * Becomes DeviceInfoHelper.wifiId once the code-200 permission is granted.
	 */
	public String getDeviceMac() {
		return DeviceUtils.getMacAddress(this);
	}

	/**
	 * Every failed request except user/addEvent clears the stored user, including the info,
	 * system-message and addMachine calls.
	 */
	@Override
	public void onFailure(String actionName, JSONObject info, String msg) throws JSONException {
		super.onFailure(actionName, info, msg);
		if (!"user/addEvent".equals(actionName)) {
			UserManager.getInstance().clearUser();
		}
	}

	/**
	 * Banner fields are filled by MainBannerBroadcastReceiver and read when the banner image is
	 * tapped.
	 */
	private View mainBannerLayout;
	private ImageView mainBannerImage;
	private View localLoanLayout;
	private String bannerProductName;
	private String bannerWebUrl;
	private String bannerId;
	private String bannerJson;
	private String bannerUmengKey;
	private String bannerIconUrl;

	/**
	 * Logs a product click event; when productName is null or empty the fallback label is used
	 * instead.
	 */
	private void trackClickEvent(String productName, String fallbackLabel, String umengKey) {

		String label = productName;
		if (StringUtils.isEmpty(label)) {
			label = fallbackLabel;
		}
		requestHelper.addEvent("user/addEvent", "点击", "产品点击", label + "", "弹窗点击", umengKey);
	}

	/**
	 * Replies to user/addEvent are ignored and user/addMachine replies are dropped; any other
	 * action not handled by name is taken as user data and passed to updateUser.
	 */
	@Override
	public void onSuccess(String actionName, JSONObject info)
			throws JSONException {
		super.onSuccess(actionName, info);

		if (!"user/addEvent".equals(actionName)) {
			JSONObject json = info.optJSONObject("data");
			if (ApiPaths.GET_INFO.equals(actionName)) {
				UserManager.getInstance().setCount(json.optInt("news"));
				if (UserManager.getInstance().getCount() > 0) {

				}
			} else if (ApiPaths.GET_SYSTEM_MESSAGES.equals(actionName)) {
				UserManager userManager= UserManager.getInstance();
				int totalRecords = json.optInt("totalRecords");

				// "Num" in "SysNotice" holds an earlier message total as text; Integer.parseInt
				// throws NumberFormatException if it is not a number.
				String num = PreferenceUtils.getString(activity, "SysNotice", "Num");
				if (StringUtils.isEmpty(num)) {
					// With no stored number, any message at all counts as new, and zero does not.
					if (totalRecords != 0) {
						userManager.setNewNotice(true);
					} else {
						userManager.setNewNotice(false);
					}
				} else {
					// Example: stored "4" and totalRecords 6 set the flag; totalRecords 4 clears
					// it.
					if(totalRecords > Integer.parseInt(num)){
						userManager.setNewNotice(true);
					}else{
						userManager.setNewNotice(false);
					}
				}

				// The total is kept as a string, and the home fragment then redraws its notice dot
				// from the user manager's state.
				userManager.setNoticeTotal(totalRecords + "");
				homeFragment.showNoticeDot();

			} else if (!"user/addMachine".equals(actionName)) {
				UserManager.getInstance().updateUser(json);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The close icon only hides the banner. A banner tap without a token opens login and
		// leaves the banner up; with a token it logs the click and opens the product or web page.
		if (v.getId() == R.id.img_cancel_main_banner) {
			mainBannerLayout.setVisibility(View.INVISIBLE);
		} else if (v.getId() == R.id.img_main_banner) {
			if(StringUtils.isEmpty(UserManager.token)){
				Intent intent = new Intent(activity,LoginNewActivity.class);
				activity.startActivity(intent);
			}else{
				Intent intent;
				Bundle bundle = new Bundle();
				// Example: productName "X" opens ProductDetailActivity with the id and bannerJson;
				// an empty name opens WebviewActivity at bannerWebUrl with the same empty name as
				// its title.
				if (!StringUtils.isEmpty(bannerProductName)) {
					trackClickEvent(bannerProductName, "", bannerUmengKey);
					intent = new Intent(activity, ProductDetailActivity.class);
					bundle.putString("productName", bannerProductName);
					bundle.putString("id", bannerId);
					bundle.putString("eventName", "弹窗点击");
					bundle.putString("bannerJson", bannerJson);
				} else {
					trackClickEvent(bannerProductName, "", bannerUmengKey);
					intent = new Intent(activity, WebviewActivity.class);
					bundle.putString("id", bannerId);
					bundle.putString("webUrl", bannerWebUrl);
					bundle.putString("webTitle", bannerProductName);
					bundle.putString("productName", bannerProductName);
				}
				intent.putExtras(bundle);
				activity.startActivity(intent);
				mainBannerLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			// The overlay taps fall through to the tab switch below; since their ids match no
			// case, the current pair is cleared and selected again, so the highlight stays the
			// same.
			if (v.getId() == R.id.rl_localloan) {
				localLoanLayout.setVisibility(View.INVISIBLE);

			} else if (v.getId() == R.id.tv_confirm) {
				Intent intent = new Intent(activity, LoanActivity.class);
				startActivity(intent);
				localLoanLayout.setVisibility(View.INVISIBLE);

			}

			if (selectedIcon != null) {
				selectedTitle.setSelected(false);
				selectedIcon.setSelected(false);
			}
			switch (v.getId()) {
			case R.id.ll_0:
				selectedTitle = tabTitles.get(0);
				selectedIcon = tabIcons.get(0);
				viewPager.setCurrentItem(0);
				break;
			case R.id.ll_1:
				selectedTitle = tabTitles.get(1);
				selectedIcon = tabIcons.get(1);
				viewPager.setCurrentItem(1);
				break;
			case R.id.ll_social:
				selectedTitle = tabTitles.get(2);
				selectedIcon = tabIcons.get(2);
				viewPager.setCurrentItem(2);
				break;
			case R.id.ll_2:
				selectedTitle = tabTitles.get(3);
				selectedIcon = tabIcons.get(3);
				viewPager.setCurrentItem(3);
				break;
			}

			selectedTitle.setSelected(true);
			selectedIcon.setSelected(true);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the three receivers added in initParams so the local broadcast manager stops
		// holding this activity.
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
		broadcasts.unregisterReceiver(chooseReceiver);
		broadcasts.unregisterReceiver(mainBannerReceiver);
		broadcasts.unregisterReceiver(localLoanReceiver);
		super.onDestroy();
	}

	/**
	 * The back key never reaches the superclass, so the default back action never runs and only
	 * finish() closes the screen. The first press shows a hint and schedules a reset after 2000
	 * ms; a second press inside that window finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit) {
				this.finish();
			} else {
				Toast.makeText(context, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				exitHandler.sendEmptyMessageDelayed(0, 2000);
			}
			// Set on both branches; after the first press this opens the two-second window.
			isExit = true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Overrides dispatchMessage so any message, whatever its what value, ends the exit window.
	 */
	private Handler exitHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Serves the shared fragments list by position; the page count is its size, four.
	 */
	public class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	/**
	 * Code 100 marks the phone-state permission as granted, collects the device id (possibly the
	 * one-time upload) and rebuilds the combined id; code 200 does the same with the MAC. A denial
	 * or empty result changes nothing, and every code still goes to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String permissions[],
			int[] grantResults) {
		switch (requestCode) {
		case 100:
			if ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				DeviceInfoHelper.phoneStateGranted = true;
				DeviceInfoHelper.phoneId = collectDeviceInfo();
				DeviceInfoHelper.combineDeviceId();
			}
			break;
		case 200:
			if ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				DeviceInfoHelper.wifiStateGranted = true;
				DeviceInfoHelper.wifiId = getDeviceMac();
				DeviceInfoHelper.combineDeviceId();
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The action strings must match what senders put on their local broadcasts.
	 */
	public final String chooseBoradAction = "ChooseBorad";

	/**
	 * Expects extras "id", "value" and "position"; it moves to the product tab and gives those
	 * values to the fragment to restore its selection.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String lastId = bundle.getString("id");
			String lastValue = bundle.getString("value");
			int keyIndex = bundle.getInt("position");
			selectTab(1);
			productFragment.restoreSelection(lastId, keyIndex, lastValue);
		}
	}

	private MyBroadcastReceiver chooseReceiver;

	private void registerChooseReceiver() {
		chooseReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(chooseBoradAction);
		LocalBroadcastManager.getInstance(this).registerReceiver(chooseReceiver, filter);
	}

	public final String mainBannerAction = "MainBanner";

	/**
	 * Always overwrites the banner fields, so a tap uses the latest data even when the overlay is
	 * not shown again.
	 */
	public class MainBannerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ...更新UI的操作
			// ...接收intent传过来的数据
			Bundle bundle = intent.getExtras();
			bannerId = bundle.getString("id");
			bannerUmengKey = bundle.getString("umengKey");
			bannerProductName = bundle.getString("productName");
			bannerWebUrl = bundle.getString("url");
			bannerIconUrl = bundle.getString("iconUrl");
			bannerJson = bundle.getString("bannerJson");

			// The overlay appears only for a banner id other than the last one stored, and only
			// once its image has loaded.
			String lastBannerId = PreferenceUtils.getString(MainActivity.this, "mainbanner", "lastBannerId");
			if (!lastBannerId.equals(bannerId)) {
				Glide.with(MainActivity.this.context).load(bannerIconUrl).placeholder(R.mipmap.img_empty).centerCrop().listener((new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onResourceReady(GlideDrawable resource, String model,
									  Target<GlideDrawable> target,
									  boolean isFromMemoryCache, boolean isFirstResource) {
						// The id is saved only after a load succeeds; a failed load saves nothing,
						// so the next broadcast for that banner tries again.
						PreferenceUtils.putString(MainActivity.this, "mainbanner", "lastBannerId", bannerId);
						mainBannerLayout.setVisibility(View.VISIBLE);
						// Returning false lets Glide still place the image into mainBannerImage.
						return false;
					}

					@Override
					public boolean onException(Exception e, String model,
									  Target<GlideDrawable> target,
									  boolean isFirstResource) {
						return false;
					}
				})).into(mainBannerImage);

			}

		}
	}

	private MainBannerBroadcastReceiver mainBannerReceiver;

	private void registerMainBannerReceiver() {
		mainBannerReceiver = new MainBannerBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(mainBannerAction);
		LocalBroadcastManager.getInstance(this).registerReceiver(mainBannerReceiver, filter);
	}

	public final String localLoanAction = "LocalLoan";

	/**
	 * Shows the local-loan overlay; tapping it hides it, and confirm opens LoanActivity and then
	 * hides it.
	 */
	public class LocalLoanBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ...更新UI的操作
			localLoanLayout.setVisibility(View.VISIBLE);
		}
	}

	private LocalLoanBroadcastReceiver localLoanReceiver;

	private void registerLocalLoanReceiver() {
		localLoanReceiver = new LocalLoanBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(localLoanAction);
		LocalBroadcastManager.getInstance(this).registerReceiver(localLoanReceiver, filter);
	}
}
