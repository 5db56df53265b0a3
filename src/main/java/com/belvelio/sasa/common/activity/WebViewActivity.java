package com.belvelio.sasa.common.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.router.PodcastNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.bean.sdk.PaySDKData;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.dialog.WebViewMenuPopup;
import com.belvelio.sasa.common.floatwindow.FloatManager;
import com.belvelio.sasa.common.floatwindow.FloatWindowPermission;
import com.belvelio.sasa.common.floatwindow.FloatWindowService;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.PodCastPrefs;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.NavigationHelper;
import com.belvelio.sasa.common.view.ProgressWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 网页界面
 */
public class WebViewActivity<T> extends AbsLifecycleActivity<EmptyViewModel> {
    /**
     * Custom WebView; it also updates the title text and receives activity results.
     */
    protected ProgressWebView webView;
    /**
     * Error/no-network view, inflated from the ViewStub on the first non-zero status and null
     * until then.
     */
    public View statusView;
    /**
     * Page options read from the intent in onCreate; every init step after that reads it, so it
     * must be set first.
     */
    public WebParamsBuilder params;
    /**
     * Bridge object created once in initWebView; exposeBridgeFor re-attaches this same instance
     * rather than building a new one.
     */
    private WebInterfaceMethod jsInterface;
    /**
     * Set by onReceivedError and reset by onPageStarted, so onPageFinished only hides the error
     * view after a load that did not fail.
     */
    private boolean pageError;
    public View rootLayout;
    private InstallReceiver installReceiver; //安装apk监听
    private WebViewMenuPopup menuPopup; //更多功能
    private PermissionDialogReceiver permissionReceiver;   //悬浮权限监听

    /**
     * Card-link mode from start(); 0 when opened through open(). In the callback a non-zero value
     * binds the card here, and 2 also triggers the v2 password step.
     */
    private int linkStatus;
    /**
     * Password passed to bindMastercard when the card callback binds in place.
     */
    private String pwd;
    /**
     * Plain-http URLs the user has confirmed, matched by exact string, so the same page with a
     * different query string asks again.
     */
    private final List<String> allowedUrls = new ArrayList<>();
    private boolean isForget;//是否是忘记密码

    /**
     * When the load URL has key=sasaiwatch, the video player opens with its videoId and no web
     * page is shown; for any other URL this activity starts with the builder under "params".
     */
    public static void open(Context context, WebParamsBuilder builder) {
        if (StringUtils2.isNotEmpty(builder.getLoadUrl()) && "sasaiwatch".equals(Uri.parse(builder.getLoadUrl()).getQueryParameter("key"))) {
            RouteNavigator2.openWatchVideo(Uri.parse(builder.getLoadUrl()).getQueryParameter("videoId"));
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("params", builder);
        context.startActivity(intent);
    }

    /**
     * Used by card-linking flows; the three extra values are read in onCreate and only matter when
     * the page later calls the masterCardLinkCallBack URL.
     */
    public static void start(Context context, WebParamsBuilder builder, int linkStatus, String pwd, boolean isForget) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("params", builder);
        intent.putExtra("linkStatus", linkStatus);
        intent.putExtra("pwd", pwd);
        intent.putExtra("isForget", isForget);
        context.startActivity(intent);
    }

    @SuppressLint("AddJavascriptInterface")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without params or a load URL there is nothing to show, so the screen closes before any
        // view or receiver exists; onDestroy tolerates that state.
        super.onCreate(savedInstanceState);
        initStatusBar();
        params = (WebParamsBuilder) getIntent().getSerializableExtra("params");
        linkStatus = getIntent().getIntExtra("linkStatus", 0);
        pwd = getIntent().getStringExtra("pwd");
        isForget = getIntent().getBooleanExtra("isForget", false);

        if (params == null || TextUtils.isEmpty(params.getLoadUrl())) {
            closeWebPage();
            return;
        }
        try {
            // A layout inflation failure finishes the activity instead of crashing, and all setup
            // below is skipped.
            setContentView(R.layout.activity_web_view);
        } catch (Exception e) {
            finish();
            return;
        }

        // Order matters: initWebView creates jsInterface and webView, which the title bar, menu,
        // cookies and observer use, and the client must be set before loadUrl so the first
        // navigation goes through it.
        initWebView();
        initTitleBar();
        initWebViewClient();
        initMenu(webView);
        setupRightMenu(params);
        initCookies();
        registerJsObserver();

