/*
 * Carries the details of one loan product as independent fields with plain getters and setters:
 * its name, icon and link, its loan range and period, its rate, and its apply conditions. Nearly
 * every value is kept as a string and is never parsed or checked here, including numeric-looking
 * ones such as rate, rank and apply count. Callers that sort or compare by those values must
 * convert them first. Only the star rating is numeric: a float that allows fractional ratings and
 * reads 0.0 until set.
 */
package com.calvivio.cainiaodaikuan.bean;

public class ProduceBean {
    private String applyCondition;
    private String applyNum;
    private String dateTime;
    private String description;
    private String explain;
    private String hot;
    /**
     * Icon and url are stored as given; nothing here checks that they form a usable address.
     */
    private String icon;
    private String id;
    private String key;
    private String loanPeriodScope;
    /**
     * The whole loan range is one string. Nothing here keeps it in step with loanScopeStart and
     * loanScopeEnd, which are set separately.
     */
    private String loanScope;
    private String loanScopeEnd;
    private String loanScopeStart;
    private String needDatum;
    private String obtainTime;
    private String partId;
    private String productName;
    /**
     * Rank is a string, so comparing two ranks compares text: "10" sorts before "9".
     */
    private String rank;
    /**
     * Rate and rateType are separate strings; the bean never combines them.
     */
    private String rate;
    private String rateType;
    private String reminder;
    private String show;
    /**
     * A float, unlike the int rating in CommentBean, so a value such as 4.5 is kept intact; an
     * unset bean reads 0.0.
     */
    private float starPoints;
    /**
     * stick and stickGlobal are independent strings; setting one leaves the other unchanged.
     */
    private String stick;
    private String stickGlobal;
    /**
     * The field and its accessors use the spelling tittle, so any code that finds the property by
     * name has to use that spelling.
     */
    private String tittle;
    private String url;

    public String getApplyCondition() {
        return applyCondition;
    }

    public String getApplyNum() {
        return applyNum;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDescription() {
        return description;
    }

    public String getExplain() {
        return explain;
    }

    public String getHot() {
        return hot;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getLoanPeriodScope() {
        return loanPeriodScope;
    }

    public String getLoanScope() {
        return loanScope;
    }

    public String getLoanScopeEnd() {
        return loanScopeEnd;
    }

    public String getLoanScopeStart() {
        return loanScopeStart;
    }

    public String getNeedDatum() {
        return needDatum;
    }

    public String getObtainTime() {
        return obtainTime;
    }

    public String getPartId() {
        return partId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRank() {
        return rank;
    }

    public String getRate() {
        return rate;
    }

    public String getRateType() {
        return rateType;
    }

    public String getReminder() {
        return reminder;
    }

    public String getShow() {
        return show;
    }

    public float getStarPoints() {
        return starPoints;
    }

    public String getStick() {
        return stick;
    }

    public String getStickGlobal() {
        return stickGlobal;
    }

    public String getTittle() {
        return tittle;
    }

    public String getUrl() {
        return url;
    }

    public void setApplyCondition(String applyCondition) {
        this.applyCondition = applyCondition;
    }

    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLoanPeriodScope(String loanPeriodScope) {
        this.loanPeriodScope = loanPeriodScope;
    }

    public void setLoanScope(String loanScope) {
        this.loanScope = loanScope;
    }

    public void setLoanScopeEnd(String loanScopeEnd) {
        this.loanScopeEnd = loanScopeEnd;
    }

    public void setLoanScopeStart(String loanScopeStart) {
        this.loanScopeStart = loanScopeStart;
    }

    public void setNeedDatum(String needDatum) {
        this.needDatum = needDatum;
    }

    public void setObtainTime(String obtainTime) {
        this.obtainTime = obtainTime;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public void setStarPoints(float starPoints) {
        this.starPoints = starPoints;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    public void setStickGlobal(String stickGlobal) {
        this.stickGlobal = stickGlobal;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
