/*
 * Wraps one reply's JSONObject as it is, with no parsing and no checks.
 */
package com.calvivio.cainiaodaikuan.bean;

import org.json.JSONObject;

/**
 * One reply of a post, kept as the server's JSON record.
 */
public class ReplayBean {
    private JSONObject obj;

    public JSONObject getObj() {
        return obj;
    }

    public void setObj(JSONObject obj) {
        this.obj = obj;
    }
}
