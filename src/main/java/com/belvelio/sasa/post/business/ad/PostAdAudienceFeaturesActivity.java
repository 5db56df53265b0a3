/*
 * Screen for choosing a preset ad audience or opening custom targeting. The three preset rows at
 * positions 0, 1 and 2 map to draft audience 2, 3 and 4. Picking one also clears location, gender
 * and regions in the draft. The custom row opens PostAdAudienceDetailsActivity, which sets
 * audience 1. refreshSelection runs on creation and on every resume to copy the draft's audience
 * back into the list. Next opens budget and duration when a row is selected or the draft already
 * holds a non-zero audience.
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.ad.adapter.PostAdAudienceAdapter;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;

import java.util.Arrays;
import java.util.List;

/**
 * 选择定向类型界面
 */
public class PostAdAudienceFeaturesActivity extends BasePostAdActivity<PostAdViewModel> {

  private RecyclerView recyclerView;
  private TextView titleText;
  private List<String> options;
  private PostAdAudienceAdapter adapter;

  private PostMomentAdBean postMomentAd;
  private int disabledColor;
  private int enabledColor;

  public static void start(Context context) {
    Intent intent = new Intent(context, PostAdAudienceFeaturesActivity.class);
    context.startActivity(intent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_ad_audience_features;
  }

  @Override
  public void initViews() {
    setTitleText(StringUtils2.getString(R.string.post_txt_title_audience_features));
    titleBar.nextText.setTextColor(getResources().getColor(R.color.color_main));
    titleBar.setRightText(StringUtils2.getString(R.string.text_audio_next)).setOnClickListener(v -> onNextClick(v));

    postMomentAd = AdDraftStore.getInstance().getDraft();

    //1.初始化列表数据
    recyclerView = findViewById(R.id.recycler_view);
    titleText = findViewById(R.id.titleTv);
    options = Arrays.asList(StringUtils2.getString(R.string.post_txt_ad_audience_your_followers),
                            StringUtils2.getString(R.string.post_txt_ad_audience_your_followers_their_followers),
                            StringUtils2.getString(R.string.post_txt_ad_audience_locals));
    adapter = new PostAdAudienceAdapter(options.size());

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    RecyclerViewHelper.getInstance().apply(recyclerView);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    adapter.setNewData(options);

    //2.自定义定向设置
    findViewById(R.id.ll_custom).setOnClickListener(v -> onCustomClick(v));

    //3.设置监听
    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The draft is written on each tap, not only on Next, so the choice survives leaving the
        // screen.
        PostAdAudienceFeaturesActivity.this.adapter.setSelectedPosition(position);
        selectAudience(position);
        updateNextButton();
      }
    });
    refreshSelection();
  }


  private void onNextClick(View view) {
    int selectedPosition = adapter.getSelectedPosition();
    // With no preset row selected, Next proceeds only for a non-zero draft audience, such as 1
    // after custom targeting; with audience 0 it stays here.
    if (selectedPosition == -1) {
      if (this.postMomentAd.getCampaignReq().getAudiance() != 0) {
        PostAdBudgetDurationActivity.start(context);
      }
      return;
    }
    // Writes the preset again, which also repeats the clearing in clearSelection.
    selectAudience(selectedPosition);

    PostAdBudgetDurationActivity.start(context);
  }

  private void onCustomClick(View v) {
    PostAdAudienceDetailsActivity.start(context);
  }

  /**
   * A position outside 0 to 2 leaves the audience unchanged but still clears the targeting fields.
   */
  private void selectAudience(int selectedPosition) {
    if (selectedPosition == 0) {
      this.postMomentAd.addAudience(2);
    } else if (selectedPosition == 1) {
      this.postMomentAd.addAudience(3);
    } else if (selectedPosition == 2) {
      this.postMomentAd.addAudience(4);
    }
    clearSelection();
  }

  /**
   * A preset audience drops any custom targeting: no location list, gender 0 and no regions.
   * getCampaignReq() is used without a null check, so the draft must already hold a campaign
   * request.
   */
  private void clearSelection() {
    titleText.setText("");
    postMomentAd.addLocation(null);
    postMomentAd.addGender(0);
    postMomentAd.getCampaignReq().setRegionList(null);
  }

  /**
   * Returning from the custom screen with audience 1 clears the list selection and shows the
   * post_txt_txt_chose text in gray. Audience 0 leaves the adapter as it is.
   */
  private void refreshSelection() { // for  onResume
    AdCampaignBean draftAdCampaignBean = postMomentAd.getCampaignReq();
    if (draftAdCampaignBean != null) {
      int type = draftAdCampaignBean.getAudiance();
      if (type == 1) {
        titleText.setText(StringUtils2.getString(R.string.post_txt_txt_chose));
        titleText.setTextColor(ContextCompat.getColor(context, R.color.text_color_gray));
        adapter.clearSelection();
      } else if (type == 2) {
        adapter.setSelectedPosition(0);
      } else if (type == 3) {
        adapter.setSelectedPosition(1);
      } else if (type == 4) {
        adapter.setSelectedPosition(2);
      }
    }
    updateNextButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    refreshSelection();
  }

  private void updateNextButton() {
    if (disabledColor == 0) {
      disabledColor = getResources().getColor(R.color.text_color_not_enabled);
    }
    if (enabledColor == 0) {
      enabledColor = getResources().getColor(R.color.color_main);
    }

    boolean enabled = false;
    // For example, no row selected but draft audience 1 still enables Next.
    if (adapter.getSelectedPosition() != -1 || this.postMomentAd.getCampaignReq().getAudiance() != 0) {
      enabled = true;
    }
    titleBar.nextText.setTextColor(enabled ? enabledColor : disabledColor);
    titleBar.nextText.setEnabled(enabled);
  }
}
