/*
 * Shows two campaign choices: starting a new campaign through the objective screen, or browsing
 * previous campaigns. initViews builds one inflated row per CampaignItem and tags each row with
 * its item, so a shared click handler can recover the item and branch on its type. Destroying this
 * screen clears the shared ad draft.
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;

import java.util.ArrayList;

public class PostAdCampaignActivity extends BasePostAdActivity<PostAdViewModel> {

    private LinearLayout itemContainer;
    /**
     * Filled only by addCampaignItems, which appends to it without clearing and runs from
     * initViews.
     */
    private final ArrayList<CampaignItem> campaignItems = new ArrayList<>();


    /**
     * Type 1 means a new campaign and type 2 means previous campaigns. onCampaignSelected switches
     * on these values.
     */
    static class CampaignItem {
        public int type;
        public String title;

        public CampaignItem(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PostAdCampaignActivity.class));
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_ad_campaign;
    }

    @Override
    public void initViews() {
        setTitleText(StringUtils2.getString(R.string.post_txt_title_campaign));
        itemContainer = findViewById(R.id.itemLL);
        addCampaignItems();
    }

    private void addCampaignItems() {
        campaignItems.add(new CampaignItem(1, StringUtils2.getString(R.string.post_txt_new_campagins)));
        campaignItems.add(new CampaignItem(2, StringUtils2.getString(R.string.post_txt_previous_campaigns)));

        // Removes any rows already in the container, so only the rows built below remain.
        itemContainer.removeAllViews();

        CampaignItem item;
        View view;

        for (int i = 0; i < campaignItems.size(); i++) {
            item = campaignItems.get(i);
            view = LayoutInflater.from(this).inflate(R.layout.activity_post_ll_item, itemContainer, false);
            TextView titleTv = view.findViewById(R.id.titleTv);
            titleTv.setText(item.title);
            // The tag carries the item to onItemClick.
            view.setTag(item);
            view.setOnClickListener(this::onItemClick);
            itemContainer.addView(view);
        }
    }

    private void onItemClick(View v) {
        CampaignItem item = (CampaignItem) v.getTag();
        onCampaignSelected(item);
    }

    private void onCampaignSelected(CampaignItem item) {
        // Any type other than 1 or 2 does nothing.
        switch (item.type) {
            case 1:
                PostAdObjectiveActivity.start(hostActivity);
                break;
            case 2:
                launchActivity(PostAdHistoryCampaignActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the store here discards any unfinished draft that the later ad screens were
        // filling in.
        AdDraftStore.getInstance().clear();
    }
}
