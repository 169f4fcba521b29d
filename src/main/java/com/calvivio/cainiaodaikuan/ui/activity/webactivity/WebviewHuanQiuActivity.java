/*
 * Hosts a loan platform's web page in a WebView, writes the app's identity parameters into the
 * page's localStorage and reports loan activity to the server through ApiRequester. onCreate reads
 * the intent extras, configures WebSettings, installs the clients in setupWebView and then loads
 * the page. Each finished page repeats the parameter injection and runs the passed jsCode.
 * Custom-scheme links are merged with the stored appParams and posted as loan records. File
 * chooser requests go to a photo picker, and the pending ValueCallback is answered in
 * onActivityResult, cleared with null in onResume, or kept open when a permission grant makes
 * onResume reopen the picker.
 */
package com.calvivio.cainiaodaikuan.ui.activity.webactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import android.widget.Toast;

import com.google.gson.Gson;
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
import widget.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionGen;
import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

/**
 * Activity that shows one web page with a back arrow, and receives its own clicks and network
 * callbacks.
 */
@SuppressLint("WrongConstant")
public class WebviewHuanQiuActivity extends Activity implements View.OnClickListener, NetCallback {

    private String TAG = "WebViewActivity";

    private WebView webView;

    /**
     * Filled by readWebExtras from the same extras onCreate reads; webUrl is the page loaded with
     * a Referer header.
     */
    private String webUrl;
    private String webTitle;

