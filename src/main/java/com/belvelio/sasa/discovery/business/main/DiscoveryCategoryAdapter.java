/*
 * Renders discovery categories in a RecyclerView and handles their clicks. Each row's view type
 * comes from the model's uiType, unless inNextPage forces every row to the image-and-text cell. A
 * click either opens DiscoveryNextActivity one level deeper or runs handleAction. handleAction
 * loads a web page, posts watch or podcast launch events on LiveBus, launches an installed app or
 * opens its download address. The models list is held by reference, so the owner changes it in
 * place and then notifies the adapter.
 */
package com.belvelio.sasa.discovery.business.main;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.bean.discovery.DiscoveryTreeModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.PodCastUriUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.WatchUriUtil;
import com.belvelio.sasa.discovery.R;
import com.belvelio.sasa.discovery.business.web.DiscoveryWebActivity;

import java.util.List;

public class DiscoveryCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<DiscoveryTreeModel.TreePartModel> models;
    /**
     * True when hosted by DiscoveryNextActivity. It makes every row an image-text cell whose click
     * runs its action directly.
     */
    private boolean inNextPage;

    public DiscoveryCategoryAdapter(Activity activity, List<DiscoveryTreeModel.TreePartModel> models, boolean inNextPage) {
        this.activity = activity;
        this.models = models;
        this.inNextPage = inNextPage;
    }

    /**
     * uiType 1 or 3 gives a title row (1), uiType 2 gives an image-text cell (2), and any other
     * value gives a service row (0). For example, uiType 3 maps to 1, and only that type shows the
     * "all" link.
     */
    @Override
    public int getItemViewType(int position) {
        if (inNextPage) {
            return 2;
        } else {
            DiscoveryTreeModel.TreePartModel model = models.get(position);
            if (model.getUiType() == 1 || model.getUiType() == 3) {
                return 1;
            } else if (model.getUiType() == 2) {
                return 2;
            }
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ServiceViewHolder subclasses ImageTextViewHolder, so types 0 and 2 bind the same way and
        // differ only in layout.
        if (viewType == 0) {
            return new ServiceViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_discovery_service2, parent, false));
        } else if (viewType == 1) {
            return new TitleViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_discovery_service_title, parent, false));
        } else {
            return new ImageTextViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_discovery_service, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final DiscoveryTreeModel.TreePartModel model = models.get(position);
        // This check also matches ServiceViewHolder, so service rows get the icon, the name and
        // the item click.
        if (viewHolder instanceof ImageTextViewHolder) {
            ImageTextViewHolder holder = (ImageTextViewHolder) viewHolder;
            ImageUtils.loadImageWithDefault(holder.iconView, model.getIcon());
            holder.nameView.setText(model.getName());
            holder.itemView.setOnClickListener(view -> onItemClick(model, view));
        } else if (viewHolder instanceof TitleViewHolder) {
            TitleViewHolder holder = (TitleViewHolder) viewHolder;
            holder.titleView.setText(model.getName());
            // The listener is set on every title row, but a GONE view takes no clicks, so only
            // uiType 3 rows respond.
            holder.allView.setVisibility(model.getUiType() == 3 ? View.VISIBLE : View.GONE);
            holder.allView.setOnClickListener(view -> onAllClick(model, view));
        }
    }

    /**
     * On the top-level list, a non-grid item opens its category page with fromType 0. Grid items,
     * and every item on the next page, run their own action.
     */
    private void onItemClick(DiscoveryTreeModel.TreePartModel model, View view) {
        boolean inNext = inNextPage;
        boolean isGridLayout = model.getUiType() == 2;
        if (!inNext && !isGridLayout) {
            DiscoveryNextActivity.start(activity, model, 0);
        } else {
            handleAction(model);
        }
    }

    /**
     * fromType 1 makes DiscoveryNextActivity load the popular list instead of the category's apps.
     */
    private void onAllClick(DiscoveryTreeModel.TreePartModel model, View view) {
        DiscoveryNextActivity.start(activity, model, 1);
    }

    /**
     * actionType 0 is URL-driven and 1 is an external app; other values do nothing.
     */
    private void handleAction(DiscoveryTreeModel.TreePartModel model) {
        if (model.getActionType() == 0) {
            // The event name depends on the host. Inside DiscoveryNextActivity the
            // "_discoveryNext" variant is posted, because that is the name its observer listens
            // on.
            if (WatchUriUtil.isAutoLauncherUri(model.getRedirectUrl())){
                // Watch links work only when AppConfig.enableSound is set; otherwise a
                // not-supported toast is shown.
                if (AppConfig.enableSound){
                    LiveBus.getInstance().post((activity instanceof DiscoveryNextActivity) ? "watch_launch_discoveryNext" : "watch_launch",true);
                }else {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_does_not_support));
                }
            }else if(PodCastUriUtil.isAutoLauncherUri(model.getRedirectUrl())){
                // Podcast links are gated on AppConfig.enableEmoji and show the same not-supported
                // toast when it is off.
                if (AppConfig.enableEmoji){
                    LiveBus.getInstance().post((activity instanceof DiscoveryNextActivity) ? "podCast_launch_discoveryNext" : "podCast_launch",true);
                }else {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_does_not_support));
                }
            }else if (!TextUtils.isEmpty(model.getRedirectUrl())) {
                final WebParamsBuilder webParamsBuilder = WebParamsBuilder.getInstance()
                        .setTitle(model.getName())
                        .setLoadUrl(model.getRedirectUrl())
                        .setSupportUidAndTokenCookie(model.isTakeToken())
                        .setSupportPhoneCookie(true)
                        .setSupportOpenAuthLogin(true)
                        .setSupportSubscription(true);
                DiscoveryWebActivity.start(activity, webParamsBuilder);
            }
        } else if (model.getActionType() == 1) {
            // An installed package is launched directly. Otherwise the same watch and podcast URI
            // checks run, and the final fallback opens the Android download address.
            if (DeviceUtils.isAppInstalled(activity, model.getAndroidPackageName())) {
                DeviceUtils.launchApp(activity, model.getAndroidPackageName());
            }else {
                if (WatchUriUtil.isAutoLauncherUri(model.getRedirectUrl())){
                    if (AppConfig.enableSound){
                        LiveBus.getInstance().post((activity instanceof DiscoveryNextActivity) ? "watch_launch_discoveryNext" : "watch_launch",true);
                    }else {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_does_not_support));
                    }
                }else if(PodCastUriUtil.isAutoLauncherUri(model.getRedirectUrl())){
                    if (AppConfig.enableEmoji){
                        LiveBus.getInstance().post((activity instanceof DiscoveryNextActivity) ? "podCast_launch_discoveryNext" : "podCast_launch",true);
                    }else {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_does_not_support));
                    }
                }else {
                    DeviceUtils.openDownloadUrl(activity, model.getAndroidDownAddress());
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public static final class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView allView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            allView = itemView.findViewById(R.id.tv_all);
        }
    }

    /**
     * Adds nothing to its parent; it exists so the service layout gets its own holder class.
     */
    public static class ServiceViewHolder extends ImageTextViewHolder {

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class ImageTextViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;

        public ImageTextViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both item_discovery_service and item_discovery_service2 are bound through these two
            // ids.
            iconView = itemView.findViewById(R.id.iv_img);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

}