        webView.loadUrl(params.getLoadUrl());
        // Listens for newly installed packages so the page can be told through refreshPackage.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        installReceiver = new InstallReceiver();
        registerReceiver(installReceiver, filter);

        // Lets other components ask this screen to show the overlay-permission dialog.
        IntentFilter permissionFilter = new IntentFilter();
        permissionFilter.addAction("show_float_window_permission");
        permissionReceiver = new PermissionDialogReceiver();
        registerReceiver(permissionReceiver, permissionFilter);

        // The float ball is hidden while its page is open full screen and shown again in
        // onDestroy.
        if (params.isFromFloatBall()) {
            FloatManager.getInstance().hideFloatBall();
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        rootLayout = findViewById(R.id.ll_root);
        webView = findViewById(R.id.webview);
        final WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许自动播放视频
        settings.setMediaPlaybackRequiresUserGesture(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        //JS回调接口中，实现调用其他页面的操作
        jsInterface = createJsInterface(webView, params);
        // The bridge is attached before the first load, so the start page always gets it;
        // exposeBridgeFor adjusts it on later navigations.
        webView.addJavascriptInterface(jsInterface, "FendanoCall");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources instead of
            // blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Downloads are only intercepted when the builder allows it, and then they are handed to
        // an external browser.
        if (params.isSupportDownload()) {
            webView.setDownloadListener(this::onDownloadStart);
        }
    }

    /**
     * 下载的通知
     * 不处理，使用系统浏览器打开，下载
     */
    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        openInBrowser(url);
    }

    private void initTitleBar() {
        setTitleBarText(params.getTitle());
        // The WebView writes page titles into the title-bar text view it is given here.
        webView.setTitleTv(titleBar.titleTv);
        //页面长按点击
        webView.setOnLongClickListener(v -> WebViewActivity.onPageLongClick(v));
        webView.setTitle(params.getTitle());
        titleBar.leftView.setVisibility(View.VISIBLE);
        titleBar.titleTv.setGravity(params.getTitleGravity());
        titleBar.titleTv.setTextColor(getResources().getColor(params.getTitleNameColor()));
        titleBar.rightTitleTv.setTextColor(getResources().getColor(params.getRightTitleColor()));
        titleBar.rightMenuTv.setTextColor(getResources().getColor(params.getRightTitleColor()));
        titleBar.setLeftIcon(params.getTitleLeftIcon()).setOnClickListener(this::onBackClick);
        titleBar.titleLayout.setBackgroundColor(getResources().getColor(params.getTitleBackgroundColor()));
        // Side padding of 45dp and 70dp keeps the centred title clear of the back icon and the
        // right-hand icons.
        titleBar.titleTv.setPadding(ScreenUtil.dpToPx(45.0F), 0, ScreenUtil.dpToPx(70.0F), 0);
    }

    private static boolean onPageLongClick(View v) {
        return true;
    }

    private void onBackClick(View view) {
        closeWebPage();
    }

    /**
     * 设置右边菜单项
     */
    private void setupRightMenu(WebParamsBuilder params) {
        // Type 0 shows both the more-functions menu and a refresh icon, 1 a reload icon, 2 a share
        // icon, 3 a text button that opens the same share menu as 2; any other value hides the
        // title bar.
        switch (params.getType()) {
            case 1://刷新
                titleBar.setRightIcon(params.getMenuIcon()).setOnClickListener(this::onReloadClick);
                break;
            case 2://分享
                titleBar.setRightIcon(params.getMenuIcon()).setOnClickListener((v) -> onShareClick(params, v));
                break;
            case 3://右侧文字
                titleBar.setRightText(this.params.getRightTitle()).setOnClickListener((v) -> onCopyClick(params, v));
                break;
            case 0://显示更多功能菜单项

                titleBar.setMenuIcon(R.drawable.com_icon_webview_menu).setOnClickListener(this::onMoreClick);
                titleBar.setRightIcon(params.getMenuIcon()).setOnClickListener(this::onRefreshClick);
                break;
            default://隐藏标题栏
                titleBar.setVisibility(View.GONE);
                break;

        }


    }


