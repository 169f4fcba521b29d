/*
 * Shows a full-screen, swipeable gallery of images. The intent supplies a JSON array of image URLs
 * under "arr" and a start index under "current"; one page is built and loaded for each URL, and a
 * "position/total" counter follows the page. A click on the rl_public_left view closes the screen.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.ViewPagerAdapter;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PicActivity extends BaseActivity {

	/**
	 * Called from onCreate before super.onCreate, because requestWindowFeature only works before
	 * the content view is set.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTransparentStatus(boolean isTransparent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isTransparent) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

	}
	@Override
	protected int getLayoutId() {
		return R.layout.ac_pic;
	}

	@Override
	protected void initParams() {

	}

	private TextView countText;
	/**
	 * Number of images; it is the denominator of the counter.
	 */
	private int pageCount;

	@Override
	protected void initListener() {
		try {
			countText = (TextView) findViewById(R.id.tv_count);
			findViewById(R.id.rl_public_left).setOnClickListener(this);

			ViewPager viewPager = (ViewPager) findViewById(R.id.id_viewpager);

			Bundle bundle = this.getIntent().getExtras();
			// A malformed "arr" throws JSONException, which is caught below and leaves the pager
			// without pages.
			String imgArr = bundle.getString("arr");
			int currentPosition = bundle.getInt("current");
			JSONArray imgJsonArr = new JSONArray(imgArr);
			pageCount = imgJsonArr.length();
			ArrayList<View> imgList = new ArrayList<View>();

			// Every page is inflated and its load started up front rather than as the user swipes.
			for (int i = 0; i < pageCount; i++) {
				View view = View.inflate(context, R.layout.ac_picitem, null);
				ImageView img = (ImageView) view.findViewById(R.id.img);
				String imageUrl = imgJsonArr.optString(i);
				// skipMemoryCache stops these images from being kept in Glide's memory cache.
				Glide.with(context).load(imageUrl).placeholder(R.mipmap.empty_img).skipMemoryCache(true).into(img);
				imgList.add(view);
			}

			ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(imgList);
			viewPager.setAdapter(viewPagerAdapter);
			viewPagerAdapter.notifyDataSetChanged();
			// Example: three URLs with "current" 1 open on the second image, and the counter reads
			// "2/3".
			viewPager.setCurrentItem(currentPosition);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(
						int position) {
					countText.setText((position + 1) + "/" + pageCount);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// The listener is added after the start page is set, so the first counter text is
			// written here by hand.
			countText.setText((currentPosition + 1) + "/" + pageCount);

		} catch (JSONException e) {
			e.printStackTrace();
		}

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

	/**
	 * Any click sent here closes the viewer after the base handler runs.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate so the window feature is requested before any content
		// exists.
		setTransparentStatus(true);
		super.onCreate(savedInstanceState);
	}
}
