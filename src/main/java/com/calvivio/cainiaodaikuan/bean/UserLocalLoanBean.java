/*
 * Holds every value a user enters in the loan forms (schooling, contacts, relatives, classmates,
 * personal, income and employment details) as plain String fields on one shared object. Callers
 * reach it only through getInstance(), which creates the object on first use and returns that same
 * object afterwards, so a value set on one screen is visible to any later reader until it is
 * overwritten. clear() blanks all fields in place without replacing the object. Each accessor is a
 * plain read or write with no validation or conversion.
 */
package com.calvivio.cainiaodaikuan.bean;

/**
 * 用于存储用户贷款时候需要填写的数据
 * 弱点：单例，显而易见
 */
public class UserLocalLoanBean {
    /**
     * Holds the one shared object. It stays null until the first getInstance() call and is never
     * reassigned after that, so clear() empties this same object rather than swapping in a new
     * one.
     */
    private static UserLocalLoanBean instance;

    /**
     * 学信网
     */
    private String schooling;
    /**
     * Like every field here, grade is a plain String with no format check. It is null until its
     * setter or clear() runs; after clear() it is the empty string.
     */
    private String grade;
    private String schoolAddress;
    private String qqNum;
    private String wechatNum;
    private String xxwAccount;
    /**
     * Kept in memory exactly as entered, on the same shared object as the rest of the form, until
     * its setter overwrites it or clear() blanks it.
     */
    private String xxwPsw;
    /**
     * 父亲信息
     */
    private String fatherName;
    private String fatherPhone;
    /**
     * 母亲消息
     */
    private String montherName;
    private String montherPhone;
    /**
     * 同学信息A
     */
    private String classmateAName;
    private String classmateAPhone;
    /**
     * 同学信息B
     */
    private String classmateBName;
    private String classmateBPhone;
    /**
     * 用户数据
     */
    private String userName;//姓名
    private String userAge;//年龄
    private String userSex;//性别
    private String userIdentity;//职业
    /**
     * Amount and term are strings too, so input such as "5000" or "abc" is stored verbatim. No
     * number parsing or range check happens anywhere in this class.
     */
    private String userLoanMoney;//借款金额
    private String userLoanDate;//借款期限
    private String userWorkCity;//工作城市
    private String userHomeCity;//老家城市
    /**
     * Keeping the number as text preserves leading zeros and any non-digit characters that a
     * numeric type would drop or reject.
     */
    private String userIdentifyNum;//身份证号
    /**
     * 免剧认定
     */
    private String free_monthIncomeFirst;
    private String free_monthIncomeSecond;
    private String free_gradution;
    private String free_education;
    private String free_credit;
    private String free_asset;
    private String free_salaryStatus;
    /**
     * 公积金
     */
    private String localgjj;
    private String socialmoney;
    private String compyage;
    private String compName;
    /**
     * These fields fall under the heading above only by position. clear() resets them in a
     * different order from their declaration, which changes nothing because each assignment is
     * independent of the others.
     */
    private String bankNum;
    private String roomNum;
    private String identitycardAddress;
    private String yearsIncome;
    private String compRights;
    private String compyears;

    /**
     * Private, so getInstance() is the only way to obtain an object. The empty body leaves every
     * field null.
     */
    private UserLocalLoanBean() {

    }

    /**
     * Creates the object lazily on the first call and returns that same object on every later
     * call. All callers therefore read and write one set of form values for as long as the static
     * field lives.
     */
    public static UserLocalLoanBean getInstance() {
        if (instance == null) {
            instance = new UserLocalLoanBean();
        }
        return instance;
    }

    /**
     * 清空数据
     */
    public void clear() {
        schooling = "";
        grade = "";
        schoolAddress = "";
        roomNum = "";
        identitycardAddress = "";
        qqNum = "";
        wechatNum = "";
        xxwAccount = "";
        xxwPsw = "";
        fatherName = "";
        fatherPhone = "";
        montherName = "";
        montherPhone = "";
        classmateAName = "";
        classmateAPhone = "";
        classmateBName = "";
        classmateBPhone = "";
        bankNum = "";
        userName = "";//姓名
        userAge = "";//年龄
        userSex = "";//性别
        userIdentity = "";//职业
        userLoanMoney = "";//借款金额
        userLoanDate = "";//借款期限
        userWorkCity = "";//工作城市
        userHomeCity = "";//老家城市
        userIdentifyNum = "";
        free_monthIncomeFirst = "";
        free_monthIncomeSecond = "";
        free_gradution = "";
        free_education = "";
        free_credit = "";
        free_asset = "";
        free_salaryStatus = "";
        localgjj = "";
        socialmoney = "";
        compyage = "";
        compName = "";
        yearsIncome = "";
        compRights = "";
        compyears = "";
    }

    /**
     * The getters below return the stored reference as is: null if neither the setter nor clear()
     * has run, "" after clear(), and otherwise the last value passed in.
     */
    public String getBankNum() {
        return bankNum;
    }

    public String getClassmateAName() {
        return classmateAName;
    }

    public String getClassmateAPhone() {
        return classmateAPhone;
    }

    public String getClassmateBName() {
        return classmateBName;
    }

    public String getClassmateBPhone() {
        return classmateBPhone;
    }

    public String getCompName() {
        return compName;
    }

    public String getCompRights() {
        return compRights;
    }