    /**
     * Runs after setupWebView in onCreate and leaves both fields unchanged when the intent has no
     * extras.
     */
    private void readWebExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            webUrl = extras.getString("webUrl");
            webTitle = extras.getString("webTitle");

        }
    }

    /**
     * localStorage must be enabled because buildAppParams stores cn_AppParam there;
     * setMixedContentMode exists only from API 21, hence the version check.
     */
    private void configureStorage(WebSettings settings) {
        settings.setDomStorageEnabled(true); // 开启DOM storage
        settings.setDatabaseEnabled(true); // 开启数据库的缓存功能
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir()
                .getAbsolutePath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * onCreateWindow also hands back this same WebView, so any window the page opens loads in
     * place.
     */
    private void configureWindows(WebSettings settings) {
        // 设置不允许在一个activity中打开多个窗口
        settings.setSupportMultipleWindows(false);
        // 允许js打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void setupWebView() {

        webView.setWebViewClient(new WebViewClient() {
            // set after the first page has finished loading
            private boolean exec;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
                // The camera prompt appears only after the first finished page, so later
                // navigations and the reload from buildAppParams never ask again.
                if (!exec) {
                    checkCameraPermission();
                }
                exec = true;
                // Repeated on every finished page, because both the localStorage write and jsCode
                // need a loaded document; it needs a non-empty jsCode and platform id.
                if (jsCode != null && !jsCode.equals("") && loanPlatformId != null && !loanPlatformId.equals("")) {
                    appParams = buildAppParams();
                    view.loadUrl("javascript:" + jsCode);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load of that resource.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The WeChat pay scheme is handed to the system; without a handler the user gets a
                // toast and the activity closes. Returning true keeps the WebView from loading it.
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(WebviewHuanQiuActivity.this, "您未安装微信", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    return true;
                }

                if (url.contains("cainiao://")) {
                    String url_params = url.substring(url.indexOf("?") + 1, url.length());
                    String[] params = url_params.split("&");
                    HashMap<String, String> fields = new HashMap<>();
                    for (String param : params) {
                        String[] keyValue = param.split("=");
                        if (keyValue.length == 1) {
                            fields.put(keyValue[0], "");
                        } else {
                            fields.put(keyValue[0], keyValue[1]);
                        }

                    }
                    if (appParams != null) {
                        appParams.put("type", "2");
                        fields.putAll(appParams);
                        apiClient.postParams("user/addLoanRecord", fields);
                    }
                    return true;
                }

                // These branches start a viewer intent but still return false, so the WebView also
                // carries on loading the URL.
                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (url.startsWith("tmast://appdetails")) {
                    // The tmast link needs that app store installed; otherwise the user gets a
                    // toast and the WebView loads the URL itself.
                    if (!AppInstallChecker.isAppInstalled(WebviewHuanQiuActivity.this, "com.tencent.android.qqdownloader")) {
                        super.shouldOverrideUrlLoading(view, url);
                        ToastUtils.showToast(WebviewHuanQiuActivity.this, "请先安装应用宝!");
                        return false;
                    }
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (url.contains(".apk?")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Reusing the existing WebView as the transport target makes the new window
                // replace the current page.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(webView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                WebviewActivity.askForLocation(WebviewHuanQiuActivity.this, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true obliges this activity to answer filePathCallback later, in
                // onActivityResult with a picked image or in onResume with null.
                uploadMessageAboveL = filePathCallback;
                cameraRequested = false;
                WebviewHuanQiuActivity.this.openFileChooser();
                return true;
            }
        });

    }

    /**
     * Read from the extras in onCreate: the platform id, limit and term go into loan records,
     * jsCode runs after each load and bannerJson selects isbanner.
     */
    private String loanPlatformId;
    private String loanLimit;
    private String loanTerm;
    private String jsCode;
    private String bannerJson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, because reportExtrasEvent uses it further down this
        // method.
        apiClient = new ApiRequester(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_webview);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        webView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.img_public_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_public_title);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            loanPlatformId = bundle.getString("id");
            // The title view is set again below from webTitle, which comes from the same
            // "webTitle" extra.
            title = bundle.getString("webTitle");
            loanLimit = bundle.getString("loanLimit");
            loanTerm = bundle.getString("loanTerm");
            jsCode = bundle.getString("jsCode");
            bannerJson = bundle.getString("bannerJson");
            reportExtrasEvent(bundle);
        }
        tvTitle.setText(title);
        loadingDialog = new LoadingDialog(WebviewHuanQiuActivity.this);
        // Dismissed in onPageFinished.
        loadingDialog.setMessage("正在加载...").show();

        WebSettings webSettings = webView.getSettings(); // 获取webView设置属性
        webSettings.setJavaScriptEnabled(true); // 设置支持javascript
        webSettings.setGeolocationEnabled(true); // 是否使用本地定位
        webSettings.setUseWideViewPort(true);// 支持viewport
        webSettings.setDomStorageEnabled(true);// 开启DOM storage API

        configureStorage(webSettings);
        configureWindows(webSettings);
        setupWebView();
        readWebExtras();
        TextView tv_web_title = (TextView) findViewById(R.id.tv_public_title);
        tv_web_title.setText(webTitle);
        Map<String, String> headers = new HashMap<String, String>();
        // The Referer header is sent only with this first load, not with later navigations.
        headers.put("Referer", "http://partner.example/");
        webView.loadUrl(webUrl, headers);

        // Runs before the page has loaded; onPageFinished repeats it once a document exists.
        if (jsCode != null && !jsCode.equals("") && loanPlatformId != null && !loanPlatformId.equals("")) {
            appParams = buildAppParams();
            webView.loadUrl("javascript:" + jsCode);
        }

    }

    private String title = "";
    private String eventName;

    private boolean cameraRequested;


    /**
     * Stays null until jsCode and the platform id are both present, or if buildAppParams fails.
     */
    private HashMap<String, String> appParams;
    private boolean paramsReloaded;
    /**
     * Set in onRequestPermissionsResult and consumed once in onResume.
     */
    private boolean pickAfterGrant;

    /**
     * Responses to posted events and loan records are ignored.
     */
    @Override
    public void onSuccess(String path, JSONObject response) {
    }

    @Override
    public void onFailure(String path, JSONObject response, String message) {
    }

    /**
     * eventName ends up either the push-click label or empty, yet the click event is sent whenever
     * the extra was non-empty.
     */
    private void reportExtrasEvent(Bundle bundle) {
        bundle.getString("umengKey");
        String eventName = bundle.getString("eventName");
        if (!StringUtils.isEmpty(eventName)) {
            this.eventName = eventName;
            if ("推送产品点击".equals(eventName)) {
                this.eventName = "推送产品点击";
            } else {
                this.eventName = "";
            }
            sendClickEvent(bundle.getString("productName"), bundle.getString("productTitle"), "推送产品点击", "");
        }
    }

    /**
     * productName wins over productTitle when non-empty, and a null productTitle is sent as the
     * text "null" by the string concatenation.
     */
    private void sendClickEvent(String productName, String productTitle, String eventType, String eventValue) {
        if (!StringUtils.isEmpty(productName))
            productTitle = productName;
        apiClient.addEvent("user/addEvent", "点击", "推送产品点击", productTitle + "", eventType, eventValue);
    }

    /**
     * Collects client, channel, token and device fields, serialises them with Gson and stores them
     * under cn_AppParam in the page's localStorage. The same map is returned and later merged into
     * custom-scheme loan records. bannerJson "shakeIcon" gives isbanner "2", any other non-empty
     * value "1", and an empty one no key.
     */
    public HashMap<String, String> buildAppParams() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("clientType", "1");
            params.put("client_type", "1");
            params.put("version", version);
            params.put("client", AppConfig.remark);
            params.put("channel", AppConfig.channelName);
            params.put("token", UserManager.token);
            params.put("machine_code", AppConfig.machineCode);
            if (loanPlatformId != null && !loanPlatformId.equals("")) {
                params.put("loan_platform_id", loanPlatformId);
            }

            // is_debug is "1" only when the API base is the test server.
            params.put("is_debug", ApiPaths.BASE.equals("https://test.lender.example/") ? "1" : "0");

            if (bannerJson != null && !bannerJson.equals("")) {
                if (bannerJson.equals("shakeIcon")) {
                    params.put("isbanner", "2");
                } else {
                    params.put("isbanner", "1");
                }
            }
            String appParam = new Gson().toJson(params);
            String js = "window.localStorage.setItem('cn_AppParam','" + appParam + "');";
            // From KitKat on, evaluateJavascript writes into the current document directly and no
            // reload is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(js, null);
                return params;
            }
            String url = "javascript:(function(){ var localStorage = window.localStorage; localStorage.setItem('cn_AppParam','" + appParam + "')})()";
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", "http://partner.example/");
            // Older versions write through a javascript: URL and then reload once, so the page
            // reads the stored value on its next load.
            webView.loadUrl(url);
            // reloaded once only: every reload finishes the page again and comes back here
            if (!paramsReloaded) {
                paramsReloaded = true;
                webView.reload();
            }
            return params;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails; appParams then stays null and custom-scheme
        // links post nothing.
        return null;
    }

    private ValueCallback<Uri> uploadMessage;
    /**
     * Holds the page's pending chooser callback from onShowFileChooser until it is answered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no chooser pending there is nothing to answer.
        if (null == uploadMessage && null == uploadMessageAboveL) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Accepts the picker's own request code or 666; the chosen paths arrive under
            // "SELECTED_PHOTOS", and only the first one is used.
            if ((requestCode == 666 || requestCode == PhotoPicker.REQUEST_CODE) && data != null) {
                List<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photos == null || photos.isEmpty()) {
                    return; // onResume answers the page's chooser with nothing
                }
                Log.d("photos", photos.get(0) + "," + Uri.parse(photos.get(0)));

                // The photo is decoded within 950 by 1280 and inserted into MediaStore, which
                // yields a content URI the page can read.
                Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(photos.get(0), 950f, 1280f);
                String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                if (url == null) {
                    return; // not saved to the gallery: onResume answers the page's chooser with nothing
                }
                Uri result = Uri.parse(url);
                // Clearing the callback here matters because onResume runs right after this method
                // and would otherwise answer the page again with null.
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                    uploadMessageAboveL = null;
                } else {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        }
    }

    /**
     * With storage access, the picker opens for one photo. Without it, storage and camera are
     * requested under code 100, and onRequestPermissionsResult sets pickAfterGrant so onResume
     * comes back here.
     */
    public void openFileChooser() {
        boolean allowFile = getPackageManager().checkPermission("android.permission.READ_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (allowFile) {
            PhotoPicker.builder().setPhotoCount(1).start(this);
        } else {
            PermissionGen.with(this).addRequestCode(100).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request();

        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled.
        switch (v.getId()) {
            case R.id.img_public_left:
                handleBack();
                break;
        }
    }

    private void handleBack() {

        // A logged-in user on a loan platform page must confirm in a dialog before leaving.
        if (!StringUtils.isEmpty(UserManager.token) && !StringUtils.isEmpty(loanPlatformId)) {
            showLogoutDialog();
            return;
        }
        // Hides the keyboard and clears the WebView cache before closing.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        webView.clearCache(true);
        webView.clearView();
        finish();
    }

    /**
     * If the camera is missing, the user either accepts, which requests storage and camera under
     * code 100, or refuses, which closes the activity.
     */
    private void checkCameraPermission() {
        boolean allowCamera = getPackageManager().checkPermission("android.permission.CAMERA", getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!allowCamera) {
            new AlertDialog.Builder(this)
                    .setTitle("权限申请")
                    .setMessage("我们需要您的身份证信息照片,请允许我们访问您相机和相册的权限申请!")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cameraRequested = true;
                            PermissionGen.with(WebviewHuanQiuActivity.this).addRequestCode(100)
                                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request();
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
    }

    private void showLogoutDialog() {
        final DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.init(this);
        // tv_logout closes without reporting, while tv_nologout first posts a loan record with
        // token, platform id, limit and term and then closes.
        dialogManager.showCustomSized(R.layout.confirm_dialog, 270, 160, new DialogManager.InflateCallback() {
            @Override
            public void onViewReady(View layoutView) {
                View notAppliedView = layoutView.findViewById(R.id.tv_logout);
                notAppliedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogManager.dismiss();
                        finish();
                    }
                });
                View appliedView = layoutView.findViewById(R.id.tv_nologout);
                appliedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        apiClient.postLoanRecord("user/addLoanRecord", UserManager.token, loanPlatformId, loanLimit, loanTerm);
                        dialogManager.dismiss();
                        finish();
                    }
                });
            }
        });
    }

    private ApiRequester apiClient;
    private LoadingDialog loadingDialog;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first. At the start of the history it closes directly when
        // there is no platform id, otherwise it goes through handleBack. The key is always
        // consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (StringUtils.isEmpty(loanPlatformId))
                finish();
            else
                handleBack();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a storage grant the picker reopens and the callback stays pending. Otherwise any
        // callback still waiting (picker cancelled, empty selection, gallery insert failed) is
        // answered with null, so the page can open its chooser again.
        if (pickAfterGrant) {
            pickAfterGrant = false;
            openFileChooser();
            return;
        }
        if (null != uploadMessageAboveL) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        if (null != uploadMessage) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] is READ_EXTERNAL_STORAGE, the first permission requested under code 100;
        // the flag is set only while a chooser callback is waiting.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // storage allowed while the page's chooser waits: onResume opens the picker instead of answering it
        pickAfterGrant = requestCode == 100 && (uploadMessage != null || uploadMessageAboveL != null)
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
