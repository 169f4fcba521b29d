/*
 * Pager adapter over a prebuilt list of page views and a row of indicator images. populateViews
 * fills the list, adding a copy of the last page in front and of the first page at the end when
 * there is more than one page, which AutoScrollViewPager uses to loop. setupIndicators builds one
 * indicator per real page, and selectIndicator recolours two of them as pages change.
 */
package com.galrarel;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PageViewAdapter extends PagerAdapter {

    private Context context;

    private JSONArray jsonArray;

    private int unselectedRes;

    private int selectedRes;

    private ArrayList<ImageView> indicators;

    /**
     * Page views in pager order; each view object is also its own page key for instantiateItem and
     * isViewFromObject.
     */
    List<View> views = new ArrayList<>();

    public PageViewAdapter(Context context) {
        super();
        this.indicators = new ArrayList<>();
        this.jsonArray = new JSONArray();

        this.context = context;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the prebuilt view itself; nothing is created here, so populateViews must run before
        // the pager asks for pages.
        container.addView(views.get(position));
        return views.get(position);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ((ViewPager) container).removeView(views.get(position));
    }

    public void selectIndicator(int newIndex, int previousIndex) {
        // Empty when setupIndicators got a count of one or less, and then updates are skipped;
        // otherwise both indexes must be below the indicator count.
        if (indicators.size() > 0) {
            indicators.get(newIndex).setBackgroundResource(selectedRes);
            indicators.get(previousIndex).setBackgroundResource(unselectedRes);
        }
    }
    
    // 首尾各多加一页，用于循环滚动
    public void populateViews(int pageCount, int resource, ViewInitializer viewInit) {
        views.clear();
        // A single page gets no copies, and zero pages leaves the list empty.
        if(pageCount == 1) {
            View view = View.inflate(context, resource, null);
            viewInit.initView(view, pageCount - 1);
            views.add(view);
            return;
        }
        
        // With 3 pages initView receives 2, 0, 1, 2, 0 for five views, so each copy shows the same
        // content as the page it mirrors.
        for(int i=0; i<pageCount; i++) {
            if(pageCount > 1 && i == 0) {
                View view = View.inflate(context, resource, null);
                
                viewInit.initView(view, pageCount - 1);
                views.add(view);
            }
            
            View view = View.inflate(context, resource, null);
            
            viewInit.initView(view, i);
            views.add(view);
            
            if(pageCount > 1 && i == pageCount - 1) {
                View firstPageCopy = View.inflate(context, resource, null);
                
                viewInit.initView(firstPageCopy, 0);
                views.add(firstPageCopy);
            }
        }
    }

    public void setupIndicators(ViewGroup container, int resource, int count, int selectedResource, int unselectedResource, int size) {

        // A count of one or less only hides the container, keeping any earlier indicators and
        // resources.
        if (count <= 1) {
            container.setVisibility(View.INVISIBLE);
        } else {
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            
            this.selectedRes = selectedResource;
            this.unselectedRes = unselectedResource;
            
            indicators.clear();
            for (int i = 0; i < count; i++) {
                ImageView indicator = (ImageView) View.inflate(context, resource, null);
                LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(size, size);
                // Each indicator is size by size with a half-size gap on its left.
                indicatorLayoutParams.leftMargin = size / 2;
                indicators.add(indicator);
                container.addView(indicator, indicatorLayoutParams);
            }
        }
    }
}
