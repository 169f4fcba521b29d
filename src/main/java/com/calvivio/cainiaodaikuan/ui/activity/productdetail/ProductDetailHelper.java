/*
 * Keeps one shared instance that holds the product screen, its product JSON, loading dialog and
 * requester. ProductDetailActivity fills these after loading and clears them in onDestroy. Its
 * network callbacks do nothing.
 */
package com.calvivio.cainiaodaikuan.ui.activity.productdetail;

import android.app.Activity;

import com.project.netmodule.callback.NetCallback;
import com.calvivio.cainiaodaikuan.net.ApiRequester;

import org.json.JSONObject;

import widget.dialog.LoadingDialog;

public class ProductDetailHelper implements NetCallback {

	private Activity activity;
	private JSONObject data;
	private LoadingDialog loadingDialog;
	protected ApiRequester requestHelper;
	private static ProductDetailHelper instance;

	private ProductDetailHelper() {
	}


	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static ProductDetailHelper getInstance() {
		if (instance == null) {
			instance = new ProductDetailHelper();
		}
		return instance;
	}


	/**
	 * Overwrites all four references, so passing nulls releases them.
	 */
	public void init(Activity act, JSONObject json, LoadingDialog dialog, ApiRequester apiRequester) {
		activity = act;
		data = json;
		loadingDialog = dialog;
		requestHelper = apiRequester;
	}

	@Override
	public void onSuccess(String apiPath, JSONObject data) {
	}

	@Override
	public void onFailure(String apiPath, JSONObject data, String serverDesc) {

	}

}
