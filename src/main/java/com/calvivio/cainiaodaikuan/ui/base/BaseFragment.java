package com.calvivio.cainiaodaikuan.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.netmodule.callback.NetCallback;
import com.calvivio.cainiaodaikuan.net.ApiRequester;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment
        implements View.OnClickListener, NetCallback {
    public Activity activity;
    public Context appContext;
    protected ApiRequester requestHelper;
    protected ViewGroup rootView;

    protected abstract int getLayoutId();

    protected abstract void initParams();

    protected abstract void initListener();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("Fragment","create");
        super.onCreate(savedInstanceState);
        // activity and appContext refer to the same object. The requester reports back to this
        // fragment.
        activity = getActivity();
        appContext = activity;
        requestHelper = new ApiRequester(this, activity);
    }

    /**
     * This is empty by default and subclasses may override it.
     */
    public void lazyLoad() {

    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    /**
     * The pager tells each tab when it becomes shown or hidden; this may come before onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisibleChanged(isVisibleToUser);
    }

    /**
     * Called each time the fragment resumes. Empty by default.
     */
    public void onResumeRefresh() {

    }

    /**
     * Called each time the fragment is shown to or hidden from the user. Empty by default.
     */
    public void onUserVisibleChanged(boolean isVisible) {

    }

    // The root view is inflated once and reused; it is detached from any previous parent before returning
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("Fragment","onCreateView");
        // The init hooks run only on the first call, and a recreated view keeps its earlier state.
        // The order is initParams, inflate, initListener, initView, initData.
        if (rootView == null) {
            initParams();
            // The view is inflated with no parent, so the container argument plays no part in
            // layout params.
            rootView = (ViewGroup) inflater.inflate(getLayoutId(), null);
            initListener();
            initView();
            initData();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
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
