/*
 * Sends each request as a form POST. Every public method fixes the field names for one kind of
 * call and passes alternating names and values to send. send encodes them and enqueues the call on
 * the shared client; when the reply comes back on an OkHttp thread, deliver moves it to the
 * activity's UI thread and picks onSuccess or onFailure from the JSON "code". One instance can
 * serve many paths, because the path is handed back with each reply. ApiPaths.BASE is read at each
 * send, so changing it affects every later request.
 */
package com.calvivio.cainiaodaikuan.net;

import android.app.Activity;
import android.util.Log;

import com.project.netmodule.callback.NetCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Sends the app's requests to the API server: an HTTP POST of form fields to ApiPaths.BASE + path,
 * on OkHttp's background threads. The answer is {"code":0,"data":{...}} on success, and another
 * code with data.msg on failure. The callback gets it on the main thread, with the path the
 * request was made with and the whole JSON (null when the network failed).
 * Each member names the form fields it sends next to their values.
 */
public class ApiRequester {

    /**
     * One client serves every requester, so all requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** The field names of user/addMachine, in the order of addMachine's values. */
    private static final String[] MACHINE_FIELDS = {"androidId", "model", "screen", "deviceId", "brand",
            "product", "imsi", "displayId", "androidVersion", "sdkVersion", "simSerial", "phoneNumber",
            "processor", "ram", "networkType", "networkOperatorName", "simOperator", "simCountryIso",
            "networkOperator", "board", "bootloader", "device", "hardware", "fingerprint", "host", "tags",
            "buildType", "buildUser", "buildTime", "radioVersion", "serial", "incremental", "codename",
            "cpuAbi", "appVersion", "buildId", "manufacturer", "cpuAbi2", "kernelVersion", "bootTime"};

    /**
     * Every reply of this instance goes to this callback; the activity is used only to reach the
     * UI thread.
     */
    private final NetCallback callback;
    private final Activity activity;

    public ApiRequester(NetCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    public void request(String path) {
        // With no fields, the POST body is an empty form.
        send(path);
    }

    /** By id: a product, a post, a pushed product. */
    public void request(String path, String id) {
        send(path, "id", id);
    }

    /** On a post: like, enshrine, share. */
    public void request(String path, String token, String id) {
        send(path, "token", token, "id", id);
    }

    /** A post's replies. */
    public void request(String path, String token, String id, int sort, int page) {
        // Number values are sent as their decimal text, so page 2 becomes "2".
        send(path, "token", token, "id", id, "sort", sort, "page", page);
    }

    /** A reply; content is the JSON {"text":...,"images":[...]}. */
    public void request(String path, String token, String text, String parentReplyId, String topicId,
                        String replyUserId, String content) {
        send(path, "token", token, "text", text, "parentReplyId", parentReplyId, "topicId", topicId,
                "replyUserId", replyUserId, "content", content);
    }

    /** A new post; content is the JSON {"text":...,"images":[...]}. */
    public void request(String path, String title, String text, String category, String content, String token) {
        send(path, "title", title, "text", text, "category", category, "content", content, "token", token);
    }

    public void requestPage(String path, int page, int size) {
        send(path, "page", page, "size", size);
    }

    public void requestPage(String path, int page, String firstId, String secondId, String sortOrder, int size) {
        send(path, "page", page, "firstId", firstId, "secondId", secondId, "sortOrder", sortOrder, "size", size);
    }

    /** The user's own records (orders, loan records); the caller passes UserManager.mobileNo as the user. */
    public void requestPage(String path, String phone, String token, int page) {
        send(path, "phone", phone, "token", token, "page", page);
    }

    public void requestPage(String path, String token, int page, int size) {
        send(path, "token", token, "page", page, "size", size);
    }

    public void requestSocialList(String path, String category, int page, int size) {
        send(path, "category", category, "page", page, "size", size);
    }

    public void requestWithToken(String path, String token) {
        send(path, "token", token);
    }

    public void getByProductName(String path, String productName) {
        send(path, "productName", productName);
    }

    public void requestByPartId(String path, int partId) {
        send(path, "partId", partId);
    }

    public void requestByPosition(String path, int position) {
        send(path, "position", position);
    }

    public void requestComments(String path, String token, String page, String size, String productName) {
        // page and size are strings here and are sent exactly as given.
        send(path, "token", token, "page", page, "size", size, "productName", productName);
    }

    /*
     * The trailing boolean: every caller passes false and shows its own loading dialog before the
     * request, so the requester shows none.
     */
    public void requestIndex(String path, String version, boolean showLoading) {
        send(path, "version", version);
    }

    public void addEvent(String path, String category, String action, String label, String eventName, String key) {
        send(path, "category", category, "action", action, "label", label, "eventName", eventName, "key", key);
    }

    public void addMachine(String path, Object... values) {
        // Each value takes the name at the same index. Three values send androidId, model and
        // screen; fewer than 40 values send only the leading names; more than the 40 names throw
        // ArrayIndexOutOfBoundsException before any request is made.
        Object[] fields = new Object[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            fields[2 * i] = MACHINE_FIELDS[i];
            fields[2 * i + 1] = values[i];
        }
        send(path, fields);
    }

    public void login(String phone, String password, String path, String machineCode, boolean showLoading) {
        // Of the arguments, only these three fields are sent; path comes third in the argument
        // list, not first.
        send(path, "phone", phone, "password", password, "machineCode", machineCode);
    }

    public void register(String phone, String smsCode, String password, String path, String machineCode,
                         boolean showLoading) {
        send(path, "phone", phone, "smsCode", smsCode, "password", password, "machineCode", machineCode);
    }

    public void changePassword(String phone, String smsCode, String password, String path, String machineCode,
                               boolean showLoading) {
        send(path, "phone", phone, "smsCode", smsCode, "password", password, "machineCode", machineCode);
    }

    /** captchaToken names the captcha image ("captcha/" + captchaToken) that captchaCode was read from. */
    public void sendSms(String captchaCode, String phone, String captchaToken, String path, boolean showLoading) {
        send(path, "captchaCode", captchaCode, "phone", phone, "captchaToken", captchaToken);
    }

    public void submitAdvise(String content, String path, String phone, boolean showLoading) {
        send(path, "content", content, "phone", phone);
    }

    public void submitIdentity(String path, String token, String address, String idNo, String sex, String name,
                               String flag) {
        send(path, "token", token, "address", address, "idNo", idNo, "sex", sex, "name", name, "flag", flag);
    }

    public void updateUserInfo(String path, String token, String nickname, String icon) {
        send(path, "token", token, "nickname", nickname, "icon", icon);
    }

    public void addComment(String path, String token, String productName, int score, String content,
                           String labels, int isLocal) {
        send(path, "token", token, "productName", productName, "score", score, "content", content,
                "labels", labels, "isLocal", isLocal);
    }

    /** The map's keys are the field names. */
    public void postParams(String path, Map<String, ?> params) {
        // The array holds names and values in turn, so it is twice the map's size.
        Object[] fields = new Object[params.size() * 2];
        int i = 0;
        // Fields are sent in the map's iteration order; a null value is sent empty by send.
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            fields[i++] = entry.getKey();
            fields[i++] = entry.getValue();
        }
        send(path, fields);
    }

