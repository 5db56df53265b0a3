/*
 * Placement step: shows four placement rows, of which only the first can be selected, and Next
 * moves on to the detail preview without reading the selection. The row list is built once, and
 * refreshItems rebuilds every row view from the selected flags each time the selection changes.
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;

import java.util.ArrayList;

public class PostAdPlacementActivity extends BasePostAdActivity<PostAdViewModel> {


    private LinearLayout itemContainer;
    private PostMomentAdBean adBean;

    public static void start(Context context){
        context.startActivity(new Intent(context,PostAdPlacementActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ad_placement;
    }

    @Override
    public void initViews() {
        adBean = AdDraftStore.getInstance().getDraft();
        setTitleText(StringUtils2.getString(R.string.post_txt_title_audience_placement));
        titleBar.nextTextView.setTextColor(getResources().getColor(R.color.color_main));
        titleBar.getRightText(StringUtils2.getString(R.string.text_audio_next)).setOnClickListener(view -> onNextClicked(view));

        itemContainer = (LinearLayout) findViewById(R.id.itemLL);

        initItems();
    }

    private void onNextClicked(View view){
        // Next does not store the placement choice; it only opens the preview.
        PostAdDetailPreviewActivity.start(context);

    }

    /**
     * type doubles as the item's index in items, which selectItem relies on.
     */
    static class PlacementItem {
        public int type;
        public String title;
        public boolean selected;

        public PlacementItem(int type, String title) {
            this.type = type;
            this.title = title;
            this.selected = false;
        }
    }

    private final ArrayList<PlacementItem> items = new ArrayList<>();

    private void initItems() {


        // Types 0 to 3 match insertion order.
        items.add(new PlacementItem(0, "Nimbus Moments"));
        items.add(new PlacementItem(1, "Nimbus Watch"));
        items.add(new PlacementItem(2, "Nimbus Podcast"));
        items.add(new PlacementItem(3, "Country Service"));

        // 当前用户只能选中 第一个
        items.get(0).selected = true;

        refreshItems();
    }

    private void refreshItems() {

        itemContainer.removeAllViews();

        for (int i = 0; i < items.size(); i++) {

            PlacementItem item = items.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.activity_post_ll_item_audience_details, itemContainer, false);
            TextView titleTv = (TextView) view.findViewById(R.id.titleTv);

            ImageView arrowIv = (ImageView) view.findViewById(R.id.arrowIv);
            arrowIv.setImageResource(item.selected ? R.drawable.common_icon_select_hover : R.drawable.icon_post_unchecked);
            titleTv.setText(item.title);
            view.setTag(item);

            // Rows after the first get gray text, a disabled icon in place of the selection icon,
            // and no click listener, so only row 0 can be tapped.
            if (i != 0){
                titleTv.setTextColor(ContextCompat.getColor(context,R.color.text_color_gray_ad_title));
                arrowIv.setImageResource(R.drawable.common_icon_select_unenable);

            }else {
                view.setOnClickListener((clickedView -> onItemClicked(clickedView)));
            }


            itemContainer.addView(view);

        }
    }


    private void onItemClicked(View view) {
        PlacementItem item = (PlacementItem) view.getTag();
        onItemSelected(item);
    }

    private void onItemSelected(PlacementItem item) {
        selectItem(item.type);

    }

    /**
     * Clears all flags, then marks items.get(type); since only row 0 is clickable, selection
     * always lands on index 0 and redraws the same state.
     */
    private void selectItem(int type) {
        for (PlacementItem item : items) {
            item.selected = false;
        }

        items.get(type).selected = true;
        refreshItems();
    }
}
