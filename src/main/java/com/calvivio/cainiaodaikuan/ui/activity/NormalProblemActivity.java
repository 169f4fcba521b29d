/*
 * Shows a frequently-asked-questions page of ten question rows; tapping a row shows or hides the
 * answer view paired with it. The rows are wired in initListener, and onClick maps the tapped row
 * to its answer. Each answer is toggled on its own, so several can be open at the same time.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.view.View;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

public class NormalProblemActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.ac_normalproblem;
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void initListener() {
		findViewById(R.id.ll_1).setOnClickListener(this);
		findViewById(R.id.ll_2).setOnClickListener(this);
		findViewById(R.id.ll_3).setOnClickListener(this);
		findViewById(R.id.ll_4).setOnClickListener(this);
		findViewById(R.id.ll_5).setOnClickListener(this);
		findViewById(R.id.ll_6).setOnClickListener(this);
		findViewById(R.id.ll_7).setOnClickListener(this);
		findViewById(R.id.ll_8).setOnClickListener(this);
		findViewById(R.id.ll_9).setOnClickListener(this);
		findViewById(R.id.ll_10).setOnClickListener(this);
		// Each answer view pairs with the row of the same number; onClick relies on this pairing.
		problemContent1 = findViewById(R.id.ll_1_content);
	    problemContent2 = findViewById(R.id.ll_2_content);
		problemContent3 =  findViewById(R.id.ll_3_content);
		problemContent4 = findViewById(R.id.ll_4_content);
		problemContent5 = findViewById(R.id.ll_5_content);
		problemContent6 = findViewById(R.id.ll_6_content);
		problemContent7 = findViewById(R.id.ll_7_content);
		problemContent8 = findViewById(R.id.ll_8_content);
		problemContent9 = findViewById(R.id.ll_9_content);
		problemContent10 = findViewById(R.id.ll_10_content);
		
	}
	
	private View problemContent1;
	private View problemContent2;
	private View problemContent3;
	private View problemContent4;
	private View problemContent5;
	private View problemContent6;
	private View problemContent7;
	private View problemContent8;
	private View problemContent9;
	private View problemContent10;
	
	
	@Override
	protected void initData() {

	}

	@Override
	public void initView() {
		// pageRootView and titleView come from the base activity; the title is set to the page
		// heading.
		pageRootView = findViewById(R.id.root);
		titleView.setText("常见问题");
	}

	@Override
	protected void initExtra() {

	}

	/**
	 * Maps the tapped row to its answer. img_public_left finishes the screen and leaves content
	 * null, so nothing is toggled.
	 */
	@Override
	public void onClick(View v) {
		View content = null;
		switch (v.getId()) {
		case R.id.ll_1:
			content = problemContent1;
			break;
		case R.id.ll_2:
			content = problemContent2;
			break;
		case R.id.ll_3:
			content = problemContent3;
			break;
		case R.id.ll_4:
			content = problemContent4;
			break;
		case R.id.ll_5:
			content = problemContent5;
			break;
		case R.id.ll_6:
			content = problemContent6;
			break;
		case R.id.ll_7:
			content = problemContent7;
			break;
		case R.id.ll_8:
			content = problemContent8;
			break;
		case R.id.ll_9:
			content = problemContent9;
			break;
		case R.id.ll_10:
			content = problemContent10;
			break;
		case R.id.img_public_left:
			finish();
			break;
		}
		if(content != null){
			// isShown is true only when the view and all its parents are visible; a shown answer
			// goes to GONE, which also frees its space in the layout. Example: tapping ll_3 twice
			// opens and then closes problemContent3.
			if(!content.isShown()){
				content.setVisibility(View.VISIBLE);
			}else{
				content.setVisibility(View.GONE);
			}
		}
	
	}

}
