/*
 * Hosts one loan product's web page in a WebView, pushes app and user parameters into the page's
 * localStorage, and relays page actions back to the server. onCreate reads the launching intent's
 * extras, configures the WebView and its two clients, and loads the URL. Every finished load
 * injects the parameters again through buildAppParams and reruns the optional jsCode. Links with
 * the loanapp scheme become loan-record posts through ApiRequester, while apk and store links go
 * to other apps. A file upload passes from onShowFileChooser through permission checks and the
 * photo picker to onActivityResult, and onResume answers any chooser callback still pending.
 */
package com.calvivio.cainiaodaikuan.ui.activity.webactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.project.netmodule.callback.NetCallback;
import com.utils.module.AppInstallChecker;
import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.net.ApiRequester;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.image.BitmapDecoder;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;

import java.util.HashMap;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;
import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

import widget.dialog.LoadingDialog;

@SuppressLint("WrongConstant")
public class WebviewActivity extends Activity implements View.OnClickListener, NetCallback {
    private final String TAG = "WebViewActivity";
    /**
     * Sends analytics events and loan records; the NetCallback handlers above ignore every
     * response.
     */
    private ApiRequester loanApi;
    private WebView webView;
    private String webUrl;
    /**
     * Script run after loading, only when both it and loanPlatformId are non-empty.
     */
    private String jsCode;
    /**
     * Only its value matters in buildAppParams: "shakeIcon" gives isbanner 2, any other non-empty
     * value gives 1, and null or empty leaves isbanner out.
     */
    private String bannerJson;
    private boolean permissionAsked;
    /**
     * Pending file-chooser callbacks; each is answered once and then set to null, so the page
     * never gets two replies.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private String loanPlatformId;
    /**
     * Last map from buildAppParams, merged into loanapp records; while it is null, loanapp links
     * post nothing.
     */
    private HashMap<String, String> appParams;
    private String loanLimit;
    private String loanTerm;
    private String title = "";
    private String webTitle;
    /**
     * Makes the camera permission prompt follow only the first finished page.
     */
    private boolean pageLoaded;
    /**
     * Limits the pre-KitKat injection path in buildAppParams to one reload.
     */
    private boolean paramsReloaded;
    /**
     * Set in onRequestPermissionsResult and consumed in onResume to reopen the picker after
     * storage access is granted.
     */
    private boolean pickAfterGrant;
    private String eventName;
    private LoadingDialog loadingDialog;

    @Override
    public void onFailure(String path, JSONObject response, String message) {

    }

    @Override
    public void onSuccess(String path, JSONObject response) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before handleEventExtras, which may already send an event through it.
        loanApi = new ApiRequester(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_webview);

