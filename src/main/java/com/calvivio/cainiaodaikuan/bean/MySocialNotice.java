/*
 * Wraps a notice's JSON object and gives a multi-type list adapter its view type, taken from the
 * object's stamp field.
 */
package com.calvivio.cainiaodaikuan.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.json.JSONObject;

public class MySocialNotice implements MultiItemEntity{
    private JSONObject obj;

    @Override
    public int getItemType() {
        int type;
        // A stamp of 3, 4 or 5 gives type 2; any other value, including a missing stamp that
        // optInt reads as 0, gives type 1.
        switch (obj.optInt("stamp")) {
            case 3:
                type=2;
                break;
            case 4:
                type=2;
                break;
            case 5:
                type=2;
                break;
            default:
                type = 1;
                break;
        }

        return type;
    }
    public JSONObject getObj() {
        return obj;
    }

    public void setObj(JSONObject obj) {
        this.obj = obj;
    }
}
