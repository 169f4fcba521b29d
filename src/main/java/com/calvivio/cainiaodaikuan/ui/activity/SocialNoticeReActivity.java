/*
 * Community messages screen: four tabs over a ViewPager of four fragments, plus a header with the
 * user's avatar, name, level, credits and unread count. Tab index, fragment order and page
 * position must line up. Tabs and fragments are both in notice, page, reply, collect order, mapped
 * to positions 0 to 3. A tab click restyles the tabs and moves the pager. A swipe reaches the same
 * styling through onPageSelected, and onPageScrolled keeps the indicator in step with the drag.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.FragmentListAdapter;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.ui.notice.fragment.SocialCollectFragment;
import com.calvivio.cainiaodaikuan.ui.notice.fragment.SocialMessageFragment;
import com.calvivio.cainiaodaikuan.ui.notice.fragment.SocialReplyFragment;
import com.calvivio.cainiaodaikuan.ui.notice.fragment.SocialThemeFragment;
import com.calvivio.cainiaodaikuan.view.indicater.ViewPagerIndicator;

import java.util.ArrayList;

public class SocialNoticeReActivity extends BaseActivity {

    private TextView noticeTab;
    private TextView pageTab;
    private TextView replyTab;
    private TextView collectTab;
    private ViewPagerIndicator indicator;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private FragmentListAdapter pagerAdapter;
    private TextView socialNumText;
    /**
     * Selected and unselected colours and text sizes; every call to setTabStyles passes exactly
     * one selected pair, for the active tab.
     */
    private int selectedColor = Color.parseColor("#269FF9");
    private int normalColor = Color.parseColor("#3b3b3b");
    /**
     * Sizes go to TextView.setTextSize(float), which reads them as sp.
     */
    private float selectedSize = 15;
    private float normalSize = 13;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_socialnoticere;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        titleView.setText("社区消息");
        indicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        // indicator and viewPager are kept as fields because the page listener uses both after
        // this method returns.
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);

        //tab初始化
        noticeTab = (TextView) findViewById(R.id.mynotice);
        pageTab = (TextView) findViewById(R.id.my_page);
        replyTab = (TextView) findViewById(R.id.my_reply);
        collectTab = (TextView) findViewById(R.id.my_collect);
        socialNumText = (TextView) findViewById(R.id.tv_social_num);

        //监听按钮新
        noticeTab.setOnClickListener(this);
        pageTab.setOnClickListener(this);
        replyTab.setOnClickListener(this);
        collectTab.setOnClickListener(this);


        SocialMessageFragment messageFragment = new SocialMessageFragment();
        SocialThemeFragment themeFragment = new SocialThemeFragment();
        SocialReplyFragment replyFragment = new SocialReplyFragment();
        SocialCollectFragment collectFragment = new SocialCollectFragment();

        //吧fragment加入到集合中
        fragments = new ArrayList<>();
        fragments.add(messageFragment);
        fragments.add(themeFragment);
        fragments.add(replyFragment);
        fragments.add(collectFragment);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);

        //对ViewPager.FragmentAdapter setAdapter
        viewPager.setAdapter(pagerAdapter);
        // The page listener is added only afterwards, so the first tab is styled directly here
        // instead of through onPageSelected.
        viewPager.setCurrentItem(0);

        //指定显示第一个tab
        setTabStyles(selectedColor, normalColor, normalColor,
                normalColor, selectedSize, normalSize, normalSize, normalSize);


        setupPageListener();

        UserManager userManager = UserManager.getInstance();
        // Header data is read from UserManager once at setup; the avatar shows the default head
        // image while it loads.
        com.bumptech.glide.Glide.with(context).load(userManager.getIcon())
                .placeholder(R.mipmap.default_head)
                .centerCrop()
                .into((ImageView) contentView.findViewById(R.id.empty_img));
        ((TextView) findViewById(R.id.tv_username)).setText(userManager.getNickname());
        ((TextView) findViewById(R.id.tv_level)).setText("Lv : " + userManager.getGrade());
        ((TextView) findViewById(R.id.tv_experience)).setText("经验:" + userManager.getCredits());

        //设置消息数目
        int news = UserManager.getInstance().getNews();
        // The badge shows only a positive count; zero or negative hides it while keeping its
        // space.
        if (news > 0) {
            socialNumText.setVisibility(View.VISIBLE);
            socialNumText.setText("" + news);
        } else {
            socialNumText.setVisibility(View.INVISIBLE);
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            case R.id.mynotice:
                // Styling is set here and again by onPageSelected when the page actually changes,
                // so both paths end with the same look.
                setTabStyles(selectedColor, normalColor, normalColor,
                        normalColor, selectedSize, normalSize, normalSize, normalSize);
                viewPager.setCurrentItem(0);
                break;
            case R.id.my_page:
                setTabStyles(normalColor, selectedColor, normalColor,
                        normalColor, normalSize, selectedSize, normalSize, normalSize);
                viewPager.setCurrentItem(1);
                break;
            case R.id.my_reply:
                setTabStyles(normalColor, normalColor, selectedColor,
                        normalColor, normalSize, normalSize, selectedSize, normalSize);
                viewPager.setCurrentItem(2);
                break;
            case R.id.my_collect:
                setTabStyles(normalColor, normalColor, normalColor,
                        selectedColor, normalSize, normalSize, normalSize, selectedSize);
                viewPager.setCurrentItem(3);
                break;
        }
    }

    /**
     * 更新tab文字大小样式
     */
    private void setTabStyles(int noticeColor, int pageColor, int replyColor, int collectColor,
                              float noticeSize, float pageSize, float replySize, float collectSize) {
        // Colours are set first, then sizes, one per tab in notice, page, reply, collect order;
        // the parameters follow the same order.
        noticeTab.setTextColor(noticeColor);
        pageTab.setTextColor(pageColor);
        replyTab.setTextColor(replyColor);
        collectTab.setTextColor(collectColor);
        noticeTab.setTextSize(noticeSize);
        pageTab.setTextSize(pageSize);
        replyTab.setTextSize(replySize);
        collectTab.setTextSize(collectSize);
    }

    /**
     * 监听viewPager滑动位置切换tab状态
     */
    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each case highlights the tab whose fragment sits at that position, whether the
                // page was reached by swipe or by setCurrentItem from a tab click.
                switch (position) {
                    case 0:
                        setTabStyles(selectedColor, normalColor, normalColor,
                                normalColor, selectedSize, normalSize, normalSize, normalSize);
                        break;
                    case 1:
                        setTabStyles(normalColor, selectedColor, normalColor,
                                normalColor, normalSize, selectedSize, normalSize, normalSize);
                        break;
                    case 2:
                        setTabStyles(normalColor, normalColor, selectedColor,
                                normalColor, normalSize, normalSize, selectedSize, normalSize);
                        break;
                    case 3:
                        setTabStyles(normalColor, normalColor, normalColor,
                                selectedColor, normalSize, normalSize, normalSize, selectedSize);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the page and its fractional offset; halfway from page 1 to page 2 gives
                // position 1 and offset 0.5, letting the indicator slide between tabs.
                indicator.updateScrollOffset(position, positionOffset);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
