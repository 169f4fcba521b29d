/*
 * Runs the home screen of a loan-listing app: a header with an auto-scrolling banner, a category
 * grid, amount tabs and a rotating ticker, above a paged product list with pull-to-refresh and
 * load-more. initData sends three requests: user info, the home index and product page 1. Every
 * reply comes back through onSuccess or onFailure and is routed by its tag. The home reply goes to
 * handleHomeData, which stores config switches, renders the banner and grid through lazyLoad,
 * checks for an update, builds the ticker and broadcasts the popup. currentPage and loadingMore
 * are shared by the refresh listener, LoadMoreListener, onSuccess and onFailure. They decide
 * whether a product page replaces the list or is appended to it.
 */
package com.calvivio.cainiaodaikuan.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrarel.AutoScrollViewPager;
import com.galrarel.ViewInitializer;
import com.utils.module.PreferenceUtils;
import com.utils.module.DisplayUtils;
import com.utils.module.StringUtils;
import com.utils.module.ViewSizeUtils;
import com.utils.module.toast.AppHelper;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.BannerAdapter;
import com.calvivio.cainiaodaikuan.adapter.MainGridAdapter;
import com.calvivio.cainiaodaikuan.adapter.ProduceStarAdapter;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.bean.ScrollProductBean;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SystemNoticeRecyleVActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseFragment;
import com.calvivio.cainiaodaikuan.ui.ticker.TextCarousel;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    /**
     * Ticker lines built by handleHomeData, one per entry of scrollProductBeen and in the same
     * order. The ticker's click position can therefore index scrollProductBeen directly.
     */
    private ArrayList<SpannableString> notices;
    private SwipeRefreshLayout srlRefresh;
    private TextCarousel noticeText;
    private BannerAdapter bannerAdapter;
    private AutoScrollViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Stays null until a home reply arrives; while it is null, lazyLoad leaves the banner alone
     * and only refreshes the grid.
     */
    private JSONArray bannerJson;
    private MainGridAdapter mainGridAdapter;
    private JSONArray categoryJson;
    private View headerView;
    private ProduceStarAdapter produceAdapter;
    private boolean loadingMore;//是否正在加载更多
    private TextView getMoneyAll;//全部金额
    private TextView getMoneyLower;//2000元以下
    private TextView getMoneyMore2000;//2000-5000
    private TextView getMoneyMore5000;//5000-10000
    private TextView getMoneyMore10000;//10000以上
    private ImageView getMoneyFromHome;
    private Gson gson;
    private String[] bannerKeyName = {"main_banner_top_1", "main_banner_top_2", "main_banner_top_3",
            "main_banner_top_4", "main_banner_top_5"};
    /**
     * Number of the product page last requested. The refresh listener and initData reset it to 1,
     * a load-more raises it by one, and a failure steps it back.
     */
    private int currentPage = 1;
    private View emptyView;
    private TextView tvEmpty;
    private com.bigkoo.pickerview.OptionsPickerView pvOptions;
    /**
     * kinds and kindIds are parallel lists filled in initListener. Index i is both the picker row
     * and the tab position passed to sendChooseBoard.
     */
    private ArrayList<String> kinds;
    private ArrayList<String> kindIds;

    /**
     * Intent action of the local broadcast that carries the first popup entry from the home reply.
     */
    public final String mainBannerAction = "MainBanner";
    /**
     * The ticker's source entries, cleared and refilled with random picks on every home reply.
     */
    private ArrayList<ScrollProductBean> scrollProductBeen;
    private String[] cityName;
    private String[] surnames;
    private String[] salutations;

    /**
     * Pools for the random ticker lines built in handleHomeData. A value listed more than once is
     * drawn more often: 上海 appears many times in cityName, 周 twice in surnames, and 先生 is 5 of
     * the 7 entries in salutations.
     */
    public HomeFragment() {
        //用户隐私模拟数据
        cityName = new String[]{"上海", "东莞", "中山", "临沂", "乌鲁木齐", "乐山", "佛山", "保定", "兰州", "北京", "南京",
                "南昌", "南通", "厦门", "合肥", "吉林", "呼和浩特", "哈尔滨", "唐山", "嘉兴", "大连", "天津", "太原",
                "宁德", "宁波", "宜昌", "宿迁", "常州", "广州", "廊坊", "徐州", "德阳", "怀化", "惠州", "成都", "扬州",
                "无锡", "昆明", "杭州", "柳州", "桂林", "武汉", "汕头", "上海", "上海", "上海", "上海", "上海", "上海",
                "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海",
                "上海", "上海", "上海", "上海", "江门", "沈阳", "泉州", "洛阳", "济南",
                "济宁", "海口", "淄博", "深圳", "温州", "湖州", "珠海", "烟台", "石家庄", "福州", "绍兴", "绵阳", "西安", "贵阳", "长沙", "青岛", "郑州", "长春"};
        surnames = new String[]{"李", "王", "张", "刘", "程", "杨", "赵", "黄", "周", "吴", "徐", "孙", "胡", "周",
                "苏", "卢", "蒋", "蔡", "白", "丘", "龚", "邵", "万", "段", "廖", "钟", "丁", "沈", "彭", "邓", "梁"};
        salutations = new String[]{"先生", "女士", "先生", "女士", "先生", "先生", "先生"};
    }

    /**
     * The list uses ProduceStarAdapter with the recommend item layout. Load-more is routed through
     * LoadMoreListener, so paging state stays in this fragment's fields.
     */
    private void initRecommendAdapter() {
        //此处添加适配器
        produceAdapter = new ProduceStarAdapter(R.layout.item_lv_mainfg_recomand, activity);
        //此处开启加载更多功能
        produceAdapter.setOnLoadMoreListener(new LoadMoreListener());
        produceAdapter.openLoadAnimation(com.chad.library.adapter.base.BaseQuickAdapter.ALPHAIN);
    }

    /**
     * Inflates the list header and wires its banner pager, amount tabs and grid. It needs
     * initParams to have run first, because it hands over the bannerAdapter and mainGridAdapter
     * created there. The six amount views all send their clicks to this fragment's onClick.
     */
    private View initTopData() {
        View topView = View.inflate(activity, R.layout.main_fg_top, null);
        viewPager = (AutoScrollViewPager) topView.findViewById(R.id.vp_top_mainfg);
        viewPager.setAdapter(bannerAdapter);
        indicatorLayout = (LinearLayout) topView.findViewById(R.id.ll_top_container);
        getMoneyAll = (TextView) topView.findViewById(R.id.tv_get_money_all);
        getMoneyLower = (TextView) topView.findViewById(R.id.tv_get_money_lower2000);
        getMoneyMore2000 = (TextView) topView.findViewById(R.id.tv_get_money_more2000);
        getMoneyMore5000 = (TextView) topView.findViewById(R.id.tv_get_money_more5000);
        getMoneyMore10000 = (TextView) topView.findViewById(R.id.tv_get_money_more10000);
        getMoneyFromHome = (ImageView) topView.findViewById(R.id.tv_get_money_from_home);
        getMoneyAll.setOnClickListener(this);
        getMoneyLower.setOnClickListener(this);
        getMoneyMore2000.setOnClickListener(this);
        getMoneyMore5000.setOnClickListener(this);
        getMoneyMore10000.setOnClickListener(this);
        getMoneyFromHome.setOnClickListener(this);
        ((GridView) topView.findViewById(R.id.gv_identify_mainfg)).setAdapter(mainGridAdapter);
        return topView;
    }

    /**
     * 当前选中的金额档位
     */
    private int choosePostion = 0;

    /**
     * Tells other parts of the app which amount band was chosen instead of filtering here. The
     * extras are the id and label at the same index, plus the index itself. For example, position
     * 4 sends id "10000p", value "10000以上" and position 4. LocalBroadcastManager delivers only to
     * receivers inside this app's process.
     */
    private void sendChooseBoard(int postion) {
        //发个广播
        Intent intent = new Intent();
        intent.setAction("ChooseBorad");
        Bundle bundle = new Bundle();
        bundle.putString("id", kindIds.get(postion));
        bundle.putInt("position", postion);
        bundle.putString("value", kinds.get(postion));
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    //埋点：产品名为空时使用标题
    private void trackProductClick(String productName, String title, String key, String eventName) {
        String name = !StringUtils.isEmpty(productName) ? productName : title;
        // The event goes out with the tag "user/addEvent"; onSuccess skips that tag entirely, so
        // tracking replies never touch the list, the spinner or the empty view.
        requestHelper.addEvent("user/addEvent", "点击", "产品点击", "" + name, eventName, key);
    }

    /**
     * Finds the views, builds the list with its header, and sets up refresh, item clicks and the
     * amount picker. headerView must exist before handleHomeData runs, because the ticker's
     * TextSwitcher is looked up inside it.
     */
    @Override
    protected void initListener() {
        rootView.findViewById(R.id.rl_choose).setOnClickListener(this);
        rootView.findViewById(R.id.img_notice).setOnClickListener(this);
        rootView.findViewById(R.id.img_notice_round_bg).setOnClickListener(this);
        //此处加载空白页面
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);
        tvEmpty = (TextView) rootView.findViewById(R.id.tv_empty);

        srlRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        RecyclerView rvProducts = (RecyclerView) rootView.findViewById(R.id.recylerv);
        rvProducts.setLayoutManager(new LinearLayoutManager(appContext));
        initRecommendAdapter();
        rvProducts.setAdapter(produceAdapter);
        // The header is created after the adapter is attached, then added as the list's header
        // view, so the banner and tabs scroll together with the products.
        headerView = initTopData();
        produceAdapter.addHeaderView(headerView);

        // Tapping a product opens its detail page with id, productName and eventName extras, after
        // logging the click. Without a token it opens the login screen instead and logs nothing.
        produceAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                if (!StringUtils.isEmpty(UserManager.token)) {
                    ProduceBean produceBean = produceAdapter.getItem(position);

                    trackProductClick(produceBean.getProductName(), produceBean.getTittle(), produceBean.getKey(), "产品点击");

                    intent = new Intent(activity, ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", (produceBean.getId()));
                    bundle.putString("productName", produceBean.getProductName());
                    bundle.putString("eventName", "产品点击");
                    intent.putExtras(bundle);

                } else {
                    intent = new Intent(activity, LoginNewActivity.class);
                }
                activity.startActivity(intent);

            }
        });
        //下拉刷新
        srlRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        srlRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        //设置下拉刷新监听器
        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and clears loadingMore, so the first page that comes
                // back replaces the list instead of being appended.
                currentPage = 1;
                loadingMore = false;
                requestHelper.requestIndex("user/index", AppConfig.versionName, false);
                requestHelper.requestPage(ApiPaths.GET_LOAN_PLATFORMS, currentPage, 6);
            }
        });



        //金额选择
        kinds = new ArrayList<>();
        // The five bands, in the same order as the five tab views handled in onClick: 0 is 金额不限
        // and 4 is 10000以上.
        kindIds =new ArrayList<>();
        kinds.add("金额不限");
        kindIds.add("");
        kinds.add("2000以下");
        kindIds.add("2000m");
        kinds.add("2000-5000");
        kindIds.add("2000-5000");
        kinds.add("5000-10000");
        kindIds.add("5000-10000");
        kinds.add("10000以上");
        kindIds.add("10000p");
        // The picker only reports the chosen row; options1 is used as an index into kinds and
        // kindIds, and the other two option columns are ignored.
        pvOptions = new com.bigkoo.pickerview.OptionsPickerView.Builder(activity, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                sendChooseBoard(options1);
            }
        })
                .setSubmitColor(appContext.getResources().getColor(R.color.theme_color))
                .setCancelColor(appContext.getResources().getColor(R.color.color_333333))
                .setTitleBgColor(appContext.getResources().getColor(R.color.color_f2f2f7))
                .setContentTextSize(17)
                .build();

    }

    /**
     * Creates the state and adapters that initListener and handleHomeData rely on, so it has to
     * run before them.
     */
    @Override
    protected void initParams() {
        notices = new ArrayList<>();
        scrollProductBeen = new ArrayList<>();
        noticeText = new TextCarousel(activity);
        bannerAdapter = new BannerAdapter(appContext);
        mainGridAdapter = new MainGridAdapter(activity);
        gson = new Gson();
    }

    /**
     * Uses the viewPager found in initTopData, so it only works after initListener has run. The
     * auto-scroll interval is set here, and scrolling begins in lazyLoad once banner data exists.
     */
    @Override
    protected void initView() {
        viewPager.setAdapter(bannerAdapter);
        viewPager.setInterval(2500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_mainrefragment;
    }

    /**
     * The user-info request is answered through UserManager.updateUser in onSuccess. Page 1 is
     * requested with 6 as its last argument, the same value the refresh and load-more paths use.
     */
    @Override
    protected void initData() {
        requestHelper.requestWithToken(ApiPaths.GET_INFO, UserManager.token);
        //发起同步主页数据的请求
        requestHelper.requestIndex("user/index", AppConfig.versionName, false);
        loadingMore = false;
        currentPage = 1;
        requestHelper.requestPage(ApiPaths.GET_LOAN_PLATFORMS, currentPage, 6);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ticker's timer thread would otherwise tick on, and hold this screen, after it is gone.
        noticeText.stop();
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        showNoticeDot();
    }

    /** The dot beside the bell shows while UserManager holds that there are unseen system messages. */
    public void showNoticeDot() {
        if (rootView != null) {
            rootView.findViewById(R.id.img_notice_round_bg).setVisibility(
                    UserManager.getInstance().hasNewNotice() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pushes the stored home data into the views. It runs from handleHomeData after every home
     * reply and may also be called from outside, so each part checks whether its data has arrived
     * yet. The indicator gets one dot per banner entry and is sized from a hundredth of the screen
     * width.
     */
    @Override
    public void lazyLoad() {
        if (notices != null && notices.size() > 0) {
            noticeText.setTexts(notices);
        }
        if (bannerJson != null) {
            bannerAdapter.initIndicator(indicatorLayout, R.layout.single_circleimg, bannerJson.length(), R.mipmap.vp_choose, R.mipmap.vp_unchoose, DisplayUtils.getScreenWidth(appContext) / 100);
            // Each page takes its image, and what its click opens, from the JSON object at the
            // same index.
            bannerAdapter.setPages(bannerJson.length(), R.layout.vp_item_banner_mainfg, new ViewInitializer() {
                @Override
                public void initView(View view, final int index) {
                    final JSONObject json = bannerJson.optJSONObject(index);
                    ImageView imageView = (ImageView) view.findViewById(R.id.auto_vp_img);
                    // Keeps the pager's height at a 240:750 ratio to its width.
                    ViewSizeUtils.setHeightByRatio(viewPager, appContext, 240.0F, 750.0F);
                    com.bumptech.glide.Glide.with(appContext).load(json.optString("image")).placeholder(R.mipmap.img_empty).centerCrop().into(imageView);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //先判断当前用户是否已经登录
                            if (StringUtils.isEmpty(UserManager.token)) {
                                // Logged-out users go to login whatever the banner holds.
                                Intent intent = new Intent(activity, LoginNewActivity.class);
                                activity.startActivity(intent);
                            } else {
                                String webUrl = json.optString("url");
                                String productName = json.optString("productName");
                                String productTitle = json.optString("tittle");
                                String id = json.optString("id");
                                // A banner with neither url nor productName does nothing when
                                // tapped.
                                if (!StringUtils.isEmpty(webUrl) || !StringUtils.isEmpty(productName)) {
                                    Bundle bundle = new Bundle();
                                    Intent intent;
                                    if (!StringUtils.isEmpty(productName)) {
                                        //有产品名，进入产品详情
                                        trackProductClick(productName, productTitle, json.optString("key"), "banner点击");
                                        // A product name takes priority over a url: the detail
                                        // page opens and also receives the full banner JSON as a
                                        // string.
                                        intent = new Intent(activity, ProductDetailActivity.class);
                                        bundle.putString("productName", productName);
                                        bundle.putString("id", id);
                                        bundle.putString("bannerJson", json.toString());
                                        bundle.putString("eventName", "banner点击");
                                        intent.putExtras(bundle);
                                    } else if (StringUtils.isEmpty(UserManager.token)) {
                                        intent = new Intent(activity, LoginNewActivity.class);
                                        ToastUtils.showToast(activity, "请先登录!");
                                    } else {
                                        //没有产品名，打开网页
                                        trackProductClick(productName, productTitle, json.optString("key"), "banner点击");
                                        // With only a url, the web page opens with the banner's
                                        // "tittle" as its title.
                                        intent = new Intent(activity, WebviewActivity.class);
                                        bundle.putString("id", id);
                                        bundle.putString("webUrl", webUrl);
                                        bundle.putString("webTitle", productTitle);
                                        bundle.putString("productName", productName);
                                        intent.putExtras(bundle);
                                        intent.putExtras(bundle);
                                    }
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    });
                }
            });
            bannerAdapter.notifyDataSetChanged();
            // The pager starts at item 1 and auto-scrolls on the interval set in initView.
            viewPager.setCurrentItem(1);
            viewPager.startAutoScroll();
        }
        // categoryJson is passed on as it stands, including before any home reply has set it.
        mainGridAdapter.setData(categoryJson);
        mainGridAdapter.notifyDataSetChanged();
    }


    private class LoadMoreListener implements com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener {

        @Override
        public void onLoadMoreRequested() {
            // loadingMore is an in-flight flag here. While it is true, further load-more calls
            // are ignored. onSuccess and onFailure for the product list and the refresh listener
            // clear it.
            if (!loadingMore) {
                loadingMore = true;
                currentPage++;
                requestHelper.requestPage(ApiPaths.GET_LOAN_PLATFORMS, currentPage, 6);
            }
        }
    }


    /**
     * Handles the reply to "user/index", which onSuccess routes here as any tag that is not user
     * info, a product page or tracking. Missing numeric switches read as 0 through optInt. The
     * steps run in order: store the config, render the banner and grid, check for an update,
     * rebuild the ticker, broadcast the popup. A null reply changes nothing.
     */
    private void handleHomeData(JSONObject json) {
        //主页的数据
        if (json != null) {
            AppConfig.mainSwitch = json.optInt("main.switch");
            AppConfig.cashOutWechat = json.optString("cash_out_wechat");
            AppConfig.withdrawSwitch = json.optInt("main_switch_withdraw");
            AppConfig.studentLoanSwitch = json.optInt("main_switch_student_loan");

            // These two arrays must be stored before lazyLoad is called just below, because
            // lazyLoad reads only these fields.
            bannerJson = json.optJSONArray("main.banner0");

            categoryJson = json.optJSONArray("categories");

            lazyLoad();

            //检查是否有新版本
            checkForUpdate(json);

            //滚动标题，填充数据。
            scrollProductBeen.clear();

            // The ticker is built only from this array. If it is missing or empty, no entries are
            // made and the ticker is given an empty list.
            JSONArray topProductsSimple = json.optJSONArray("loanPlatformsSimple");//拿到推荐产品。

            if (topProductsSimple != null && topProductsSimple.length() > 0) {

                // Makes 400 entries. Each one draws a product, surname, salutation, city and
                // amount at random and independently, so the same product or person can repeat.
                for (int i = 0; i < 400; i++) {


                    Random random = new Random();
                    //随机取一个产品
                    int topIndex = random.nextInt(topProductsSimple.length());
                    // The product's tittle, productName, id and loan range are copied for the
                    // click handler. The person fields come from the pools set up in the
                    // constructor.
                    JSONObject jsonObj = topProductsSimple.optJSONObject(topIndex);
                    ScrollProductBean scrollProductBean = new ScrollProductBean();
                    scrollProductBean.setTitle(jsonObj.optString("tittle"));
                    scrollProductBean.setProductName(jsonObj.optString("productName"));
                    scrollProductBean.setId(jsonObj.optInt("id"));
                    scrollProductBean.setLoanScopeEnd(jsonObj.optInt("loanScopeEnd"));
                    scrollProductBean.setLoanScopeStart(jsonObj.optInt("loanScopeStart"));

                    //设置姓名
                    int index = random.nextInt(surnames.length);
                    scrollProductBean.setPersonName(surnames[index]);
                    //设置先生女士，随机数据
                    int sexIndex = random.nextInt(salutations.length);
                    scrollProductBean.setPersonSex(salutations[sexIndex]);
                    //设置城市
                    int cityIndex = random.nextInt(cityName.length);
                    scrollProductBean.setPersonCity(cityName[cityIndex]);

                    //从额度列表中随机取一个
                    String loanScopeGrads = jsonObj.optString("loanScopeGrads");
                    // Newlines are removed before splitting, so "1000,\n2000,3000" becomes
                    // "1000,2000,3000" and gives three amounts to choose from.
                    loanScopeGrads = loanScopeGrads.replace("\n", "");
                    String[] amounts = loanScopeGrads.split(",");
                    //产生随机数。
                    int amountIndex = random.nextInt(amounts.length);

                    // Only the amount text is stored; it goes into the sentence unchanged.
                    scrollProductBean.setPersonLoan(amounts[amountIndex]);
                    //添加到list
                    scrollProductBeen.add(scrollProductBean);
                }
            }

            // Emptied before refilling, so notices again matches scrollProductBeen one-to-one.
            notices.clear();

            for (ScrollProductBean product : scrollProductBeen) {
                StringBuilder sp = new StringBuilder();
                sp.append(product.getPersonCity()).append("的").append(product.getPersonName()).append(product.getPersonSex())
                        .append("刚申请的").append(product.getProductName()).append(product.getPersonLoan())
                        .append("元已经放款成功");
                SpannableString ss = new SpannableString(sp.toString());
                // Bolds and colours the product name. For example, city 北京, surname 王 and
                // salutation 女士 give "北京的王女士刚申请的" (10 chars), with "请的" at index 8. start is 10,
                // and a 3-character name ends at 13. None of the pools contain 请, so indexOf finds
                // the fixed "刚申请的".
                int start = sp.indexOf("请的") + 2;
                int endIndex = start + product.getProductName().length();
                ss.setSpan(new StyleSpan(Typeface.BOLD), start, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_orange_color)), start, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                notices.add(ss);
            }

            // The new texts are handed to the ticker, and then the switcher and click listener are
            // attached on each home reply.
            noticeText.setTexts(notices);

            noticeText.attachSwitcher((TextSwitcher) (headerView.findViewById(R.id.textSwitcher1)), new TextCarousel.OnTextClickListener() {
                @Override
                public void onItemClick(int position) {
                    //顶部文字点击，进入产品详情
                    if (StringUtils.isEmpty(UserManager.token)) {
                        Intent intentLogin = new Intent(activity, LoginNewActivity.class);
                        activity.startActivity(intentLogin);
                    } else {
                        //使用当前的数据，跳转详情。
                        ScrollProductBean scrollProductBean = scrollProductBeen.get(position);
                        // Ticker clicks are logged with an empty key, unlike list and banner
                        // clicks, which pass the product's key.
                        trackProductClick(scrollProductBean.getProductName(), scrollProductBean.getTitle(), "", "产品点击");

                        Intent intent = new Intent(activity, ProductDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("productName", scrollProductBean.getProductName());
                        bundle.putString("id", scrollProductBean.getId() + "");
                        bundle.putString("eventName", "产品点击");
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            });

            //弹窗数据通过广播发送
            JSONArray popup = json.optJSONArray("popup");
            // Only the first popup entry is sent. Its "key" travels under the extra name umengKey,
            // and the whole object is sent as bannerJson.
            if (null != popup && popup.length() > 0) {
                JSONObject json0 = popup.optJSONObject(0);
                Intent intent = new Intent();
                intent.setAction(mainBannerAction);
                Bundle bundle = new Bundle();
                bundle.putString("umengKey", json0.optString("key"));
                bundle.putString("id", json0.optString("id"));
                bundle.putString("productName", json0.optString("productName"));
                bundle.putString("iconUrl", json0.optString("image"));
                bundle.putString("url", json0.optString("url"));
                bundle.putString("bannerJson", json0.toString());
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }

    /**
     * Shows the update dialog only when the server's latest_version is above the installed version
     * code and the stored flag for that version number is still true.
     */
    private void checkForUpdate(JSONObject json) {
        final int latestVersion = json.optInt("latest_version");
        // The flag is stored under a key made from the version number. Choosing 以后再说 writes false
        // only for that version, so a later, higher latest_version uses a fresh key and asks
        // again.
        if (latestVersion > AppHelper.getVersionCode(activity) && PreferenceUtils.getBoolean(activity, "needsUpdate", "" + latestVersion)) {
            new AlertDialog.Builder(activity).setTitle("新版来袭")
                    .setMessage(json.optString("update_content"))
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转应用市场
                            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //该版本不再提示
                            PreferenceUtils.putBoolean(activity, "needsUpdate", "" + latestVersion, false);
                        }
                    }).create().show();
        }
    }

    /**
     * Every reply except tracking stops the refresh spinner first. The data object is then picked
     * out of the body and sent on by tag.
     */
    @Override
    public void onSuccess(String tag, JSONObject jsonObject) {
        if(!"user/addEvent".equals(tag)){
            //先取消刷新
            srlRefresh.setRefreshing(false);
            super.onSuccess(tag, jsonObject);
            JSONObject data = jsonObject.optJSONObject("data");
            if (tag.equals(ApiPaths.GET_INFO)) {
                UserManager.getInstance().updateUser(data);
            } else if (ApiPaths.GET_LOAN_PLATFORMS.equals(tag)) {
                // The page's "records" array is parsed with Gson into ProduceBean objects. An
                // empty page tells the adapter there is nothing more to load.
                ArrayList<ProduceBean> lists = gson.fromJson(data.optJSONArray("records").toString(), new TypeToken<ArrayList<ProduceBean>>() {
                }.getType());
                if (lists == null || lists.size() == 0) {
                    produceAdapter.loadMoreEnd();
                } else {
                    // loadingMore false means the response is page 1 (first load or refresh), so it
                    // replaces the list. True means a load-more page, which is appended.
                    if (!loadingMore) {
                        //重新加载
                        produceAdapter.setNewData(lists);
                    } else {
                        //加载更多，需要关闭的加载更多的loadmore
                        produceAdapter.addData(lists);
                        produceAdapter.loadMoreComplete();
                    }
                }
                // Cleared after every product reply, empty ones included, so a later scroll to the
                // bottom can request the next page.
                loadingMore = false;
            } else {
                //主页请求成功
                handleHomeData(data);
                // A successful home reply hides the empty view that an earlier failure may have
                // shown.
                emptyView.setVisibility(View.INVISIBLE);

            }
        }
    }

    @Override
    public void onFailure(String tag, JSONObject jsonObject, String message) {
        //关闭或者停止刷新
        srlRefresh.setRefreshing(false);
        // Tracking and user-info failures leave the page and the empty view as they are. A failed
        // load-more keeps the list and lets its footer ask again. Any other failure shows the empty
        // view with a network message.
        if (!"user/addEvent".equals(tag) && !tag.equals(ApiPaths.GET_INFO)) {
            //加载失败，回退页码
            currentPage--;
            // Clamped at 1. For example, a failed load-more of page 3 steps back to 2, while a
            // failure at page 1 drops to 0 and is reset to 1.
            currentPage = (currentPage > 1 ? currentPage : 1);
            // Only a failed load-more leaves early. Its footer switches to the failed state, and
            // the list and the empty view stay as they are.
            if (loadingMore && ApiPaths.GET_LOAN_PLATFORMS.equals(tag)) {
                loadingMore = false;
                produceAdapter.loadMoreFail();
                return;
            }
            // The empty view has this fragment as its click listener, and onClick takes no action
            // for it.
            emptyView.setVisibility(View.VISIBLE);
            tvEmpty.setText("加载失败,请检查网络状态!");
        }
    }

    /**
     * Handles the filter row, the notice bell and its dot, and the six amount views from the
     * header.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_choose:
                //打开对话框
                //设置选中值
                pvOptions.setPicker(kinds);
                // The picker is given kinds on each open, so its row indexes always match kindIds.
                pvOptions.show();
                break;
            case R.id.img_notice:
            case R.id.img_notice_round_bg:
                //弹出系统消息界面
                boolean isLogin = !StringUtils.isEmpty(UserManager.token);
                // Both the bell and its dot open system messages when a token exists, otherwise
                // the login screen.
                if (!isLogin) {
                    Intent intentLogin = new Intent(activity, LoginNewActivity.class);
                    startActivity(intentLogin);
                } else {
                    Intent intent = new Intent(activity, SystemNoticeRecyleVActivity.class);
                    activity.startActivity(intent);
                }

                break;
            case R.id.tv_get_money_all:
                //全部金额
                sendChooseBoard(0);
                // Each tab case follows the same pattern: broadcast its index, give the chosen
                // view one colour value and the other four another, then record the index in
                // choosePostion.
                getMoneyAll.setTextColor(-14243335);
                getMoneyLower.setTextColor(-13421773);
                getMoneyMore2000.setTextColor(-13421773);
                getMoneyMore5000.setTextColor(-13421773);
                getMoneyMore10000.setTextColor(-13421773);
                choosePostion = 0;
                break;
            case R.id.tv_get_money_lower2000:
                //2000以下
                sendChooseBoard(1);
                getMoneyAll.setTextColor(-13421773);
                getMoneyLower.setTextColor(-14243335);
                getMoneyMore2000.setTextColor(-13421773);
                getMoneyMore5000.setTextColor(-13421773);
                getMoneyMore10000.setTextColor(-13421773);
                choosePostion = 1;
                break;
            case R.id.tv_get_money_more2000:
                //2000-5000
                sendChooseBoard(2);
                getMoneyAll.setTextColor(-13421773);
                getMoneyLower.setTextColor(-13421773);
                getMoneyMore2000.setTextColor(-14243335);
                getMoneyMore5000.setTextColor(-13421773);
                getMoneyMore10000.setTextColor(-13421773);
                choosePostion = 2;
                break;
            case R.id.tv_get_money_more5000:
                //5000-10000
                sendChooseBoard(3);
                getMoneyAll.setTextColor(-13421773);
                getMoneyLower.setTextColor(-13421773);
                getMoneyMore2000.setTextColor(-13421773);
                getMoneyMore5000.setTextColor(-14243335);
                getMoneyMore10000.setTextColor(-13421773);
                choosePostion = 3;
                break;
            case R.id.tv_get_money_more10000:
                //10000以上
                sendChooseBoard(4);
                getMoneyAll.setTextColor(-13421773);
                getMoneyLower.setTextColor(-13421773);
                getMoneyMore2000.setTextColor(-13421773);
                getMoneyMore5000.setTextColor(-13421773);
                getMoneyMore10000.setTextColor(-14243335);
                choosePostion = 4;
                break;
            // Sends the band chosen last from the tabs, or position 0 if no tab has been tapped
            // yet.
            case R.id.tv_get_money_from_home:
                //按当前选中的金额档位发送
                sendChooseBoard(choosePostion);
                break;
            default:
                break;
        }
    }
}
