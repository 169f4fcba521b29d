/*
 * Holds one entry of a scrolling product feed: a product with its loan range, plus one borrower's
 * name, sex, city and loan amount, and a title. The range bounds and the id are ints. The
 * borrower's loan amount is a string, kept as given rather than as a number.
 */
package com.calvivio.cainiaodaikuan.bean;

public class ScrollProductBean {
    /**
     * 实体类说明：
     * productName: 产品名称
     * loanScopeStart: 产品可贷额度实始值
     * loanScopeEnd: 产品可贷额度结束值
     * personName: 贷款人名字
     * personSex：贷款人性别
     * personCity：贷款人所在城区
     * personLoan：贷款人贷款数额
     */

    private String productName;
    /**
     * Both bounds are ints that default to 0; nothing here checks that start is at most end.
     */
    private int loanScopeStart;
    private int loanScopeEnd;
    private int id;
    /**
     * The person and title fields carry an m prefix, but their accessors drop it, as in
     * getPersonName and setPersonName.
     */
    private String mPersonName;
    private String mPersonSex;
    private String mPersonCity;
    private String mPersonLoan;
    private String mTitle;

    public int getId() {
        return id;
    }

    public int getLoanScopeEnd() {
        return loanScopeEnd;
    }

    public int getLoanScopeStart() {
        return loanScopeStart;
    }

    public String getPersonCity() {
        return mPersonCity;
    }

    public String getPersonLoan() {
        return mPersonLoan;
    }

    public String getPersonName() {
        return mPersonName;
    }

    public String getPersonSex() {
        return mPersonSex;
    }

    public String getProductName() {
        return productName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoanScopeEnd(int loanScopeEnd) {
        this.loanScopeEnd = loanScopeEnd;
    }

    public void setLoanScopeStart(int loanScopeStart) {
        this.loanScopeStart = loanScopeStart;
    }

    public void setPersonCity(String personCity) {
        mPersonCity = personCity;
    }

    public void setPersonLoan(String personLoan) {
        mPersonLoan = personLoan;
    }

    public void setPersonName(String personName) {
        mPersonName = personName;
    }

    public void setPersonSex(String personSex) {
        mPersonSex = personSex;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
