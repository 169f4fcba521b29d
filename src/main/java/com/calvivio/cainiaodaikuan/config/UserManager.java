/*
 * Keeps the signed-in user's session in memory and mirrors it to preferences as one JSON string,
 * stored under key json in UserData. restoreUser loads that string and has to run first, because
 * it is the only place the context is stored. updateUser and clearUser write through that context.
 * mobileNo and token are static, so every caller sees the same values; the other fields live on
 * the instance returned by getInstance.
 */
package com.calvivio.cainiaodaikuan.config;

import android.content.Context;

import com.utils.module.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    public static String mobileNo;

    public static String token = "";

    // Static instance holder
    private static UserManager instance = new UserManager();

    /**
     * Returns the single instance made when the class loads. The constructor is not private, so
     * other instances can still be made, but they share the static mobileNo and token.
     */
    public static UserManager getInstance() {
        return instance;
    }

    private String icon = "";
    private String password = "";
    private boolean newNotice = false;
    private int count;
    private String noticeTotal;
    private Context context;
    private int status;
    private int news;
    private int grade;
    public String nickname;
    private int credits;
    private int signin;

    public String getNoticeTotal() {
        return noticeTotal;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void restoreUser(Context context) {
        this.context = context;
        String jsonStr = PreferenceUtils.getString(this.context, "UserData", "json");
        // clearUser stores an empty string, which fails to parse here; the fields then keep their
        // previous values and only a stack trace is printed.
        try {
            JSONObject obj = new JSONObject(jsonStr);
            mobileNo = obj.optString("mobileNo");
            token = obj.optString("token");
            // The key is spelled pwassord, the same key updateUser reads.
            password = obj.optString("pwassord");
            icon = obj.optString("icon");
            nickname = obj.optString("nickname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Copies the fields from userJson and saves the whole object under the same key, so the next
     * restoreUser sees it. Missing string keys become empty strings and missing ints become 0
     * through the opt calls.
     */
    public void updateUser(JSONObject userJson) {

        mobileNo = userJson.optString("mobileNo");
        token = userJson.optString("token");
        nickname = userJson.optString("nickname");
        icon = userJson.optString("icon");
        signin = userJson.optInt("signin");
        status = userJson.optInt("status");
        password = userJson.optString("pwassord");
        credits = userJson.optInt("credits");
        // grade is read from the nested gradeObj object, so the call needs that object present in
        // userJson.
        grade = userJson.optJSONObject("gradeObj").optInt("grade");
        news = userJson.optInt("news");
        PreferenceUtils.putString(context, "UserData", "json", userJson.toString());
    }

    public void setNewNotice(boolean newNotice) {
        this.newNotice = newNotice;
    }

    public boolean hasNewNotice() {
        return newNotice;
    }

    public int getNews() {
        return news;
    }

    public void setNews(int news) {
        this.news = news;
    }

    public void setNoticeTotal(String noticeTotal) {
        this.noticeTotal = noticeTotal;
    }

    public int getGrade() {
        return grade;
    }

    public int getCredits() {
        return credits;
    }

    public String getNickname() {
        return nickname;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Resets only token, mobileNo and password in memory; nickname, icon and the counters keep
     * their values until the next update.
     */
    public void clearUser() {
        token = "";
        mobileNo = "";
        password = "";
        PreferenceUtils.putString(context, "UserData", "json", "");
    }

    public String getDisplayName() {
        return nickname;
    }


    public String getIcon() {
        return icon;
    }

    public int getCount(){
        return count;
    }
}
