/*
 * Holds one system message, filled only by Gson. There are no setters, so Gson writes the fields
 * through reflection, and a key missing from the JSON leaves its field null.
 */
package com.calvivio.cainiaodaikuan.bean;

/**
 * One system message, filled by Gson from user/getSystemMessages data.records, so the field
 * names are the JSON keys. A message with a url opens that page; one without opens its detail by
 * id.
 */
public class SystemNoticeBean {
    private String id;
    /**
     * The name "tittle" matches the key the server sends and must stay spelled this way.
     */
    private String tittle;
    private String productName;
    private String url;
    private String image;
    private String publishTime;

    public String getId() {
        return id;
    }

    public String getTittle() {
        return tittle;
    }

    public String getProductName() {
        return productName;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