    /** The same field names as the loan record that postParams sends from the lender's page. */
    public void postLoanRecord(String path, String token, String loanPlatformId, String loanLimit, String loanTerm) {
        // These names use snake_case, unlike the other requests here.
        send(path, "token", token, "loan_platform_id", loanPlatformId, "loan_limit", loanLimit,
                "loan_term", loanTerm);
    }

    /** Posts the fields (name, value, name, value...; a null value is sent empty) and reports back. */
    private void send(final String path, Object... fields) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        // fields is read in pairs, so names must be Strings and the count must be even; otherwise
        // a ClassCastException or ArrayIndexOutOfBoundsException is thrown. Example: ("page", 1,
        // "id", null) is sent as page=1&id=.
        for (int i = 0; i < fields.length; i += 2) {
            form.add((String) fields[i], fields[i + 1] == null ? "" : fields[i + 1].toString());
        }
        // The URL is built by string concatenation at call time, so the base must end where path
        // can follow directly.
        Request request = new Request.Builder().url(ApiPaths.BASE + path).post(form.build()).build();
        // enqueue returns at once; onFailure and onResponse run later on OkHttp's threads.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure passes a null json and the exception's message as the error.
                deliver(path, null, e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The HTTP status is not checked: any body that parses as JSON goes on to deliver,
                // and a body that does not parse gives onFailure(path, null, null).
                JSONObject json = null;
                try {
                    json = new JSONObject(response.body().string());
                } catch (JSONException e) {
                    Log.e("ApiRequester", path + ": not JSON", e);
                }
                deliver(path, json, null);
            }
        });
    }

    private void deliver(final String path, final JSONObject json, final String error) {
        // The callbacks run on the UI thread, so they can update views directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This catch is needed because NetCallback's methods declare JSONException; one
                // thrown there is logged and dropped.
                try {
                    // A missing code counts as -1, so it is a failure. Example: {"code":0,...}
                    // goes to onSuccess, while {"code":3,"data":{"msg":"x"}} gives onFailure(path,
                    // json, "x").
                    if (json != null && json.optInt("code", -1) == 0) {
                        callback.onSuccess(path, json);
                    } else {
                        JSONObject data = json == null ? null : json.optJSONObject("data");
                        // When data exists but has no msg, optString gives an empty string; when
                        // there is no data, the network error is passed, which is null for a reply
                        // that did arrive.
                        callback.onFailure(path, json, data != null ? data.optString("msg") : error);
                    }
                } catch (JSONException e) {
                    Log.e("ApiRequester", path, e);
                }
            }
        });
    }
}
