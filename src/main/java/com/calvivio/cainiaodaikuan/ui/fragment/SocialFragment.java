/*
 * Shows a paged community feed for one of three categories, with a header that holds a banner
 * carousel, a list of pinned posts and the three category tabs. Every list load goes through
 * initData using the shared categoryType and pageIndex. Tab switches, pull-to-refresh and a
 * successful publish reset pageIndex to 1, while the adapter's load-more callback advances it and
 * sets isLoadingMore. Responses reach onSuccess, where bindData rebuilds the banners and then
 * either replaces or appends posts depending on isLoadingMore. Opening a post needs a token, and
 * publishing also needs a nickname.
 */
package com.calvivio.cainiaodaikuan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.galrarel.AutoScrollViewPager;
import com.galrarel.ViewInitializer;
import com.utils.module.DisplayUtils;
import com.utils.module.ViewSizeUtils;
import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.BannerAdapter;
import com.calvivio.cainiaodaikuan.adapter.SocialItemAdapter;
import com.calvivio.cainiaodaikuan.adapter.SocialTopAdapter;
import com.calvivio.cainiaodaikuan.bean.SocialItemBean;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SupplementNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialPublishActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseFragment;

import widget.dialog.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialFragment extends BaseFragment {

    //---------------------------页面控件---------------------------
    private View tabIndicator1, tabIndicator2, tabIndicator3;
    /**
     * Selection follows categoryType: govTab for 1, loanTab for 2 and creditTab for 3, each paired
     * with the indicator of the same order.
     */
    private TextView govTab, loanTab, creditTab;
    /**
     * Shown by onFailure over the list and hidden again by any feed response that reaches
     * bindData.
     */
    private View emptyView;
    private TextView emptyText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    //---------------------------页面控件---------------------------

    //---------------------------数据---------------------------
    private Gson gson;
    /**
     * Backs the ListView of pinned posts in the header. It is filled from data.sticks on a
     * first-page load and emptied when a first page has no posts.
     */
    private SocialTopAdapter recommendAdapter;
    private SocialItemAdapter socialAdapter;
    /**
     * Sent to the server as a string. The values 1, 2 and 3 map to the three tabs, and 1 matches
     * govTab being selected in initHeaderView.
     */
    private int categoryType = 1;
    /**
     * Page numbers start at 1. Load-more increments it before requesting, and every other load
     * path resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * Set by LoadMoreListener. bindData appends when it is true and replaces otherwise. It is
     * cleared when a non-empty page arrives and by every reset path.
     */
    private boolean isLoadingMore;
    /**
     * Shown only on tab switches; both response callbacks close it if it is open.
     */
    private LoadingDialog loadingDialog;
    //---------------------------数据---------------------------

    //---------------------------广告头---------------------------
    // 轮播图
    private AutoScrollViewPager vpTop;
    /**
     * Holds the indicator dots that bannerAdapter.initIndicator rebuilds for each response that
     * has banners.
     */
    private LinearLayout llTopContainer;
    private BannerAdapter bannerAdapter;
    // banner 布局
    private View bannerLayout;
    //---------------------------广告头---------------------------
    private JSONArray banners;

    @Override
    protected void initListener() {

    }

    // ----------------------- [初始化 你的数据] --------------------------------//
    @Override
    protected void initParams() {
        // initView puts recommendAdapter and bannerAdapter in the header; both must exist before it
        // runs.
        gson = new Gson();
        recommendAdapter = new SocialTopAdapter(activity);
        bannerAdapter = new BannerAdapter(appContext);
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("获取中...");
    }

    // ----------------------- [ 初始化视图控件 ] --------------------------------//
    @Override
    protected void initView() {
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recylerv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);
        // The feed adapter must exist before it is set on the list and before the header is added
        // below.
        initSocialAdapter();
        recyclerView.setAdapter(socialAdapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Without a token, opens login and drops the tapped post; with one, opens the
                // detail screen with only the post id in its extras.
                if (StringUtils.isEmpty(UserManager.token)) {
                    Intent intent = new Intent(activity, LoginNewActivity.class);
                    activity.startActivity(intent);
                    ToastUtils.showToast(activity, "请先登录");
                } else {
                    SocialItemBean data = (SocialItemBean) adapter.getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", data.getId());
                    Intent intent = new Intent(activity, SocialDetailActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });
        // The header holds the pinned list, the tabs and the carousel, so tab taps are routed to
        // this fragment's onClick.
        socialAdapter.addHeaderView(initHeaderView());

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        setupRefresh(refreshLayout);
        // Both buttons go to onClick: img_publish after the login and profile check, and img_top
        // to scroll back to the first row.
        rootView.findViewById(R.id.img_publish).setOnClickListener(this);
        rootView.findViewById(R.id.img_top).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_social_re;
    }

    @Override
    protected void initData() {
        // Example: after two load-mores on the loan tab this asks for category "2", page 3. The
        // last argument is always 6.
        requestHelper.requestSocialList(ApiPaths.COMMUNITY_HOME, categoryType + "", pageIndex, 6);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 130 matches the publish launch in onClick. A null result intent reloads nothing.
            // Otherwise the current categoryType is requested again from its first page.
            case 130:
                if (data != null) {
                    pageIndex = 1;
                    isLoadingMore = false;
                    initData();
                }
                break;
        }
    }

    @Override
    public void onSuccess(String action, JSONObject response) {
        // Closed first, before the addEvent early return, so a tracking reply also clears it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Replies to trackProductClick carry no feed data and must not reach bindData.
        if ("user/addEvent".equals(action)) {
            return;
        }
        super.onSuccess(action, response);
        // bindData expects a data object in the response; emptyView is hidden only after it
        // returns.
        bindData(response);
        emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFailure(String action, JSONObject response, String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Stops the pull spinner on every failure; on success, bindData does this instead.
        refreshLayout.setRefreshing(false);
        if ("user/addEvent".equals(action)) {
            return;
        }
        // An answer without a data object carries no message to show.
        if (response != null && response.optJSONObject("data") != null) {
            JSONObject data = response.optJSONObject("data");
            ToastUtils.showToast(activity, data.optString("msg"));
        }
        // Any failed feed request shows the empty view over the list, a failed load-more included.
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText("加载失败,请检查网络状态!");
    }

    //------------------------------------------自定义方法-------------------------------------------//

    /**
     * 初始化列表头部滑动内容
     */
    private View initHeaderView() {
        // Inflates the header and keeps its tabs, indicators and carousel views in fields, which
        // bindData and onClick then work on.
        View headerView = View.inflate(activity, R.layout.lv_social_reommand, null);
        ((ListView) headerView.findViewById(R.id.lv_top)).setAdapter(recommendAdapter);
        headerView.findViewById(R.id.ll_goverment).setOnClickListener(this);
        headerView.findViewById(R.id.ll_loan).setOnClickListener(this);
        headerView.findViewById(R.id.ll_credit).setOnClickListener(this);
        govTab = (TextView) headerView.findViewById(R.id.tv_goverment);
        loanTab = (TextView) headerView.findViewById(R.id.tv_loan);
        creditTab = (TextView) headerView.findViewById(R.id.tv_credit);
        // Matches the starting categoryType of 1.
        govTab.setSelected(true);
        tabIndicator1 = headerView.findViewById(R.id.tab_1);
        tabIndicator2 = headerView.findViewById(R.id.tab_2);
        tabIndicator3 = headerView.findViewById(R.id.tab_3);
        // 轮播图
        vpTop = (AutoScrollViewPager) headerView.findViewById(R.id.vp_top_mainfg);
        // bannerAdapter has no pages until bindData calls setPages.
        vpTop.setAdapter(bannerAdapter);
        llTopContainer = (LinearLayout) headerView.findViewById(R.id.ll_top_container);
        bannerLayout = headerView.findViewById(R.id.ll_vp_container);
        return headerView;
    }

    /**
     * Called by the adapter when the end of the list is reached. Example: while on page 1 it sets
     * isLoadingMore and requests page 2, which bindData then appends.
     */
    private class LoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {

        @Override
        public void onLoadMoreRequested() {
            isLoadingMore = true;
            pageIndex++;
            initData();
        }
    }

    /**
     * Returns true only when there is a token and a non-empty nickname. Login is checked first;
     * otherwise it shows a toast, opens login or the profile screen, and returns false.
     */
    private boolean checkLoginAndProfile() {
        if (TextUtils.isEmpty(UserManager.token)) {
            ToastUtils.showToast(activity, "请先登录");
            Intent intent = new Intent(activity, LoginNewActivity.class);
            startActivity(intent);
        } else if (TextUtils.isEmpty(UserManager.getInstance().getNickname())) {
            ToastUtils.showToast(activity, "请先完善账号信息");
            Intent intent = new Intent(activity, SupplementNewActivity.class);
            startActivity(intent);
        } else {
            return true;
        }
        return false;
    }

    private void initSocialAdapter() {
        // Starts with no data; bindData supplies each page through setNewData or addData.
        socialAdapter = new SocialItemAdapter(appContext, null);
        socialAdapter.setOnLoadMoreListener(new LoadMoreListener());
        socialAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    }

    /**
     * 设置 SwipeRefreshLayout 初始样式
     *
     * @param refreshLayout 控件对象
     */
    private void setupRefresh(SwipeRefreshLayout refreshLayout) {
        //设置进度动画的背景颜色
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        //设置 进度圆圈动画 的颜色
        refreshLayout.setColorSchemeResources(// 设置刷新显示的颜色,这里设置不同颜色,会改变
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light
        );
        // A pull reloads the current category from page 1 in replace mode; bindData or onFailure
        // stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SocialFragment.this.refreshLayout.setRefreshing(true);
                isLoadingMore = false;
                pageIndex = 1;
                initData();
            }
        });
    }

    /**
     * Logs a product click under the product name, or under the title when the name is empty.
     * Example: productName "" and title "Promo" give desc "Promo".
     */
    private void trackProductClick(String productName, String title, String productKey) {
        String desc;
        if (!StringUtils.isEmpty(productName)) {
            desc = productName;
        } else {
            desc = title;
        }
        // The action name must match the "user/addEvent" checks in onSuccess and onFailure.
        requestHelper.addEvent("user/addEvent", "点击", "产品点击", desc + "", "产品点击", productKey);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goverment:
                // Tapping the tab already shown does nothing. A switch resets to page 1 in replace
                // mode and shows loadingDialog, which onSuccess or onFailure closes. It then
                // requests the list and updates the tab highlight and indicators.
                if (categoryType != 1) {
                    categoryType = 1;
                    pageIndex = 1;
                    isLoadingMore = false;
                    loadingDialog.show();
                    initData();
                    govTab.setSelected(true);
                    loanTab.setSelected(false);
                    creditTab.setSelected(false);
                    tabIndicator1.setVisibility(View.VISIBLE);
                    tabIndicator2.setVisibility(View.INVISIBLE);
                    tabIndicator3.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.ll_loan:
                // Same steps as the first tab, for category 2 and the second indicator.
                if (categoryType != 2) {
                    categoryType = 2;
                    pageIndex = 1;
                    isLoadingMore = false;
                    loadingDialog.show();
                    initData();
                    govTab.setSelected(false);
                    loanTab.setSelected(true);
                    creditTab.setSelected(false);
                    tabIndicator1.setVisibility(View.INVISIBLE);
                    tabIndicator2.setVisibility(View.VISIBLE);
                    tabIndicator3.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.ll_credit:
                // Same steps again, for category 3 and the third indicator.
                if (categoryType != 3) {
                    categoryType = 3;
                    pageIndex = 1;
                    isLoadingMore = false;
                    loadingDialog.show();
                    initData();
                    govTab.setSelected(false);
                    loanTab.setSelected(false);
                    creditTab.setSelected(true);
                    tabIndicator1.setVisibility(View.INVISIBLE);
                    tabIndicator2.setVisibility(View.INVISIBLE);
                    tabIndicator3.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_publish:
                // The publish screen gets an empty id and is opened with result code 130, which
                // onActivityResult handles.
                if (checkLoginAndProfile()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", "");
                    Intent intent = new Intent(activity, SocialPublishActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 130);
                }
                break;
            case R.id.img_top:
                // Scrolls to the top of the list, header included.
                recyclerView.scrollToPosition(0);
                break;
            default:
                break;
        }
    }

    //------------------------------------------自定义方法-------------------------------------------//

    /**
     * 展示数据
     *
     * @param response
     */
    private void bindData(JSONObject response) {
        // Expects a data object in the response; banners and records are each optional inside it.
        JSONObject data = response.optJSONObject("data");
        banners = data.optJSONArray("banners");
        // With no banners the carousel is hidden with GONE; otherwise the indicators and pages are
        // rebuilt from this response.
        if (banners != null && banners.length() > 0) {
            bannerLayout.setVisibility(View.VISIBLE);
            // The last argument is the screen width divided by 100 in integer arithmetic, e.g.
            // 1080 px gives 10.
            bannerAdapter.initIndicator(llTopContainer, R.layout.single_circleimg,
                    banners.length(),
                    R.mipmap.vp_choose,
                    R.mipmap.vp_unchoose,
                    DisplayUtils.getScreenWidth(appContext) / 100);
            // Each page view is filled by initView with the banner at that position; because
            // banners is a field, the callback reads the array from the latest response.
            bannerAdapter.setPages(banners.length(),
                    R.layout.vp_item_banner_mainfg,
                    new ViewInitializer() {
                        @Override
                        public void initView(View convertView, int position) {
                            final JSONObject item = banners.optJSONObject(position);
                            ImageView img = (ImageView) convertView.findViewById(R.id.auto_vp_img);
                            ViewSizeUtils.setHeightByRatio(vpTop, appContext, 24.0F, 75.0F);
                            Glide.with(appContext).load(item.optString("image"))
                                    .placeholder(R.mipmap.img_empty)
                                    .centerCrop()
                                    .into(img);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String bannerUrl = item.optString("url");
                                    String productName = item.optString("productName");
                                    String tittle = item.optString("tittle");
                                    String productId = item.optString("id");
                                    // A banner with neither url nor productName ignores taps. A
                                    // product name takes priority: it is tracked and opens the
                                    // product detail with the whole banner JSON. A url alone needs
                                    // a token, and without one it opens login without tracking.
                                    if (!StringUtils.isEmpty(bannerUrl) || !StringUtils.isEmpty(productName)) {
                                        Intent intent;
                                        Bundle bundle;
                                        if (!StringUtils.isEmpty(productName)) {
                                            trackProductClick(productName, tittle, item.optString("key"));
                                            intent = new Intent(activity, ProductDetailActivity.class);
                                            bundle = new Bundle();
                                            bundle.putString("productName", productName);
                                            bundle.putString("id", productId);
                                            bundle.putString("bannerJson", item.toString());
                                            bundle.putString("eventName", "banner点击");
                                            intent.putExtras(bundle);
                                        } else {
                                            if (StringUtils.isEmpty(UserManager.token)) {
                                                intent = new Intent(activity, LoginNewActivity.class);
                                                ToastUtils.showToast(activity, "请先登录!");
                                            } else {
                                                trackProductClick(productName, tittle, item.optString("key"));
                                                intent = new Intent(activity, WebviewActivity.class);
                                                bundle = new Bundle();
                                                bundle.putString("id", productId);
                                                bundle.putString("webUrl", bannerUrl);
                                                bundle.putString("webTitle", tittle);
                                                bundle.putString("productName", productName);
                                                intent.putExtras(bundle);
                                            }
                                        }
                                        // Every path inside the outer check assigns intent before
                                        // this shared start.
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
            bannerAdapter.notifyDataSetChanged();
            vpTop.setCurrentItem(1);
            vpTop.startAutoScroll();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        // Stops the pull spinner whether or not records follow.
        refreshLayout.setRefreshing(false);
        JSONArray array = data.optJSONArray("records");
        // A response without records leaves the list and the pinned posts unchanged.
        if (array != null) {
            Type type = new TypeToken<ArrayList<SocialItemBean>>() {
            }.getType();
            // Gson maps each record to a SocialItemBean by field name.
            ArrayList<SocialItemBean> list = gson.fromJson(array.toString(), type);
            // An empty page returns early. A fresh first-page load clears the list and the pinned
            // posts (a category without posts has none); on a load-more isLoadingMore keeps its value.
            if (list.size() == 0) {
                if (!isLoadingMore) {
                    recommendAdapter.setData(new JsonArray());
                    recommendAdapter.notifyDataSetChanged();
                    socialAdapter.setNewData(null);
                }
                socialAdapter.loadMoreEnd();
                return;
            } else {
                if (isLoadingMore) {
                    isLoadingMore = false;
                    socialAdapter.addData(list);
                } else {
                    // sticks is read with Gson's parser because recommendAdapter takes a Gson
                    // JsonArray. It is refreshed only on first-page loads, so load-more pages keep
                    // the pinned posts.
                    JsonArray sticks = new JsonParser().parse(data.toString())
                            .getAsJsonObject()
                            .getAsJsonArray("sticks");
                    recommendAdapter.setData(sticks);
                    recommendAdapter.notifyDataSetChanged();
                    socialAdapter.setNewData(list);
                }
                // Tells the adapter this page has arrived, so the next scroll to the end can call
                // LoadMoreListener again.
                socialAdapter.loadMoreComplete();
                socialAdapter.notifyDataSetChanged();
            }
        }
    }
}