        // Keeps the keyboard hidden on entry and resizes the layout when it appears, so page
        // inputs stay visible.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        webView = findViewById(R.id.webview);
        findViewById(R.id.img_public_left).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_public_title);
        // Without extras every product field stays null, which turns off script injection and
        // makes back close the page directly.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loanPlatformId = extras.getString("id");
            title = extras.getString("webTitle");
            loanLimit = extras.getString("loanLimit");
            loanTerm = extras.getString("loanTerm");
            jsCode = extras.getString("jsCode");
            bannerJson = extras.getString("bannerJson");
            handleEventExtras(extras);
        }
        // Replaced further down by webTitle, which is read from the same "webTitle" extra, so both
        // calls show the same text.
        tvTitle.setText(title);
        // Dismissed in onPageFinished.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在加载...").show();

        WebSettings settings = webView.getSettings();
        //设置是否支持Js脚本
        settings.setJavaScriptEnabled(true);
        //开启定位功能
        settings.setGeolocationEnabled(true);
        //此设置对html中的Meta属性有效
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        //DOM
        enableStorage(settings);
        configureWindows(settings);
        setupWebClients();
        // Must run before loadUrl, because webUrl is set only here; with no extras, webUrl stays
        // null.
        readIntentExtras();
        ((TextView) findViewById(R.id.tv_public_title)).setText(webTitle);
        webView.loadUrl(webUrl);
        // Same guard as in onPageFinished; parameters and script are applied once now and again
        // after every finished load.
        if (jsCode != null && !jsCode.equals("") && loanPlatformId != null && !loanPlatformId.equals("")) {
            appParams = buildAppParams();
            String toRun = "javascript:" + jsCode;
            webView.loadUrl(toRun);
        }
    }

    /**
     * Sends a click event only when an eventName extra is present. The stored eventName becomes
     * the push-click literal on an exact match and empty otherwise. The event itself always
     * carries the push-click name and an empty value.
     */
    private void handleEventExtras(Bundle extras) {
        String umengKey = extras.getString("umengKey");
        String eventName = extras.getString("eventName");
        if (!StringUtils.isEmpty(eventName)) {
            this.eventName = eventName;
            if ("推送产品点击".equals(eventName)) {
                this.eventName = "推送产品点击";
            } else {
                this.eventName = "";
            }
            addClickEvent(extras.getString("productName"), extras.getString("productTitle"), "推送产品点击", "");
        }
    }

    /**
     * Scripts may open windows without a user gesture, while multiple-window support stays off.
     */
    private void configureWindows(WebSettings settings) {
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Labels the event with productName and falls back to productTitle when that is empty; label +
     * "" turns a null label into the string "null".
     */
    private void addClickEvent(String productName, String productTitle, String eventName, String eventValue) {
        String label = productName;
        if (StringUtils.isEmpty(label)) {
            label = productTitle;
        }
        loanApi.addEvent(
                "user/addEvent", "\u70b9\u51fb", "\u63a8\u9001\u4ea7\u54c1\u70b9\u51fb", label + "", eventName,
                eventValue
        );
    }

    /**
     * localStorage is where buildAppParams writes its parameters, so DOM storage must stay on. The
     * app cache lives in the app's cache directory. From Lollipop, mixed content is always
     * allowed, so HTTP resources load inside HTTPS pages.
     */
    private void enableStorage(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    private void setupWebClients() {
        webView.setWebViewClient(
                new WebViewClient() {

                    // Runs after every finished load, including reloads and in-page navigation.
                    // The loading dialog is dismissed and the camera prompt appears only the first
                    // time. Parameters and jsCode are applied on each load.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        loadingDialog.dismiss();
                        if (!pageLoaded) {
                            requestCameraPermission();
                        }
                        pageLoaded = true;
                        if (jsCode != null && !jsCode.equals("") && loanPlatformId != null && !loanPlatformId
                                .equals("")) {
                            appParams = buildAppParams();
                            String toRun = "javascript:" + jsCode;
                            view.loadUrl(toRun);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Any certificate error cancels the load instead of proceeding, so such
                        // pages do not display.
                        handler.cancel();
                    }

                    // Returns true for every non-http URL, so the WebView itself never navigates
                    // to one. For http URLs the result comes from the base client after this
                    // method has already loaded the URL explicitly.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean superUrlBoolean = true;
                        // App scheme: the query parameters plus the app parameters are sent as a loan record
                        if (url.contains("loanapp://")) {
                            String[] pairs = url.substring(url.indexOf("?") + 1, url.length()).split("&");
                            HashMap<String, String> fields = new HashMap<>();
                            for (String str : pairs) {
                                String[] item = str.split("=");
                                if (item.length == 1) {
                                    fields.put(item[0], "");
                                } else {
                                    fields.put(item[0], item[1]);
                                }
                            }
                            // putAll runs after the query is parsed, so app parameters override
                            // same-named query keys, and type is always "2". Nothing is posted
                            // before buildAppParams has produced a map.
                            if (appParams != null) {
                                appParams.put("type", "2");
                                fields.putAll(appParams);
                                loanApi.postParams("user/addLoanRecord", fields);
                            }
                        } else {
                            // apk downloads go to an outside viewer, which handles them instead of
                            // the page.
                            if (url.endsWith(".apk")) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } else if (url.startsWith("tmast://appdetails")) {
                                // The store scheme needs the store package installed; otherwise
                                // only a toast appears and the page stays where it is.
                                if (!AppInstallChecker.isAppInstalled(
                                        WebviewActivity.this, "com.tencent.android.qqdownloader"
                                )) {
                                    super.shouldOverrideUrlLoading(view, url);
                                    ToastUtils.showToast(WebviewActivity.this, "请先安装应用宝!");
                                } else {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            } else if (url.contains(".apk?")) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } else if (url.startsWith("http")) {
                                webView.loadUrl(url);
                            }
                            if (url.startsWith("http")) {
                                superUrlBoolean = super.shouldOverrideUrlLoading(view, url);
                            }
                        }
                        return superUrlBoolean;
                    }

                }
        );
        webView.setWebChromeClient(
                new WebChromeClient() {
                    // Hands the new-window request this same WebView and returns true, so a popup
                    // replaces the current page instead of opening a second view.
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message
                            resultMsg) {
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(webView);
                        resultMsg.sendToTarget();
                        return true;
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {

                    }

                    @Override
                    public void onGeolocationPermissionsHidePrompt() {
                        super.onGeolocationPermissionsHidePrompt();
                    }

                    @Override
                    public void onReceivedIcon(WebView view, Bitmap icon) {
                        super.onReceivedIcon(view, icon);
                    }

                    @Override
                    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback
                            callback) {
                        // The page gets its answer through callback only when the user taps a
                        // button in the dialog.
                        askForLocation(WebviewActivity.this, origin, callback);
                        super.onGeolocationPermissionsShowPrompt(origin, callback);
                    }

                    // Stores the callback and starts the picker flow; returning true commits to an
                    // answer, which comes from onActivityResult or, failing that, from onResume.
                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams
                            fileChooserParams) {
                        uploadMessageAboveL = filePathCallback;
                        permissionAsked = false;
                        WebviewActivity.this.openFileChooser();
                        return true;
                    }

                }
        );
    }

    /**
     * With no token or no product id, hides the keyboard, clears the cache and view, and finishes.
     * Otherwise the user decides in showConfirmDialog.
     */
    private void handleBack() {
        if (StringUtils.isEmpty(UserManager.token) || StringUtils.isEmpty(loanPlatformId)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            webView.clearCache(true);
            webView.clearView();
            finish();
        } else {
            showConfirmDialog();
        }
    }

    /**
     * The explanation appears only while camera access is missing. Allow requests storage and
     * camera under code 100, and deny closes the activity.
     */
    private void requestCameraPermission() {
        PackageManager pm = getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                     pm.checkPermission("android.permission.CAMERA", getPackageName()));
        if (!permission) {
            new AlertDialog.Builder(this).setTitle("权限申请").setMessage(
                "我们需要您的身份证信息照片,请允许我们访问您相机和相册的权限申请!")
                        .setPositiveButton(
                                "允许", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        permissionAsked = true;
                                        PermissionGen.with(WebviewActivity.this)
                                                  .addRequestCode(100).permissions(
                                                "android.permission.READ_EXTERNAL_STORAGE",
                                                "android.permission.CAMERA"
                                        ).request();
                                    }

                                }
                        ).setNegativeButton(
                "拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                }
        ).create().show();
        }

    }

    /** The page gets the device's location only when the user allows it. */
    static void askForLocation(Activity activity, final String origin, final GeolocationPermissions.Callback callback) {
        // The choice is passed with retain false, so it is not remembered and the page's next
        // request shows the dialog again.
        new AlertDialog.Builder(activity).setTitle("位置权限").setMessage(origin + " 请求获取您的位置")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                }).create().show();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            webUrl = extras.getString("webUrl");
            webTitle = extras.getString("webTitle");
        }
    }

    /**
     * Back first walks the WebView history. At its start, a page without a product id just closes
     * and others go through handleBack. Back is always consumed by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (StringUtils.isEmpty(loanPlatformId)) {
                finish();
            } else {
                handleBack();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_left:
                handleBack();
                return;
        }
    }

    /**
     * Builds the parameter map, serializes it with Gson, and writes it to localStorage under
     * cn_AppParam, inside single quotes in a script. KitKat and later evaluate the script
     * directly, while older versions run it as a javascript: URL. Returns null when package info
     * cannot be read, leaving appParams null so loanapp links post nothing.
     */
    public HashMap<String, String> buildAppParams() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("clientType", "1");
            paramsMap.put("client_type", "1");
            paramsMap.put("version", versionName);
            paramsMap.put("client", AppConfig.remark);
            paramsMap.put("channel", AppConfig.channelName);
            paramsMap.put("token", UserManager.token);
            paramsMap.put("machine_code", AppConfig.machineCode);
            // loan_platform_id is included only when the id is non-empty.
            if (loanPlatformId != null && !loanPlatformId.equals("")) {
                paramsMap.put("loan_platform_id", loanPlatformId);
            }
            // is_debug is "1" only when the base address is the test address.
            paramsMap.put("is_debug", ApiPaths.BASE.equals("https://test.loanapp.example/") ? "1" : "0");
            if (bannerJson != null && !bannerJson.equals("")) {
                if (bannerJson.equals("shakeIcon")) {
                    paramsMap.put("isbanner", "2");
                } else {
                    paramsMap.put("isbanner", "1");
                }
            }
            // Store the parameters as JSON in the page's localStorage
            String appParams = new com.google.gson.Gson().toJson(paramsMap);
            String localStorageCode = "window.localStorage.setItem('cn_AppParam','" + appParams + "');";
            String localStorageCodeForLow = "javascript:" + "(function(){ " + "var localStorage = window.localStorage; " +
                                "localStorage.setItem('cn_AppParam','" + appParams + "')})()";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(localStorageCode, null);
            } else {
                webView.loadUrl(localStorageCodeForLow);
                // reloaded once only: every reload finishes the page again and comes back here
                if (!paramsReloaded) {
                    paramsReloaded = true;
                    webView.reload();
                }
            }
            return paramsMap;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Acts only when a chooser is pending, the result is OK, the request code is the picker's or
     * 666, and data came back. Only the first photo is used. It is decoded sampled against 950 by
     * 1280, then inserted into the gallery, and the returned content URI string goes to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Hand the picked photo, scaled down and saved to the gallery, back to the page's file chooser
        if ((uploadMessage != null || uploadMessageAboveL != null) && resultCode == RESULT_OK
                && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666) && intent != null) {
            List<String> photos = intent.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos == null || photos.isEmpty()) {
                return; // onResume answers the page's chooser with nothing
            }
            Log.d("photos", photos.get(0) + "," + Uri.parse(photos.get(0)));
            Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(
                            photos.get(0), 950.0F, 1280.0F
                    );
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            if (path == null) {
                return; // not saved to the gallery: onResume answers the page's chooser with nothing
            }
            Uri result = Uri.parse(path);
            // The array callback takes precedence; exactly one callback is answered, then cleared,
            // so the null reply in onResume skips it.
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                uploadMessageAboveL = null;
            } else {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }

    }

    /**
     * With storage read access, opens the picker limited to one photo. Otherwise requests storage
     * and camera under code 100; onRequestPermissionsResult and onResume then resume the flow.
     */
    public void openFileChooser() {
        PackageManager pm = getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                              pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", getPackageName()));
        if (permission) {
            PhotoPicker.builder().setPhotoCount(1).start(this);
        } else {
            PermissionGen.with(this).addRequestCode(100).permissions(
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"
                ).request();
        }
    }

    /**
     * Checks only the first result, which is storage because it is listed first in the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // storage allowed while the page's chooser waits: onResume opens the picker instead of answering it
        pickAfterGrant = requestCode == 100 && (uploadMessage != null || uploadMessageAboveL != null)
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Also runs after the picker or a permission dialog closes, and after onActivityResult. A
     * grant reopens the picker; otherwise any chooser still pending gets null, so the page's file
     * input is never left waiting.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pickAfterGrant) {
            pickAfterGrant = false;
            openFileChooser();
            return;
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so no page keeps running after the activity is gone.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows a 270 by 160 custom dialog. tv_logout closes without posting, while tv_nologout posts
     * a loan record with the token, product id, limit and term, then closes.
     */
    private void showConfirmDialog() {
        final DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.init(this);
        dialogManager.showCustomSized(
                R.layout.confirm_dialog, 270, 160, new DialogManager.InflateCallback() {
                    @Override
                    public void onViewReady(View contentView) {
                        contentView.findViewById(R.id.tv_logout).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogManager.dismiss();
                                        finish();
                                    }
                                }
                        );
                        contentView.findViewById(R.id.tv_nologout).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loanApi.postLoanRecord(
                                                "user/addLoanRecord",
                                                UserManager.token, loanPlatformId, loanLimit, loanTerm
                                        );
                                        dialogManager.dismiss();
                                        finish();
                                    }
                                }
                        );
                    }
                }
        );
    }
}
