/*
 * Screen for choosing the action an ad's button performs, from five rows. The selected row
 * position is stored in the draft as its button value, and Next opens the audience features
 * screen. The starting selection comes from the draft's button. On every resume, a non-empty
 * website in the draft forces row 2, the same button 2 that the add-website screen writes.
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.ad.adapter.PostAdBehaviorChoiceAdapter;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;

import java.util.Arrays;
import java.util.List;

/**
 * 选择广告行为界面
 */
public class PostAdBehaviorChoiceActivity extends BasePostAdActivity<PostAdViewModel> {


  private RecyclerView recyclerView;
  private PostAdBehaviorChoiceAdapter adapter;
  private PostMomentAdBean postMomentAd;
  private int disabledColor;
  private int enabledColor;

  public static void start(Context context) {
    Intent intent = new Intent(context, PostAdBehaviorChoiceActivity.class);
    context.startActivity(intent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_ad_behavior_choice;
  }

  @Override
  public void initViews() {
    setTitleText(StringUtils2.getString(R.string.post_txt_title_behavior_choice));
    // The list order fixes the stored value: the row at position n is saved as button n.
    List<String> dates = Arrays.asList(StringUtils2.getString(R.string.post_txt_ad_visit_profile),
                                       StringUtils2.getString(R.string.post_txt_ad_send_fendano_message),
                                       StringUtils2.getString(R.string.post_txt_ad_visit_our_website),
                                       StringUtils2.getString(R.string.post_txt_ad_watch_more),
                                       StringUtils2.getString(R.string.post_txt_ad_follow));
    //RightText
    titleBar.nextText.setTextColor(getResources().getColor(R.color.color_main));
    titleBar.setRightText(StringUtils2.getString(R.string.text_audio_next)).setOnClickListener(v -> onNextClick(v));

    postMomentAd = AdDraftStore.getInstance().getDraft();
    //1.初始化RecyclerView
    recyclerView = findViewById(R.id.recycler_view);
    adapter = new PostAdBehaviorChoiceAdapter(dates.size());

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    RecyclerViewHelper.getInstance().apply(recyclerView);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    adapter.setNewData(dates);

    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // selectBehavior changes the adapter's selection, and Next reads it back through
        // getSelectedPosition.
        PostAdBehaviorChoiceActivity.this.adapter.selectBehavior(position);
        updateNextButton();
      }
    });

    AdCampaignBean draftAdCampaignBean = postMomentAd.getCampaignReq();
    if (draftAdCampaignBean != null) {
      // The stored button goes straight to the adapter as a position, so button values and row
      // order must stay aligned.
      int button = draftAdCampaignBean.getButton();
      adapter.setSelectedPosition(button);
    }
    updateNextButton();
  }

  private void onNextClick(View view) {
    int selected = adapter.getSelectedPosition();
    // Without a selection Next does nothing; updateNextButton also disables it.
    if (selected == -1) {
      return;
    }
    // The button is saved only here, not on pause, so leaving with Back keeps the draft's previous
    // button.
    postMomentAd.addButton(selected);
    PostAdAudienceFeaturesActivity.start(context);
  }

  @Override
  protected void onResume() {
    super.onResume();
    AdCampaignBean draftAdCampaignBean = postMomentAd.getCampaignReq();
    // This runs after initViews on each resume, so a saved website overrides the restored button.
    // For example, draft button 0 with a website present still shows row 2.
    if (draftAdCampaignBean != null && StringUtils2.isNotEmpty(draftAdCampaignBean.getWebsite())) {
      adapter.setSelectedPosition(2);
    }
  }

  private void updateNextButton() {
    if (disabledColor == 0) {
      disabledColor = getResources().getColor(R.color.text_color_not_enabled);
    }
    if (enabledColor == 0) {
      enabledColor = getResources().getColor(R.color.color_main);
    }

    boolean enabled = false;
    // A position of -1 means no row is selected.
    if (adapter.getSelectedPosition() != -1) {
      enabled = true;
    }
    titleBar.nextText.setTextColor(enabled ? enabledColor : disabledColor);
    titleBar.nextText.setEnabled(enabled);
  }


}
