/*
 * Shows a paged list of loan products filtered by an amount range, a platform type and a sort
 * order, with two drop-down grids for the filters and a popup for the sort. initParams builds the
 * fixed amount options and the adapters. initView wires the views and asks for the platform
 * configs; their response fills the type grid and selects the first entry of both grids. Product
 * pages are fetched by initData (first page) or LoadMoreListener (next page), both sending
 * firstId, secondId, sortOrder and page. The shared page and loadingMore fields decide whether
 * showProducts replaces or appends, and onFailure rolls a failed load-more back.
 */
package com.calvivio.cainiaodaikuan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.rebound.SpringChain;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.PlantGridAdapter;
import com.calvivio.cainiaodaikuan.adapter.ProduceAdapter;
import com.calvivio.cainiaodaikuan.bean.PlantBean;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import widget.dialog.LoadingDialog;

public class LoanChooseFragment extends BaseFragment {
    /**
     * Index picked in the amount grid and in the type grid; -1 means none yet. The config response
     * sets both to 0.
     */
    private int firstSelected = -1;
    private int secondSelected = -1;
    /**
     * One-based page number sent with each product request; initData resets it, load-more raises
     * it, a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Filter values sent with product requests, taken from the chosen PlantBean ids; the "no
     * limit" entries have an empty id.
     */
    private String firstId, secondId;
    /**
     * Sort value sent with product requests: empty for the default option, "0" to "3" for the
     * other four popup options.
     */
    private String sortOrder = "";
    /**
     * True while a load-more request is pending, so that its page is appended instead of replacing
     * the list.
     */
    private boolean loadingMore;

    private RecyclerView recyclerView;
    private GridView firstGrid, secondGrid;
    private TextView firstText, secondText, emptyText, mHeaderText, sortNomalText, sortHighText,
            sortLowText, sortFastText, sortNHText;
    private View selectView, emptyView, first;
    private ImageView secondCursor, firstCursor, sortCursor;
    private SwipeRefreshLayout refreshLayout;
    private PopupWindow sortPopup;
    private Window window;
    private PlantGridAdapter secondAdapter, firstAdapter;
    private LoadingDialog loadingDialog;

    private ProduceAdapter produceAdapter;
    /**
     * plantList holds the type options from the server plus a leading "no limit" entry; firstList
     * holds the fixed amount options.
     */
    private ArrayList<PlantBean> plantList, firstList;
    private Gson gson;


    @Override
    protected void initListener() {

    }

    @Override
    protected void initParams() {
        gson = new Gson();
        plantList = new ArrayList<>();
        firstList = new ArrayList<>();
        // The amount options are fixed; each id becomes firstId when picked, and the first one's
        // empty id leaves the amount unfiltered.
        PlantBean f = new PlantBean();
        f.setName("金额不限");
        f.setId("");
        PlantBean f1 = new PlantBean();
        f1.setName("2000以下");
        f1.setId("2000m");
        PlantBean f2 = new PlantBean();
        f2.setName("2000-5000");
        f2.setId("2000-5000");
        PlantBean f3 = new PlantBean();
        f3.setName("5000-10000");
        f3.setId("5000-10000");
        PlantBean f4 = new PlantBean();
        f4.setName("10000以上");
        f4.setId("10000p");
        firstList.add(f);
        firstList.add(f1);
        firstList.add(f2);
        firstList.add(f3);
        firstList.add(f4);
        firstAdapter = new PlantGridAdapter(activity);
        secondAdapter = new PlantGridAdapter(activity);
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("加载中...");
    }


