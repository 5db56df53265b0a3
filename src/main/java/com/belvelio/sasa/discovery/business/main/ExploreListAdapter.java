/*
 * Shows explore service entries in a RecyclerView as either large image cards or compact tiles,
 * and turns a tap on an entry into navigation. Each entry's numeric type string fills in a missing
 * title, description or icon from bundled resources. Its numeric action type picks the kind of
 * navigation: an in-app web page, an external app or its store page, a native screen chosen by
 * type, or a child list page. The same item width and height are applied to every row, and one
 * constructor flag picks the layout for the whole list. Binding a card also writes the resolved
 * title back into the entity's name, which the explore action later reads as its title.
 */
package com.belvelio.sasa.discovery.business.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ThrottleUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.NumberLayout;
import com.belvelio.sasa.common.wififinder.WifiFinderActivity;
import com.belvelio.sasa.discovery.R;
import com.belvelio.sasa.discovery.business.web.DiscoveryWebActivity;
import com.belvelio.sasa.discovery.business.wififinder.WifiFinderWebActivity;

import hubert.guide.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds both holder kinds from one entity list and sends every tap through handleAction, so click
 * behaviour is the same for both layouts.
 */
public class ExploreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<ExploreViewModel.ExploreEntity> entities;
    /**
     * Pixel sizes written into each row's root layout params, so every row has the same size;
     * itemWidth also sets the card's top image height.
     */
    private int itemWidth, itemHeight;
    /**
     * Applies to every position: true gives all rows the compact VH layout, false gives all rows
     * the TVH card layout.
     */
    private boolean useNextLayout;

    /**
     * Keeps the caller's list itself, so changes made to that list appear here once the adapter is
     * notified.
     */
    ExploreListAdapter(Activity activity, List<ExploreViewModel.ExploreEntity> entities, int itemWidth, int itemHeight, boolean useNextLayout) {
        this.activity = activity;
        this.entities = entities;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.useNextLayout = useNextLayout;
    }

    /**
     * Returns the same list the adapter renders, so a caller that edits it must notify the adapter
     * afterwards.
     */
    public List<ExploreViewModel.ExploreEntity> getEntities() {
        return entities;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 only comes from getItemViewType when useNextLayout is set; any other value
        // inflates the card layout.
        if (viewType == 1) {
            return new VH(LayoutInflater.from(activity).inflate(R.layout.item_explore_service_next, parent, false));
        }
        return new TVH(LayoutInflater.from(activity).inflate(R.layout.item_discovery_service_v3, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        if (useNextLayout) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Holders of type TVH2 get no binding at all.
        if (viewHolder instanceof TVH2) {
            return;
        }
        ExploreViewModel.ExploreEntity entity = entities.get(position);
        // Resolved once and used by both layouts: the entity's own title, or a string picked by
        // its type.
        String title = resolveTitle(entity);
        if (viewHolder instanceof TVH) {
            TVH cardViewHolder = (TVH) viewHolder;
            // The cast requires the card's layout params to be GridLayoutManager params, so this
            // layout must be used with a GridLayoutManager.
            GridLayoutManager.LayoutParams lp =
                    (GridLayoutManager.LayoutParams) cardViewHolder.card.getLayoutParams();
            lp.height = itemHeight;
            lp.width = itemWidth;
            cardViewHolder.card.setLayoutParams(lp);
            // The badge starts hidden on every bind so a recycled holder does not keep the badge
            // state of its previous row; bindBadge then decides per type.
            cardViewHolder.numberLayout.setVisibility(View.GONE);
            cardViewHolder.title.setText(title);
            cardViewHolder.desc.setText(entity.getDescription());
            int dp10 = ScreenUtil.dpToPx(10.0F);
            bindBadge(cardViewHolder, entity);

            ConstraintLayout.LayoutParams imageLp =
                    (ConstraintLayout.LayoutParams) cardViewHolder.topImage.getLayoutParams();
            // The top image keeps a 1.65:1 ratio to the item width; for example, a 330px wide item
            // gets a 200px tall image.
            imageLp.height = (int) (itemWidth / 1.65f);
            cardViewHolder.topImage.setLayoutParams(imageLp);
            // The first two corner radii are 10dp and the last two are 0, so only two corners of
            // the image are rounded.
            ImageUtils.loadImageRoundedSized(cardViewHolder.topImage, entity.getImage(), dp10, dp10, 0, 0, R.drawable.discorvery_default);

            // Stores the resolved title as the entity's name; the type 5 branch of handleAction
            // reads that name as the title it posts. Only the card layout does this.
            entity.setName(title);
            // The listener is set again on every bind, so it always captures the entity now shown
            // in this holder.
            cardViewHolder.itemView.setOnClickListener(v -> onCardClick(entity, v));
            ImageUtils.loadImageWithPlaceholder(cardViewHolder.serviceIcon,
                    entity.getNewIcon(), R.drawable.icon_dxplore_icon);
        } else if (viewHolder instanceof VH) {
            VH vh = (VH) viewHolder;
            // The cast requires the item's root to sit in a RelativeLayout, as the
            // item_explore_service_next layout must provide.
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) vh.container.getLayoutParams();
            lp.height = itemHeight;
            lp.width = itemWidth;
            vh.container.setLayoutParams(lp);
            vh.description.setText(resolveDescription(entity));
            vh.name.setText(title);
            vh.container.setOnClickListener(v -> onServiceClick(entity, v));
            String entityType = entity.getType();
            // Stays 0 when the type is missing or not numeric, so neither special style below is
            // applied.
            int typeInt = 0;
            try {
                typeInt = Integer.parseInt(entityType);
            } catch (Exception ignored) {

            }
            // Types 11 and 12 get their own background and a fixed icon size: 40x40dp for 11, and
            // 68dp wide by 40dp tall for 12. Other types leave the holder's current background and
            // size as they are.
            if (typeInt == 11) {
                vh.container.setBackgroundResource(R.drawable.bg_send_money_sa);
                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) vh.image.getLayoutParams();
                layoutParams.height = ScreenUtils.dp2px(activity, 40);
                layoutParams.width = ScreenUtils.dp2px(activity, 40);
                vh.image.setLayoutParams(layoutParams);
            } else if (typeInt == 12) {
                vh.container.setBackgroundResource(R.drawable.bg_send_money_uk_eu);

                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) vh.image.getLayoutParams();
                layoutParams.height = ScreenUtils.dp2px(activity, 40);
                layoutParams.width = ScreenUtils.dp2px(activity, 68);
                vh.image.setLayoutParams(layoutParams);
            }
            // With no icon URL the bundled drawable for the type is shown; otherwise the remote
            // icon is loaded.
            if (TextUtils.isEmpty(entity.getIcon())) {
                ImageUtils.loadResource(vh.image, resolveIconRes(entity));
            } else {
                ImageUtils.loadImageWithDefault(vh.image, entity.getIcon());
            }
        }
    }

    private void onCardClick(ExploreViewModel.ExploreEntity data, View view) {
        handleAction(data);
    }

    private void onServiceClick(ExploreViewModel.ExploreEntity data, View view) {
        handleAction(data);
    }

    /**
     * Shows an unread count only for five types, each with its own counter: 13 IM, 1 moment, 2
     * team talk, 7 watch, 8 podcast. Other types, an empty type or a non-numeric type hide the
     * badge; for example, type "abc" fails to parse and the catch hides it.
     */
    private void bindBadge(TVH vh, ExploreViewModel.ExploreEntity data) {
        String typeStr = data.getType();
        if (TextUtils.isEmpty(typeStr)) {
            vh.numberLayout.setVisibility(View.GONE);
        } else {
            try {
                int type = Integer.parseInt(typeStr);
                if (type == 13) {
                    vh.numberLayout.updateDisplay(ModuleUnReadCountManager.getInstance().getImUnReadCount(), false);
                } else if (type == 1) {
                    vh.numberLayout.updateDisplay(ModuleUnReadCountManager.getInstance().getMomentUnReadCount(), false);
                } else if (type == 2) {
                    vh.numberLayout.updateDisplay(ModuleUnReadCountManager.getInstance().getTeamTalkUnReadCount(), false);
                } else if (type == 7) {
                    vh.numberLayout.updateDisplay(ModuleUnReadCountManager.getInstance().getWatchUnReadCount(), false);
                } else if (type == 8) {
                    vh.numberLayout.updateDisplay(ModuleUnReadCountManager.getInstance().getPodCastUnReadCount(), false);
                } else {
                    vh.numberLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                vh.numberLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    /**
     * The server title wins when it is not empty. Otherwise the type code picks a string resource:
     * types 3 and 16 share the send money text, and any unknown or unparsable type gives an empty
     * title.
     */
    private String resolveTitle(ExploreViewModel.ExploreEntity data) {
        if (!TextUtils.isEmpty(data.getTitle())) {
            return data.getTitle();
        }
        String typeString = data.getType();
        int typePort;
        try {
            typePort = Integer.parseInt(typeString);
        } catch (Exception e) {
            typePort = 0;
        }
        if (typePort == 1) {
            return StringUtils2.getString(R.string.discovery_txt_moment);
        } else if (typePort == 2) {
            return StringUtils2.getString(R.string.discovery_txt_team_talk);
        } else if (typePort == 3 || typePort == 16) {
            return StringUtils2.getString(R.string.discovery_txt_send_money);
        } else if (typePort == 4) {
            return StringUtils2.getString(R.string.discovery_txt_pay);
        } else if (typePort == 5) {
            return StringUtils2.getString(R.string.discovery_txt_explore);
        } else if (typePort == 6) {
            return StringUtils2.getString(R.string.discovery_txt_health_status_report);
        } else if (typePort == 7) {
            return StringUtils2.getString(R.string.discovery_txt_watch);
        } else if (typePort == 8) {
            return StringUtils2.getString(R.string.discovery_txt_podcast);
        } else if (typePort == 9) {
            return StringUtils2.getString(R.string.discovery_txt_wifi_finder);
        } else if (typePort == 10) {
            return StringUtils2.getString(R.string.discovery_txt_translate);
        } else if (typePort == 11) {
            return StringUtils2.getString(R.string.discovery_txt_send_money_sa);
        } else if (typePort == 12) {
            return StringUtils2.getString(R.string.discovery_txt_send_money_uk_eu);
        } else if (typePort == 13) {
            return StringUtils2.getString(R.string.discovery_txt_chat);
        } else if (typePort == 14) {
            return StringUtils2.getString(R.string.discovery_txt_contents);
        } else {
            return "";
        }

    }

    /**
     * Only types 11 and 12 have a fallback description; every other type with no description shows
     * empty text.
     */
    private String resolveDescription(ExploreViewModel.ExploreEntity data) {
        if (!TextUtils.isEmpty(data.getDescription())) {
            return data.getDescription();
        }
        int typePort;
        String typeString = data.getType();
        try {
            typePort = Integer.parseInt(typeString);
        } catch (Exception e) {
            typePort = 0;
        }
        if (typePort == 11) {
            return StringUtils2.getString(R.string.discovery_txt_send_money_sa_tips);
        } else if (typePort == 12) {
            return StringUtils2.getString(R.string.discovery_txt_send_money_uk_eu_tips);
        } else {
            return "";
        }
    }

    /**
     * Maps type codes to bundled icons, with 3 and 16 sharing one. An unknown type returns a
     * colour resource instead of a drawable; for example, type "99" yields
     * R.color.color_line_light, which loadResource then shows.
     */
    private int resolveIconRes(ExploreViewModel.ExploreEntity data) {
        int typePort;
        String typeString = data.getType();
        try {
            typePort = Integer.parseInt(typeString);
        } catch (Exception e) {
            typePort = 0;
        }
        if (typePort == 1) {
            return R.drawable.discovery_icon_item_moments;
        } else if (typePort == 2) {
            return R.drawable.discovery_icon_item_team_talk;
        } else if (typePort == 3 || typePort == 16) {
            return R.drawable.discovery_icon_item_send_money;
        } else if (typePort == 4) {
            return R.drawable.discovery_icon_item_pay;
        } else if (typePort == 5) {
            return R.drawable.discovery_icon_item_explore;
        } else if (typePort == 6) {
            return R.drawable.discovery_icon_item_hsr;
        } else if (typePort == 7) {
            return R.drawable.discovery_icon_item_watch;
        } else if (typePort == 8) {
            return R.drawable.discovery_icon_item_podcast;
        } else if (typePort == 9) {
            return R.drawable.discovery_icon_item_wifi_finder;
        } else if (typePort == 10) {
            return R.drawable.discovery_icon_item_translate;
        } else if (typePort == 11) {
            return R.drawable.discovery_icon_item_pay_sa;
        } else if (typePort == 12) {
            return R.drawable.discovery_icon_item_pay_uk;
        } else if (typePort == 13) {
            return R.drawable.discovery_icon_item_chat;
        } else if (typePort == 14) {
            return R.drawable.discovery_icon_item_contents;
        } else {
            return R.color.color_line_light;
        }
    }

    /**
     * Dispatches a tap on the action type first and then on the entity type; both codes are
     * numeric strings.
     */
    private void handleAction(ExploreViewModel.ExploreEntity data) {
        // A tap that ThrottleUtil counts as too soon after the last one is dropped, so double taps
        // do not open a screen twice.
        if (ThrottleUtil.isRapidCall()) {
            return;
        }
        int typePort = 0;
        String typeString = data.getType();
        int actionTypePort;
        String actionType = data.getActionType();
        // Both codes are parsed in one try block. If the type fails to parse, typePort stays 0 and
        // the action becomes 0. If only the action type fails, typePort keeps its value. For
        // example, type "5" with a null action type gives typePort 5 and action 0, which opens a
        // web page with menu click type 10.
        try {
            typePort = Integer.parseInt(typeString);
            actionTypePort = Integer.parseInt(actionType);
        } catch (Exception e) {
            actionTypePort = 0;
        }
        if (actionTypePort == 0) {
            // 内嵌第三方网页
            if (typePort == 5 || typePort == 20 || typePort == 6) {
                // Menu click type sent to the web page: type 5 gives 10, type 20 gives 9, and type
                // 6 keeps 7.
                int type = 7;
                if (typePort == 5) {
                    type = 10;

                } else if (typePort == 20) {
                    type = 9;
                } else if (typePort != 6) {
                    type = 0;
                }
                // With enableFriendRequest set, the page opens as type 2 with the customer service
                // menu icon and the menu click type; otherwise it opens as type 1 with no menu. In
                // both cases only type 6 allows downloads.
                if (AppConfig.enableFriendRequest) {
                    DiscoveryWebActivity.start(activity, WebParamsBuilder
                            .getInstance()
                            .setLoadUrl(data.getRedirectUrl())
                            .setType(2)
                            .setMenuIcon(R.drawable.icon_customer_service_entrance)
                            .setMenuTypeOnclick(type)
                            .setSupportUidAndTokenCookie(true)
                            .setSupportPhoneCookie(true)
                            .setSupportOpenAuthLogin(true)
                            .setSupportUidAndRSATokenCookie(true)
                            .setSupportSubscription(true)
                            .setSupportDownload(typePort == 6));
                } else {
                    DiscoveryWebActivity.start(activity, WebParamsBuilder
                            .getInstance()
                            .setLoadUrl(data.getRedirectUrl())
                            .setType(1)
                            .setSupportUidAndTokenCookie(true)
                            .setSupportPhoneCookie(true)
                            .setSupportOpenAuthLogin(true)
                            .setSupportUidAndRSATokenCookie(true)
                            .setSupportSubscription(true)
                            .setSupportDownload(typePort == 6));
                }

            } else {
                // Web entries of any other type open without a page type or menu, and downloads
                // are turned off.
                DiscoveryWebActivity.start(activity, WebParamsBuilder
                        .getInstance()
                        .setLoadUrl(data.getRedirectUrl())
                        .setSupportUidAndTokenCookie(true)
                        .setSupportPhoneCookie(true)
                        .setSupportOpenAuthLogin(true)
                        .setSupportUidAndRSATokenCookie(true)
                        .setSupportSubscription(true)
                        .setSupportDownload(false));
            }

        } else if (actionTypePort == 1) {
            // 跳转到第三方应用
            if (isAppInstalled(activity, data.getAndroidPackageName())) {
                // The app is launched by package name when the package manager knows it; otherwise
                // the store page is opened.
                DeviceUtils.launchApp(activity, data.getAndroidPackageName());
            } else {
                openMarket(activity, data.getAndroidDownAddress(), data.getAndroidPackageName());
            }
        } else if (actionTypePort == 2) {
            // Action 2 opens native screens chosen by the type code. A type with no branch here
            // does nothing.
            if (typePort == 1) {
                // A KYC value of "0" counts as a visitor, and visitors get the visitor version of
                // moments.
                if (TextUtils.equals(UserCookies.getInstance().getKyc(), "0")) {
                    MomentNavigator.toVisitorMoment();
                } else {
                    RouteNavigator.toMoment();
                }
            } else if (typePort == 2) {
                // Opens contact selection in mode 4, with an empty first list and the current
                // user's id as the only element of the second list.
                ArrayList<String> list = new ArrayList<>();
                String userId = UserCookies.getInstance().getUserId();
                list.add(userId);
                RouteNavigator.toSelectContacts(4, new ArrayList<String>(), list, null, "");
            } else if (typePort == 4) {
                RouteNavigator.toPay();
            } else if (typePort == 5) {
                // The name is the title written during card binding. If it is empty, for example
                // for an entity only ever bound in the compact layout, the generic explore text is
                // posted instead.
                String title = data.getName();
                if (StringUtils2.isEmpty(title)) {
                    title = StringUtils2.getString(R.string.discovery_txt_explore);
                }
                LiveBus.get().post("country_services_launch", title);
            } else if (typePort == 10) {
                RouteNavigator.navigate("/user/language_setting");
            } else if (typePort == 9) {
                // A redirect URL opens the web version of WiFi finder; without one, the native
                // screen opens.
                if (!TextUtils.isEmpty(data.getRedirectUrl())) {
                    WifiFinderWebActivity.start(activity, WebParamsBuilder.getInstance().setLoadUrl(data.getRedirectUrl()));
                } else {
                    WifiFinderActivity.start(activity);
                }
            } else if (typePort == 7) {
                // Watch and podcast do not navigate here; they post LiveBus events for whatever
                // observes those keys.
                LiveBus.get().post("watch_launch", true);
            } else if (typePort == 8) {
                LiveBus.get().post("podCast_launch_explore", true);
            } else if (typePort == 13) {
                RouteNavigator.toChat(false);
            } else if (typePort == 14) {
                //Content
                RouteNavigator.toContents();
            } else if (typePort == 15) {
                //直播开关
                ExploreLivePublishActivity.start(activity);
            } else if (typePort == 16) {
                //Remit
                String mobileCode = UserCookies.getInstance().getMobileCode();
                // The remit version comes from the phone country code prefix: "27" gives 1, a
                // leading "3" or "4" gives 2, and anything else gives 3. For example, "447..."
                // gives version 2 and "254..." gives version 3.
                if (mobileCode.startsWith("27")) {
                    //南非
                    RemitPrefs.getInstance().setVersion(1);
                } else if (mobileCode.startsWith("3") || mobileCode.startsWith("4")) {
                    //UK
                    RemitPrefs.getInstance().setVersion(2);
                } else {
                    //不支持的地区
                    RemitPrefs.getInstance().setVersion(3);
                }
                // Version 3 only shows the unsupported region toast. Otherwise a stored remit
                // token opens the main remit screen, a set login flag opens the login screen, and
                // neither opens the guide.
                if (RemitPrefs.getInstance().getVersion() != 3) {
                    if (StringUtils2.isNotEmpty(RemitPrefs.getInstance().getToken())) {
                        RouteNavigator.getRouter().build("/remit/main/activity").navigation();
                    } else if (RemitPrefs.getInstance().isLoginFlagSet()) {
                        RouteNavigator.getRouter().build("/remit/login/activity").navigation();
                    } else {
                        RouteNavigator.getRouter().build("/remit/guide/activity").navigation();
                    }
                } else {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_tip_no_remit));
                }

            }
        } else if (actionTypePort == 3) {
            // Action 3 opens a page listing the child entries; a null or empty child list makes
            // the tap do nothing.
            List<ExploreViewModel.ExploreEntity> childList = data.getDiscoveryPageVoList();
            if (childList != null && childList.size() > 0) {
                ExploreNextActivity.start(activity, childList);
            }
        }
    }

    /**
     * The package counts as installed when the package manager returns info for it;
     * NameNotFoundException gives false.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }

    // 安装第三方应用  跳转应用商店详情页
    private static void openMarket(Context context, String downAddress, String packageName) {
        try {
            String str = "market://details?id=" + packageName;
            Intent localIntent = new Intent("android.intent.action.VIEW");
            localIntent.setData(Uri.parse(str));
            localIntent.setPackage("com.android.vending");
            // Each startActivity is guarded by resolveActivity, so an intent with no handler is
            // skipped instead of throwing ActivityNotFoundException.
            if (localIntent.resolveActivity(context.getPackageManager()) != null) { //可以接收
                context.startActivity(localIntent);
            } else {
                if (StringUtils2.isNotEmpty(downAddress)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(downAddress);
                    intent.setData(uri);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }

                }
            }
        } catch (Exception e) {
            LogUtils.e("GoogleMarket Intent not found");
        }
    }

    /**
     * Holds the views of the image card layout; the card is found by the cl_item id.
     */
    public static final class TVH extends RecyclerView.ViewHolder {

        CardView card;
        private AppCompatImageView topImage;
        private TextView title;
        private TextView desc;
        private NumberLayout numberLayout;
        private CircleImageView serviceIcon;

        TVH(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cl_item);
            topImage = itemView.findViewById(R.id.top_img);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
            numberLayout = itemView.findViewById(R.id.numberLayout);
            serviceIcon = itemView.findViewById(R.id.service_icon_img);
        }
    }

    /**
     * Holds the views of the compact tile layout. Its container is also found by cl_item, but in
     * this layout it is a ConstraintLayout.
     */
    public static class VH extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView description;

        ConstraintLayout container;

        VH(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_img);
            name = itemView.findViewById(R.id.tv_name);
            description = itemView.findViewById(R.id.tv_description);
            container = itemView.findViewById(R.id.cl_item);
        }
    }

    /**
     * onBindViewHolder returns at once for this holder type, so it never receives data.
     */
    public static final class TVH2 extends RecyclerView.ViewHolder {
        protected TVH2() {
            super(null);
        }
    }

}
