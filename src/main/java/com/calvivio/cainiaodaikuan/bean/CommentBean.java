/*
 * Holds one user comment on a loan product as plain mutable fields, each with a getter and setter,
 * and does no checks or conversion. Dates, loan limit and labels are kept as strings exactly as
 * given. The star rating and the status are ints that read 0 until set.
 */
package com.calvivio.cainiaodaikuan.bean;

public class CommentBean {
    private String applicationDate;
    private String content;
    private String dateTime;
    private String id;
    private String labels;
    private String loanLimit;
    private String mobileNo;
    private String productName;
    /**
     * Rating as a whole number; an unset bean reports 0, not a missing value.
     */
    private int starPoints;
    /**
     * Status code stored as given; the bean gives its values no meaning.
     */
    private int status;

    public String getApplicationDate() {
        return applicationDate;
    }

    public String getContent() {
        return content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getId() {
        return id;
    }

    public String getLabels() {
        return labels;
    }

    public String getLoanLimit() {
        return loanLimit;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getProductName() {
        return productName;
    }

    public int getStarPoints() {
        return starPoints;
    }

    public int getStatus() {
        return status;
    }

    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public void setLoanLimit(String loanLimit) {
        this.loanLimit = loanLimit;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStarPoints(int starPoints) {
        this.starPoints = starPoints;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