    @Override
    protected void initView() {
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        sortCursor = (ImageView) rootView.findViewById(R.id.img_sort);
        sortCursor.setOnClickListener(this);
        firstText = (TextView) rootView.findViewById(R.id.tv_first);
        secondText = (TextView) rootView.findViewById(R.id.tv_second);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.id_recyclerview);
        //设置RecyclerView为线性列表布局
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Clicking a product opens its detail screen only when UserManager.token is non-empty,
        // after recording the click; without a token the login screen opens instead.
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                if (!StringUtils.isEmpty(UserManager.token)) {
                    // position is passed straight to getItem, so the item lookup is left to the
                    // adapter.
                    ProduceBean item = (ProduceBean) adapter.getItem(position);
                    /**
                     * 产品点击统计
                     */
                    trackProductClick(item.getProductName(), item.getTittle(), item.getKey());
                    intent = new Intent(activity, ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("eventName", "产品点击");
                    bundle.putString("id", item.getId());
                    bundle.putString("productName", item.getProductName());
                    bundle.putString("id", item.getId());
                    intent.putExtras(bundle);
                } else {
                    intent = new Intent(activity, LoginNewActivity.class);
                }

                activity.startActivity(intent);
            }
        });
        initAdapter();
        recyclerView.setAdapter(produceAdapter);

        // The header sits above the product rows; showProducts writes the total count into its
        // text.
        View headerView = View.inflate(appContext, R.layout.fg_loanchoose_headv, null);
        mHeaderText = (TextView) headerView.findViewById(R.id.tv);
        produceAdapter.addHeaderView(headerView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        setupRefreshLayout(refreshLayout);

        first = rootView.findViewById(R.id.first);
        first.setOnClickListener(this);

        rootView.findViewById(R.id.second).setOnClickListener(this);

        // The configs response fills plantList; until it arrives showFirstGrid and showSecondGrid
        // return early because plantList is empty.
        requestHelper.request(ApiPaths.GET_LOAN_PLATFORM_CONFIGS);

        firstCursor = (ImageView) rootView.findViewById(R.id.img_arrow_first);
        secondCursor = (ImageView) rootView.findViewById(R.id.img_arrow_second);

        selectView = rootView.findViewById(R.id.ll_select);

        rootView.findViewById(R.id.v_selected).setOnClickListener(this);

        // The activity window is kept so the sort popup can dim it and later restore it.
        window = activity.getWindow();
        initSortPopup();
        initGrids();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loanchoose;
    }

    /**
     * Starts again from page one with loadingMore cleared, so the response replaces the whole
     * list; refresh, filter and sort changes all go through here.
     */
    @Override
    protected void initData() {
        loadingMore = false;
        page = 1;
        requestHelper.requestPage(ApiPaths.GET_LOAN_PLATFORMS, page, firstId, secondId, sortOrder, 6);
    }

    private void initGrids() {
        firstGrid = (GridView) rootView.findViewById(R.id.gv_first);
        firstGrid.setAdapter(firstAdapter);
        // Each grid listener keeps its own last-clicked view so it can unselect it. clearSelection
        // removes the highlight that setSelectedPosition put on the adapter.
        firstGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private View selectedView;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                if (firstSelected != -1) {
                    firstAdapter.clearSelection();
                }
                view.setSelected(true);
                selectedView = view;
                firstSelected = position;
                PlantBean plantBean = firstList.get(position);

                firstId = plantBean.getId();
                firstText.setText(plantBean.getName());

                // The panel is open while an item is clicked, so showFirstGrid takes its hide
                // branch here and closes it after the reload starts.
                if (firstSelected != -1 && secondSelected != -1) {
                    loadingDialog.show();
                    initData();
                    showFirstGrid();
                } else {
                    ToastUtils.showToast(activity, "还未选择贷款类型");
                }
            }
        });
        secondGrid = (GridView) rootView.findViewById(R.id.gv_second);
        secondGrid.setAdapter(secondAdapter);
        secondGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private View selectedView;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                if (secondSelected != -1) {
                    secondAdapter.clearSelection();
                }
                view.setSelected(true);
                selectedView = view;
                secondSelected = position;
                PlantBean plantBean = plantList.get(position);

                secondId = plantBean.getId();
                secondText.setText(plantBean.getName());

                // As with the amount grid, showSecondGrid closes the open panel once the reload
                // has been started.
                if (firstSelected != -1 && secondSelected != -1) {
                    loadingDialog.show();
                    initData();
                    showSecondGrid();
                } else {
                    ToastUtils.showToast(activity, "还未选择贷款金额");
                }
            }
        });
    }

    /**
     * The adapter starts with no data; it fills from the first product response, and scrolling to
     * its end triggers LoadMoreListener.
     */
    private void initAdapter() {
        produceAdapter = new ProduceAdapter(R.layout.fg_choose, null, activity);
        produceAdapter.setOnLoadMoreListener(new LoadMoreListener());
        produceAdapter.openLoadAnimation(com.chad.library.adapter.base.BaseQuickAdapter.ALPHAIN);
    }

    /**
     * The page is raised before the request is sent. If the request fails, onFailure lowers it
     * again: when page 2 fails it goes back to 1, so the next load-more asks for page 2 again.
     */
    private class LoadMoreListener implements com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener {

        @Override
        public void onLoadMoreRequested() {
            page += 1;
            loadingMore = true;
            requestHelper.requestPage(ApiPaths.GET_LOAN_PLATFORMS, page, firstId, secondId, sortOrder, 6);
        }
    }

    /**
     * Toggles the amount grid: it closes the panel if the panel is shown, otherwise opens it with
     * only the amount grid visible and the arrow pointing up. Nothing happens until the type list
     * has loaded.
     */
    private void showFirstGrid() {
        if (plantList == null || plantList.size() == 0) {
            return;
        }
        if (selectView.isShown()) {
            hideGrids();
        } else {
            firstCursor.setBackgroundResource(R.mipmap.img_choose_arrow_up);
            selectView.setVisibility(View.VISIBLE);
            secondGrid.setVisibility(View.INVISIBLE);
            firstGrid.setVisibility(View.VISIBLE);
            showWithSlideAnimation(firstGrid);
        }
    }

    /**
     * Same toggle for the type grid; it also re-applies secondSelected to the adapter so the
     * current type stays highlighted.
     */
    private void showSecondGrid() {
        if (plantList == null || plantList.size() == 0) {
            return;
        }
        if (selectView.isShown()) {
            hideGrids();
        } else {
            secondCursor.setBackgroundResource(R.mipmap.img_choose_arrow_up);
            secondAdapter.setSelectedPosition(secondSelected);
            selectView.setVisibility(View.VISIBLE);
            secondGrid.setVisibility(View.VISIBLE);
            firstGrid.setVisibility(View.INVISIBLE);
            showWithSlideAnimation(secondGrid);
        }
    }

    /**
     * A one-spring rebound chain moves the grid from 300 down to 0. Since translationY is set to
     * the negated value, the grid starts 300 pixels above its place and springs down into it.
     */
    public void showWithSlideAnimation(View grid) {

        grid.setVisibility(View.VISIBLE);

        SpringChain springChain = SpringChain.create();
        springChain.addSpring(new com.facebook.rebound.SimpleSpringListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                grid.setTranslationY(-(float) spring.getCurrentValue());
            }
        });

        List<com.facebook.rebound.Spring> springs = springChain.getAllSprings();

        // The chain holds one spring here, and the loop moves each spring to the 300 start point
        // before the end value is set.
        for (int i = 0, len = springs.size(); i < len; i++) {
            com.facebook.rebound.Spring spr = springs.get(i);
            spr.setCurrentValue(300.0);
        }
        SpringChain chain = springChain.setControlSpringIndex(0);
        chain.getControlSpring().setEndValue(0.0);
    }

    /**
     * Hides the whole panel; each grid's own visibility is left as it was, and the next show call
     * sets it.
     */
    private void hideGrids() {
        selectView.setVisibility(View.INVISIBLE);
        firstCursor.setBackgroundResource(R.mipmap.img_choose_arrow_down);
        secondCursor.setBackgroundResource(R.mipmap.img_choose_arrow_down);
    }

    /**
     * Drops the popup from the sort icon with offsets -200 and 20, then dims the window to half
     * alpha; dismissSortPopup brings it back to full.
     */
    private void showSortPopup() {
        sortPopup.showAsDropDown(sortCursor, -200, 20);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.setAttributes(lp);
    }

    /**
     * Sets the amount filter from outside and resets the type to index 0 ("no limit") and the sort
     * to default, then reloads page one. Returns at once if the type list has not loaded.
     */
    public void restoreSelection(String id, int position, String label) {
        if (plantList.size() == 0) return;
        firstId = id;
        loadingDialog.show();
        firstSelected = position;
        firstText.setText(label);

        firstAdapter.setSelectedPosition(firstSelected);
        firstAdapter.notifyDataSetChanged();

        secondSelected = 0;
        PlantBean plantBean = plantList.get(secondSelected);

        secondId = plantBean.getId();
        secondText.setText(plantBean.getName());

        secondAdapter.setSelectedPosition(secondSelected);
        secondAdapter.notifyDataSetChanged();

        sortOrder = "";
        highlightSortOption(0);
        initData();
    }

    /**
     * Also runs from the popup's dismiss listener, so the window alpha comes back to 1 when the
     * popup closes by an outside touch as well.
     */
    private void dismissSortPopup() {
        sortPopup.dismiss();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1f;
        window.setAttributes(lp);
    }

    /**
     * Five options map in order to highlight indexes 0 to 4 and to sortOrder "", "0", "1", "2",
     * "3" in onClick. Being focusable and outside-touchable, the popup closes on a tap outside it.
     */
    private void initSortPopup() {
        View contentView = LayoutInflater.from(appContext).inflate(R.layout.pp_choosemoney_sort, null);
        contentView.findViewById(R.id.ll_sort_normal).setOnClickListener(this);
        contentView.findViewById(R.id.ll_sort_high).setOnClickListener(this);
        contentView.findViewById(R.id.ll_sort_ins_down).setOnClickListener(this);
        contentView.findViewById(R.id.ll_sort_fast).setOnClickListener(this);
        contentView.findViewById(R.id.ll_sort_moneyh).setOnClickListener(this);

        sortNomalText = (TextView) contentView.findViewById(R.id.tv_sort_normal);
        sortHighText = (TextView) contentView.findViewById(R.id.tv_sort_high);
        sortLowText = (TextView) contentView.findViewById(R.id.tv_sort_ins_down);
        sortFastText = (TextView) contentView.findViewById(R.id.tv_sort_fast);
        sortNHText = (TextView) contentView.findViewById(R.id.tv_sort_moneyh);

        sortPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setTouchable(true);
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);

        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissSortPopup();
            }
        });
        // The default option is highlighted from the start, which matches the empty sortOrder.
        highlightSortOption(0);
    }

    /**
     * Gives the option at the given index the theme color and the other four the plain color. An
     * index outside 0 to 4 changes nothing.
     */
    private void highlightSortOption(int option) {
        switch (option) {
            case 0:
                sortNomalText.setTextColor(activity.getResources().getColor(R.color.theme_color));
                sortHighText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortLowText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortFastText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortNHText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                break;
            case 1:
                sortNomalText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortHighText.setTextColor(activity.getResources().getColor(R.color.theme_color));
                sortLowText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortFastText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortNHText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                break;
            case 2:
                sortNomalText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortHighText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortLowText.setTextColor(activity.getResources().getColor(R.color.theme_color));
                sortFastText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortNHText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                break;
            case 3:
                sortNomalText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortHighText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortLowText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortFastText.setTextColor(activity.getResources().getColor(R.color.theme_color));
                sortNHText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                break;
            case 4:
                sortNomalText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortHighText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortLowText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortFastText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                sortNHText.setTextColor(activity.getResources().getColor(R.color.theme_color));
                break;
        }
    }

    /**
     * Pull-to-refresh reloads page one through initData; showProducts and onFailure stop the
     * spinner.
     */
    private void setupRefreshLayout(SwipeRefreshLayout layout) {

        layout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        layout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    /**
     * 产品点击统计
     */
    private void trackProductClick(String productName, String tittle, String key) {
        // The event label is the product name, or the title when the name is empty.
        String label;
        if (!StringUtils.isEmpty(productName)) {
            label = productName;
        } else {
            label = tittle;
        }

        // onSuccess and onFailure return early for this path, so the event call neither closes the
        // loading dialog nor touches the list.
        requestHelper.addEvent("user/addEvent", "点击",
                "产品点击", "" + label,
                "产品点击", key);
    }

    @Override
    public void onSuccess(String path, JSONObject response) {
        // The event path is checked before the dialog is dismissed, so an event reply cannot close
        // a dialog that is shown for a product load.
        super.onSuccess(path, response);
        if ("user/addEvent".equals(path)) return;
        loadingDialog.dismiss();
        if (ApiPaths.GET_LOAN_PLATFORM_CONFIGS.equals(path)) {
            // Only records with an empty url and isnative other than 1 become type options. The
            // "no limit" entry is put at index 0, and both grids then select index 0.
            JSONArray array = response.optJSONObject("data").optJSONArray("records");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                String url = jsonObject.optString("url");
                int isnative = jsonObject.optInt("isnative");
                if (StringUtils.isEmpty(url) && 1 != isnative) {
                    PlantBean plantBean = new PlantBean();
                    plantBean.setId(jsonObject.optString("id"));
                    plantBean.setName(jsonObject.optString("name"));
                    plantList.add(plantBean);
                }
            }
            PlantBean type = new PlantBean();
            type.setId("");
            type.setName("类型不限");
            plantList.add(0, type);
            secondAdapter.setDataList(plantList);
            secondSelected = 0;
            secondAdapter.setSelectedPosition(secondSelected);
            secondAdapter.notifyDataSetChanged();

            firstAdapter.setDataList(firstList);
            firstSelected = 0;
            firstAdapter.setSelectedPosition(firstSelected);
            firstAdapter.notifyDataSetChanged();
            return;
        }
        // Every other path that reaches this point is handled as a product page.
        showProducts(response);
        // Any successful product response hides the empty view that onFailure shows.
        emptyView.setVisibility(View.INVISIBLE);
    }

    private void showProducts(JSONObject jsonObject) {

        // Stops the refresh spinner first, whatever the records turn out to be.
        JSONObject result = jsonObject.optJSONObject("data");
        refreshLayout.setRefreshing(false);

        JSONArray array = result.optJSONArray("records");
        // A response with no records array ends paging without changing the list.
        if (array == null) {
            produceAdapter.loadMoreEnd();
        } else {
            ArrayList<ProduceBean> list = gson.fromJson(array.toString(), new TypeToken<ArrayList<ProduceBean>>() {
            }.getType());
            if (list.size() == 0) {
                // An empty page on a fresh first-page load clears the list and shows zero counts.
                // An empty load-more page keeps the list and only ends paging.
                if (!loadingMore && page == 1) {
                    produceAdapter.setNewData((List<ProduceBean>) null);
                    mHeaderText.setText("共有0个借贷产品 , 已为您精准推荐0个");
                }
                produceAdapter.loadMoreEnd();
            } else {
                // When loadingMore is true the page is appended to the list; when false it
                // replaces the list. The flag is cleared here or by a failed load-more, and reset in
                // initData.
                if (loadingMore) {
                    loadingMore = false;
                    produceAdapter.addData(list);
                } else {
                    produceAdapter.setNewData(list);
                }
                produceAdapter.loadMoreComplete();
                // The header changes only on page one and shows the total and the smaller of the
                // total and 10. With totalRecords 25 it shows 25 and 10; with 7 it shows 7 and 7.
                int size = result.optInt("totalRecords");
                if (page == 1) {
                    if (size >= 10) {
                        mHeaderText.setText("共有" + size + "个借贷产品 , 已为您精准推荐" + 10 + "个");
                    } else {
                        mHeaderText.setText("共有" + size + "个借贷产品 , 已为您精准推荐" + size + "个");
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(String path, JSONObject response, String message) {
        // Event failures are ignored so they do not stop the spinner, close the dialog or show the
        // empty view.
        if ("user/addEvent".equals(path)) return;
        refreshLayout.setRefreshing(false);
        loadingDialog.dismiss();
        // A null response skips the server message. A failed load-more takes its page back and
        // keeps the list, whose footer asks for that page again; otherwise the empty view and
        // network message are shown either way.
        if (response != null) {
            // The toast text is the msg field inside the response's data object.
            JSONObject result = response.optJSONObject("data");
            String msg = result.optString("msg");
            ToastUtils.showToast(activity, msg);
        }
        produceAdapter.loadMoreFail();
        if (loadingMore) {
            loadingMore = false;
            page -= 1;
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText("加载失败,请检查网络状态!");
    }

    /**
     * The backdrop closes the grids, the two tabs toggle their grids, and the sort icon opens the
     * popup only if it is not already showing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.v_selected:
                hideGrids();
                break;
            case R.id.img_sort:
                if (sortPopup != null && !sortPopup.isShowing()) {
                    showSortPopup();
                }
                break;
            case R.id.first:
                showFirstGrid();
                break;
            case R.id.second:
                showSecondGrid();
                break;
            // Each sort option shows the dialog, closes the popup, sets sortOrder, reloads page
            // one through initData and highlights its own text.
            case R.id.ll_sort_normal:
                loadingDialog.show();
                dismissSortPopup();
                sortOrder = "";
                initData();
                highlightSortOption(0);
                break;
            case R.id.ll_sort_high:
                loadingDialog.show();
                dismissSortPopup();
                sortOrder = "0";
                initData();
                highlightSortOption(1);
                break;
            case R.id.ll_sort_ins_down:
                loadingDialog.show();
                dismissSortPopup();
                sortOrder = "1";
                initData();
                highlightSortOption(2);
                break;
            case R.id.ll_sort_fast:
                loadingDialog.show();
                dismissSortPopup();
                sortOrder = "2";
                initData();
                highlightSortOption(3);
                break;
            case R.id.ll_sort_moneyh:
                loadingDialog.show();
                dismissSortPopup();
                sortOrder = "3";
                initData();
                highlightSortOption(4);
                break;
        }
    }

}