    /**
     * 更多功能
     */
    private void onMoreClick(View view) {
        // menuPopup is created in initMenu, which onCreate runs before setupRightMenu, so it
        // exists by the time this is clickable.
        menuPopup.show();
    }

    /**
     * 右侧刷新
     */
    private void onRefreshClick(View v) {
        webView.reload();
    }

    private void onReloadClick(View v) {
        reloadFromNet();
    }

    private void reloadFromNet() {
        webView.reload();
    }

    private void onShareClick(WebParamsBuilder data, View v) {
        // The share and text buttons both open the chat menu with the page options and this
        // screen's view model.
        ChatMenuHelper.showMenu(mActivity, data, viewModel);
    }

    private void onCopyClick(WebParamsBuilder data, View v) {
        ChatMenuHelper.showMenu(mActivity, data, viewModel);
    }

    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The BROWSABLE category limits the choice to apps that accept links opened from a
        // browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // A plain http link not yet confirmed is blocked and a dialog asks the user;
                // returning true keeps the current page. On confirm the URL is remembered, so
                // loading it again passes this check, and the bridge is set for it before it
                // loads.
                if (StringUtils2.isNotEmpty(url) && url.startsWith("http:") && !allowedUrls.contains(url)) {
                    DialogHelper.showDialog(mActivity, R.drawable.common_icon_dialog_alert,
                            StringUtils2.getString(R.string.com_txt_webview_ssl_title),
                            StringUtils2.formatString(R.string.com_txt_webview_ssl_content, url),
                            StringUtils2.getString(R.string.com_txt_webview_ssl_continue),
                            StringUtils2.getString(R.string.com_txt_webview_ssl_cancel),
                            new DialogHelper.OkCancelCallback() {
                                @Override
                                public void onOk() {
                                    allowedUrls.add(url);
                                    exposeBridgeFor(url);
                                    webView.loadUrl(url);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }).setCanceledOnTouchOutside(false);
                    return true;
                }

                // For pages opened from the float ball, each navigated URL is saved so the
                // floating window can reopen the latest page.
                if (params.isFromFloatBall()) {
                    KeyboardHeightCache.getInstance().setFloatUrl(url);
                }
                if ("locale://close".equals(url)) {
                    closeWebPage();
                } else if (url.startsWith("fendano://masterCardLinkCallBack")) {
                    Uri uri = Uri.parse(url);
                    String orderNumber = uri.getQueryParameter("orderNumber");
                    String token = uri.getQueryParameter("token");
                    String cardScheme = uri.getQueryParameter("cardScheme");
                    // The callback cannot proceed without a token, so an empty value or the
                    // literal text "null" shows an error toast and the page stays open.
                    if (TextUtils.isEmpty(token) || "null".equals(token)) {
                        ToastUtil.showCustomToastRes(R.string.common_tip_request_error);
                        return true;
                    }

                    //第二版绑卡
                    if (uri.getPath().contains("v2")) {
                        // A v2 callback always closes this screen; it opens the password-link step
                        // only when linkStatus is 2 or the user is resetting a forgotten password.
                        if (linkStatus == 2 || isForget) {
                            PaymentNavigator.toPasswordLink(orderNumber, cardScheme, token, 2);
                        }
                        finish();
                        return true;
                    }

                    // Otherwise, in link mode without password reset, the card is bound here using
                    // the stored pwd and the page stays open; with linkStatus 0 or when resetting,
                    // the wallet password screen opens and this one finishes.
                    if (linkStatus != 0 && !isForget) {
                        viewModel.bindMastercard(WebViewActivity.this, orderNumber, cardScheme, token, pwd);
                    } else {
                        RouteNavigator.toWalletLinkPassword(orderNumber, cardScheme, token);
                        finish();
                    }
                } else if (url.startsWith("fendano://com.belvelio.sasa.open/watch")) {//直接打开视频
                    // When the welcome switch is on, the page stays open and the view model
                    // fetches tag state; otherwise the video opens by videoId, or home when the id
                    // is missing, and the page closes.
                    if (WatchSp.getInstance().isWelcomeSwitch()) {
                        viewModel.fetchChoiceTagsState();
                    } else {
                        String videoId = Uri.parse(url).getQueryParameter("videoId");
                        if (StringUtils2.isNotEmpty(videoId)) {
                            RouteNavigator2.openWatchVideo(videoId);
                        } else {
                            NavigationHelper.navigateHome(mActivity);
                        }
                        closeWebPage();
                    }
                } else if (url.startsWith("fendano://com.belvelio.sasa.open/podCast")) {//打开电台
                    // Same pattern for podcasts, except the id comes from the lowercase "audioid"
                    // parameter and is passed on even when absent.
                    if (PodCastPrefs.getInstance().isWelcomeSwitchOn()) {
                        viewModel.fetchPodcastUser();
                    } else {
                        String audioId = Uri.parse(url).getQueryParameter("audioid");
                        PodcastNavigator.openPodcastEntry(audioId);
                        closeWebPage();
                    }
                } else if (url.startsWith("fendano://com.belvelio.sasa.open/sdk?key=PaySdk&PaySdkId=1")) {
                    Uri uri = Uri.parse(url);
                    PaySDKData paySDKData = new PaySDKData();
                    paySDKData.setPaymentId(uri.getQueryParameter("paymentId"));
                    RouteNavigator.toPrePartyCall(paySDKData);
                } else if (url.startsWith("fendano://com.belvelio.sasa.open/moment")) {//打开话题详情
                    String articleId = Uri.parse(url).getQueryParameter("articleId");
                    MomentNavigator.toMomentDetail(articleId);
                    closeWebPage();
                } else if (url.startsWith("fendano://com.belvelio.sasa.open/main")) {//打开主页
                    RouteNavigator.toMainDiscovery();
                    closeWebPage();
                } else {
                    // Both http and https start with "http", so every web link updates the bridge
                    // before the page loads; other schemes leave it as it is.
                    if (url.startsWith("http")) {
                        exposeBridgeFor(url);
                    }
                    // The default onUrlOverride returns false, so the WebView loads the link
                    // itself unless a subclass takes it.
                    return onUrlOverride(view, url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!pageError) {
                    // Only a load with no main-frame error switches back from the status view to
                    // the WebView.
                    showStatus(0);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //6.0 以上使用第二个回调函数
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                pageError = true;
                // Status 2 shows the page-not-found view and -2 the no-network view, chosen by the
                // current connection state.
                showStatus(NetworkUtils2.isConnected() ? 2 : -2);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource failures such as a missing image are ignored; only the main document
                // switches to the error view.
                if (request.isForMainFrame()) {
                    pageError = true;
                    showStatus(NetworkUtils2.isConnected() ? 2 : -2);
                }
            }
        });
    }

    /**
     * The app's bridge is added for a page of the host this screen was opened on or of the app's
     * own servers, and taken away before any other site loads. It takes effect from the next page.
     */
    private void exposeBridgeFor(String url) {
        // A URL without a host, such as a data or custom-scheme URL, always has the bridge
        // removed. The host match with the start URL ignores case but compares only hosts, so any
        // path or port on that host qualifies.
        String host = Uri.parse(url).getHost();
        if (host != null && (host.equalsIgnoreCase(Uri.parse(params.getLoadUrl()).getHost()) || isAppPage(url))) {
            webView.addJavascriptInterface(jsInterface, "FendanoCall");
        } else {
            webView.removeJavascriptInterface("FendanoCall");
        }
    }

    /** Whether url is a page of the app's own servers: a host in the domain of the API host (AppConfig.osVersion). */
    public static boolean isAppPage(String url) {
        String host = Uri.parse(url).getHost();
        String apiHost = Uri.parse(AppConfig.osVersion).getHost();
        if (host == null || apiHost == null) {
            return false;
        }
        String domain = "." + apiHost.substring(apiHost.indexOf('.') + 1);
        return ("." + host).toLowerCase(Locale.ROOT).endsWith(domain.toLowerCase(Locale.ROOT));
    }

    //Url,事件重写
    protected boolean onUrlOverride(WebView view, String url) {
        // Hook for subclasses: return true to take the URL, false to let the WebView load it.
        return false;
    }

    //创建js调用页面响应
    public WebInterfaceMethod createJsInterface(ProgressWebView webView, WebParamsBuilder params) {
        // Overridable factory, called once from initWebView with the page options.
        return new WebInterfaceMethod(this, webView, params);
    }

    //初始化cookies
    protected void initCookies() {
        // Runs after the WebViewClient is set and before the first loadUrl in onCreate.
        jsInterface.setWebCookie();
    }

    protected void registerJsObserver() {
        jsInterface.registerObserve();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // The bridge is set for the page being returned to before goBack, because the back
            // entry does not pass through shouldOverrideUrlLoading. canGoBack guarantees an
            // earlier history entry exists.
            WebBackForwardList history = webView.copyBackForwardList();
            exposeBridgeFor(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            webView.goBack();
            return true;
        }
        // With no page history, back falls through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // webView is null when onCreate returned early, hence the checks here and in onResume.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // The receiver is never registered when onCreate returned early, so the failed
            // unregister is caught and logged.
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

        if (webView != null) {
            try {
                webView.stopLoading();
                webView.removeAllViews();
                webView.removeView(webView);
            } catch (Exception e) {
                LogUtils.logFormatted("destroy exception");
            } finally {
                // In finally, so the WebView is destroyed even if stopping or clearing its views
                // throws.
                if (webView != null) {
                    webView.destroy();
                }
            }
        }

        try {
            unregisterReceiver(permissionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // params can be null after an early return in onCreate; otherwise the float ball hidden on
        // entry comes back.
        if (params != null && params.isFromFloatBall()) {
            FloatManager.getInstance().showFloatBall();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go both to the WebView and to the overlay-permission helper, which each handle
        // their own request codes.
        webView.handleActivityResult(requestCode, resultCode, data);
        FloatWindowPermission.onActivityResult(this, requestCode, resultCode, data);
    }

    private void initMenu(View anchor) {
        menuPopup = new WebViewMenuPopup(mContext, anchor, params.isFromFloatBall());
        menuPopup.setListener(new WebViewMenuPopup.WebViewMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Falls back to the original URL when the current one is empty, such as while a
                // page is still loading.
                String url = webView.getUrl();
                if (StringUtils2.isEmpty(url)) {
                    url = webView.getOriginalUrl();
                }
                handleMenuAction(id, url);
            }

            @Override
            public void onCancel() {
                if (menuPopup != null) {
                    menuPopup.hide();
                }
            }
        });
    }

    /**
     * Ids 1 to 5 are float window, send to a friend, copy link, open in browser and report; the
     * popup is hidden after any id, including unknown ones.
     */
    private void handleMenuAction(int id, String url) {
        switch (id) {
            case 1://浮窗
                handleFloatWindow(url);
                break;
            case 2://发送给朋友
                // The URL is wrapped in an outgoing chat message and the user picks recipients
                // from recent chats.
                MyMessage message = ChatMessageFactory.createOutgoing(null, 15, new MyMessageJson(url));
                RouteNavigator.toRecentSelectMultiple(new TransferMessageData(message));
                break;
            case 3://复制
                StringUtils2.copyToClipboard(url);
                ToastUtil.showCustomToastRes(R.string.common_tip_copy_success);
                break;
            case 4://浏览器打开
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            case 5://投诉
                FeedBackActivity.openFeedbackOrReport(mActivity, 3, url);
                break;
            default:
                break;
        }
        if (menuPopup != null) {
            menuPopup.hide();
        }
    }

    /**
     * 悬浮窗
     */
    private void handleFloatWindow(String url) {
        LogUtils.logFormattedWithTag("float", "handlerFloatWindow()=" + url);
        LogUtils.logFormattedWithTag("float", "handlerFloatWindow()=" + KeyboardHeightCache.getInstance().getFloatUrl() + "=" + params.isFromFloatBall());
        // A non-empty saved float URL means a floating page already exists. From the float ball
        // this toggles it off: URL cleared, ball removed, menu item reset. From a normal page the
        // ball is pointed at this URL instead and the page stays open. With no saved URL a new
        // floating window needs overlay permission first.
        if (StringUtils2.isNotEmpty(KeyboardHeightCache.getInstance().getFloatUrl())) {
            if (params.isFromFloatBall()) {
                KeyboardHeightCache.getInstance().setFloatUrl("");
                FloatManager.getInstance().removeFloatBall();
                menuPopup.updateFloatingItem(false);
            } else {
                KeyboardHeightCache.getInstance().setFloatUrl(url);
                FloatManager.getInstance().addFloatBall();

            }
        } else {
            if (!FloatWindowPermission.hasPermission(this)) {
                showFloatPermissionDialog();
            } else {
                startFloatWindow(url);
            }
        }
    }

    /**
     * The URL is saved before the service starts, then this screen finishes so the page continues
     * only in the floating window.
     */
    private void startFloatWindow(String url) {
        KeyboardHeightCache.getInstance().setFloatUrl(url);
        startService(new Intent(this, FloatWindowService.class));
        finish();
    }

    private void showFloatPermissionDialog() {
        DialogHelper.showDialog(mActivity,
                0,
                StringUtils2.getString(R.string.com_txt_webview_float_not_enabled_title),
                StringUtils2.getString(R.string.com_txt_webview_float_not_enabled_tips),
                StringUtils2.getString(R.string.com_txt_webview_float_not_enabled_confirm),
                StringUtils2.getString(R.string.com_txt_webview_float_not_enabled_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // After the permission request, the result is checked after 500 ms; while
                        // permission is still missing the dialog reappears, so the loop ends only
                        // when it is granted or the user cancels.
                        FloatWindowPermission.requestPermission(mActivity, () -> {
                            delayedRetry();
                        });
                    }

                    @Override
                    public void onCancel() {

                    }

                    /**
                     * 延迟重试权限检查
                     */
                    private void delayedRetry() {
                        new Handler().postDelayed(() -> checkPermissionAndOpen(), 500L);
                    }

                    /**
                     * 检查权限并尝试打开
                     */
                    private void checkPermissionAndOpen() {
                        if (!FloatWindowPermission.hasPermission(mActivity)) {
                            // 权限依然未开启，再次显示弹窗
                            showFloatPermissionDialog();
                        } else {
                            // 权限已成功开启，重新尝试启动
                            startFloatWindow(webView.getUrl());
                        }
                    }
                });
    }

    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
                // For a package: data URI the scheme-specific part is the installed package name,
                // which the page receives through refreshPackage.
                String packages = intent.getData().getSchemeSpecificPart();
                jsInterface.callJS("refreshPackage", packages);
            }
        }
    }

    /**
     * 广播接收器，用于接收权限请求消息
     */
    public class PermissionDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver only means to react to this one
            // broadcast.
            if ("show_float_window_permission".equals(intent.getAction())) {
                showFloatPermissionDialog();
            }
        }
    }

    /**
     * 关闭网页
     */
    protected void closeWebPage() {
        finish();
    }

    /**
     * 页面状态
     *
     * @param status 0:正常, -2:无网络, 其他:页面错误
     */
    private void showStatus(int status) {
        if (statusView == null) {
            // No status view is inflated just to hide it; on success with nothing inflated the
            // WebView is already showing.
            if (status == 0) return;
            ViewStub viewStub = findViewById(R.id.view_stub);
            statusView = viewStub.inflate();
        }

        if (status == 0) {
            statusView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else {
            ImageView mIvStatus = statusView.findViewById(R.id.iv_status);
            TextView mTvStatus = statusView.findViewById(R.id.tv_status);

            if (status == -2) {
                mIvStatus.setImageResource(R.drawable.common_icon_web_error_no_net);
                mTvStatus.setText(StringUtils2.getString(R.string.common_tip_web_no_net));
            } else {
                mIvStatus.setImageResource(R.drawable.common_icon_web_error_404);
                mTvStatus.setText(StringUtils2.getString(R.string.common_tip_web_no_found));
            }

            statusView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // The share result from the view model arrives as an Integer: 1 tells the page
        // shareSuccess, any other value reloads the page.
        viewModel.getSizeLiveData().observe(this, this::onShareFinished);
    }

    private void onShareFinished(Integer integer) {
        if (integer == 1) {
            jsInterface.callJS("shareSuccess");
        } else {
            webView.reload();
        }
    }


    /**
     * The response is kept in shareResp before the system share sheet opens, for request code 0x4.
     */
    public void share(String content, ShareH5RespBean resp) {
        this.shareResp = resp;
        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, content);
        textIntent.setType("text/plain");
        startActivityForResult(Intent.createChooser(textIntent, ""), 0x4);
    }

    private ShareH5RespBean shareResp;
}
