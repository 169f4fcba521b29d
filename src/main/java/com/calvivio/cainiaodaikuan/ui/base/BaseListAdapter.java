/*
 * Base list adapter that holds its activity and row data as either a List or a JSONArray;
 * subclasses provide the row count and the views.
 */
package com.calvivio.cainiaodaikuan.ui.base;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

import org.json.JSONArray;

public abstract class BaseListAdapter extends BaseAdapter {
    protected Context context;
    protected Activity activity;
    protected List dataList;
    protected JSONArray jsonData;

    public BaseListAdapter(Activity context){
        this.context=context;
        this.activity=context;
    }

    /**
     * Stores the reference only; nothing here tells the list to redraw.
     */
    public void setDataList(List dataList){
        this.dataList = dataList;
    }
    public void setData(JSONArray jsonData){
        this.jsonData = jsonData;
    }
    /**
     * Every position gives null here, and id 0 below.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
