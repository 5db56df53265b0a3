/*
 * Bridges the discovery web page to native navigation. The page calls getJumpEvent with a JSON
 * string, which is parsed into an action type, a sub-type, a redirect URL, a name and a list of
 * explore entries. onClickDiscoverItem then turns these into one of four outcomes: a web activity,
 * a router destination, a LiveBus event or a next-level explore screen. returnDiscoveryData sends
 * a value back into the page through the inherited callJS. Two private helpers check whether a
 * package is installed and open a store or download page.
 */
package com.belvelio.sasa.discovery.business.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.activity.ComponentActivity;

import com.belvelio.sasa.common.activity.InnerWebInterfaceMethod;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ProgressWebView;
import com.belvelio.sasa.common.wififinder.WifiFinderActivity;
import com.belvelio.sasa.discovery.R;
import com.belvelio.sasa.discovery.business.web.DiscoveryWebActivity;
import com.belvelio.sasa.discovery.business.wififinder.WifiFinderWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverWebInterfaceMethod extends InnerWebInterfaceMethod {

    /**
     * Copies of the constructor arguments, kept here so the dispatch code can start activities
     * without going through the superclass.
     */
    protected ProgressWebView webView;
    protected ComponentActivity activity;
    protected WebParamsBuilder webParamsBuilder;

    public DiscoverWebInterfaceMethod(ComponentActivity activity, View source_view, ProgressWebView webView, WebParamsBuilder webParamsBuilder) {
        super(activity, source_view, webView, webParamsBuilder);
        this.activity = activity;
        this.webView = webView;
        this.webParamsBuilder = webParamsBuilder;
    }

    /**
     * Exposed to page script under the bridge name that the base class registers; param must be a
     * JSON object string.
     */
    @JavascriptInterface
    public void getJumpEvent(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // optInt yields 0 for a missing key, so a payload without actionType is handled as 0
            // and opens redirectUrl in a web page.
            int actionType = jsonObject.optInt("actionType");
            int type = jsonObject.optInt("type");
            String redirectUrl = jsonObject.optString("redirectUrl");
            String name = jsonObject.optString("name");
            // Null when the key is absent or not an array; the list then stays empty, and
            // actionType 3 does nothing.
            JSONArray discoveryPageVoList = jsonObject.optJSONArray("discoveryPageVoList");
            List<ExploreViewModel.ExploreEntity> list = new ArrayList<>();
            if (discoveryPageVoList != null) {
                for (int i = 0, size = discoveryPageVoList.length(); i < size; i++) {
                    JSONObject itemObject = discoveryPageVoList.getJSONObject(i);
                    // Each item is turned back into a string and fed to Gson, so its keys must
                    // match the ExploreEntity field names.
                    list.add(GsonProvider.getGson().fromJson(itemObject.toString(), ExploreViewModel.ExploreEntity.class));
                }
            }
            onClickDiscoverItem(actionType, type, redirectUrl, name, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void returnDiscoveryData() {
        callJS("returnDiscoveryData", "9");
    }

    /**
     * actionType 0 opens a URL, 2 picks a native screen by type, and 3 opens a nested explore
     * list. Any other value is ignored.
     */
    private void onClickDiscoverItem(int actionType, int type, String redirectUrl, String name, List<ExploreViewModel.ExploreEntity> explorePageVoList) {
        if (actionType == 0) {
            // The URL page gets uid/token, RSA token and phone cookies, plus open-auth login and
            // subscription support.
            final WebParamsBuilder webParamsBuilder = WebParamsBuilder.getInstance()
                    .setLoadUrl(redirectUrl)
                    .setSupportUidAndTokenCookie(true)
                    .setSupportPhoneCookie(true)
                    .setSupportOpenAuthLogin(true)
                    .setSupportUidAndRSATokenCookie(true)
                    .setSupportSubscription(true);
            DiscoveryWebActivity.start(activity, webParamsBuilder);
        } else if (actionType == 2) {
            // Sub-types not listed below, such as 3 or 6, fall through with no effect.
            if (type == 1) {
                RouteNavigator.toMainMoment();
            } else if (type == 2) {
                ArrayList<String> uids = new ArrayList<>();
                // The current user's id is the only entry in the uid list passed to the
                // member-list route.
                uids.add(UserCookies.getUserInfo().getUserId());
                RouteNavigator.toAvMemberListNewCall(4, new ArrayList<>(), uids, null, "");
            } else if (type == 4) {
                RouteNavigator.toMainWallet();
            } else if (type == 5) {
                // A blank name falls back to the localized explore title, e.g. name "" posts the
                // discovery_txt_explore string.
                String title = StringUtils2.isBlank(name) ? StringUtils2.getString(R.string.discovery_txt_explore) : name;
                LiveBus.getInstance().post("country_services_launch", title);
            } else if (type == 10) {
                RouteNavigator.navigate("/user/language_setting");
            } else if (type == 9){
                // A non-empty redirectUrl loads the web version of the finder; an empty one opens
                // the native finder screen.
                if (!TextUtils.isEmpty(redirectUrl)) {
                    final WebParamsBuilder wifiParams = WebParamsBuilder.getInstance()
                            .setLoadUrl(redirectUrl);
                    WifiFinderWebActivity.start(activity, wifiParams);
                } else {
                    WifiFinderActivity.start(activity);
                }
            } else if (type ==7){
                LiveBus.getInstance().post("watch_launch", true);
            } else if (type ==8){
                LiveBus.getInstance().post("podCast_launch_explore", true);
            } else if (type ==13){
                RouteNavigator.toMainIndex(false);
            } else if (type ==14){
                RouteNavigator.toContactListV2Default();
            }
        } else if (actionType == 3 && explorePageVoList != null && explorePageVoList.size() > 0) {
            ExploreNextActivity.start(activity, explorePageVoList);
        }
    }

    /**
     * Returns true only when getPackageInfo succeeds; a NameNotFoundException is printed and gives
     * false.
     */
    private boolean isAppInstalled(Context context, String pkgName) {
        PackageInfo packageInfoTwitter = null;
        try {
            packageInfoTwitter = context.getPackageManager()
                    .getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfoTwitter != null;
    }

    /**
     * Tries the store app first through a market URI pinned to its package. If nothing resolves it
     * and downAddress looks like a URL, that address is opened instead. Any exception is only
     * logged.
     */
    private static void toGooglePlayOrOtherMarket(Context context, String downAddress, String pkgName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + pkgName));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) { //可以接收
                context.startActivity(intent);
            } else if(StringUtils2.isUrl(downAddress)) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downAddress));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            LogUtils.logFormatted("GoogleMarket Intent not found");
        }
    }


}