    public String getCompyage() {
        return compyage;
    }

    public String getCompyears() {
        return compyears;
    }

    public String getFatherName() {
        return fatherName;
    }

    public String getFatherPhone() {
        return fatherPhone;
    }

    public String getFree_asset() {
        return free_asset;
    }

    public String getFree_credit() {
        return free_credit;
    }

    public String getFree_education() {
        return free_education;
    }

    public String getFree_gradution() {
        return free_gradution;
    }

    public String getFree_monthIncomeFirst() {
        return free_monthIncomeFirst;
    }

    public String getFree_monthIncomeSecond() {
        return free_monthIncomeSecond;
    }

    public String getFree_salaryStatus() {
        return free_salaryStatus;
    }

    public String getGrade() {
        return grade;
    }

    public String getIdentitycardAddress() {
        return identitycardAddress;
    }

    public String getLocalgjj() {
        return localgjj;
    }

    public String getMontherName() {
        return montherName;
    }

    public String getMontherPhone() {
        return montherPhone;
    }

    public String getQqNum() {
        return qqNum;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public String getSchooling() {
        return schooling;
    }

    public String getSocialmoney() {
        return socialmoney;
    }

    public String getUserAge() {
        return userAge;
    }

    public String getUserHomeCity() {
        return userHomeCity;
    }

    public String getUserIdentifyNum() {
        return userIdentifyNum;
    }

    public String getUserIdentity() {
        return userIdentity;
    }

    public String getUserLoanDate() {
        return userLoanDate;
    }

    public String getUserLoanMoney() {
        return userLoanMoney;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserSex() {
        return userSex;
    }

    public String getUserWorkCity() {
        return userWorkCity;
    }

    public String getWechatNum() {
        return wechatNum;
    }

    public String getXxwAccount() {
        return xxwAccount;
    }

    public String getXxwPsw() {
        return xxwPsw;
    }

    public String getYearsIncome() {
        return yearsIncome;
    }


    /**
     * The setters below store the argument unchanged, including null or untrimmed text. Setting a
     * field twice keeps only the second value, and a later clear() replaces it with "".
     */
    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
    }

    public void setClassmateAName(String classmateAName) {
        this.classmateAName = classmateAName;
    }

    public void setClassmateAPhone(String classmateAPhone) {
        this.classmateAPhone = classmateAPhone;
    }

    public void setClassmateBName(String classmateBName) {
        this.classmateBName = classmateBName;
    }

    public void setClassmateBPhone(String classmateBPhone) {
        this.classmateBPhone = classmateBPhone;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public void setCompRights(String compRights) {
        this.compRights = compRights;
    }

    public void setCompyage(String compyage) {
        this.compyage = compyage;
    }

    public void setCompyears(String compyears) {
        this.compyears = compyears;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setFatherPhone(String fatherPhone) {
        this.fatherPhone = fatherPhone;
    }

    public void setFree_asset(String free_asset) {
        this.free_asset = free_asset;
    }

    public void setFree_credit(String free_credit) {
        this.free_credit = free_credit;
    }

    public void setFree_education(String free_education) {
        this.free_education = free_education;
    }

    public void setFree_gradution(String free_gradution) {
        this.free_gradution = free_gradution;
    }

    public void setFree_monthIncomeFirst(String free_monthIncomeFirst) {
        this.free_monthIncomeFirst = free_monthIncomeFirst;
    }

    public void setFree_monthIncomeSecond(String free_monthIncomeSecond) {
        this.free_monthIncomeSecond = free_monthIncomeSecond;
    }

    public void setFree_salaryStatus(String free_salaryStatus) {
        this.free_salaryStatus = free_salaryStatus;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIdentitycardAddress(String identitycardAddress) {
        this.identitycardAddress = identitycardAddress;
    }

    public void setLocalgjj(String localgjj) {
        this.localgjj = localgjj;
    }

    public void setMontherName(String montherName) {
        this.montherName = montherName;
    }

    public void setMontherPhone(String montherPhone) {
        this.montherPhone = montherPhone;
    }

    public void setQqNum(String qqNum) {
        this.qqNum = qqNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public void setSchooling(String schooling) {
        this.schooling = schooling;
    }

    public void setSocialmoney(String socialmoney) {
        this.socialmoney = socialmoney;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public void setUserHomeCity(String userHomeCity) {
        this.userHomeCity = userHomeCity;
    }

    public void setUserIdentifyNum(String userIdentifyNum) {
        this.userIdentifyNum = userIdentifyNum;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }

    public void setUserLoanDate(String userLoanDate) {
        this.userLoanDate = userLoanDate;
    }

    public void setUserLoanMoney(String userLoanMoney) {
        this.userLoanMoney = userLoanMoney;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public void setUserWorkCity(String userWorkCity) {
        this.userWorkCity = userWorkCity;
    }

    public void setWechatNum(String wechatNum) {
        this.wechatNum = wechatNum;
    }

    public void setXxwAccount(String xxwAccount) {
        this.xxwAccount = xxwAccount;
    }

    public void setXxwPsw(String xxwPsw) {
        this.xxwPsw = xxwPsw;
    }

    /**
     * Like every setter here, this one notifies no one. Readers see the new value only when they
     * next call the getter on the shared instance.
     */
    public void setYearsIncome(String yearsIncome) {
        this.yearsIncome = yearsIncome;
    }
}
