/*
 * Screen for custom audience targeting: locations, gender and an age range. initViews loads the
 * shared draft, sets the age bar to 13–45, builds the three gender rows and restores gender, ages
 * and regions from the draft. Tapping the location row opens the region list. The picked regions
 * come back on COMMON_SELECT_MULTIPLE_REGION_RESULT and refresh the row. Next is enabled only when
 * the draft's audience is 1 and at least one region is picked. It saves everything into the draft
 * and opens the budget and duration screen; onPause saves too.
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

public class PostAdAudienceDetailsActivity extends BasePostAdActivity<PostAdViewModel> {

  private PostMomentAdBean postMomentAd;

  private LinearLayout itemContainer;
  private RelativeLayout itemView;
  private TextView leftLabel;
  private TextView rightText;
  private TextView rightNumText;
  private List<Region> regions;
  private List<String> locations;

  private RangeSeekBar ageSeekBar;

  /**
   * One gender row. Its id is also its index in options, because setupOptions and selectGender
   * look rows up with options.get(gender).
   */
  static class AudienceOption {
    public int id;
    public String label;
    public boolean checked;

    public AudienceOption(int id, String label) {
      this.id = id;
      this.label = label;
      checked = false;
    }
  }

  private final ArrayList<AudienceOption> options = new ArrayList<>();

  private int gender;
  /**
   * Written only by the range listener, which truncates the float thumb values to int.
   */
  private int maxAge;
  private int minAge;
  /**
   * Looked up lazily in updateNextButton; 0 means not loaded yet.
   */
  private int disabledColor;
  private int enabledColor;

  public static void start(Context context) {
    Intent intent = new Intent(context, PostAdAudienceDetailsActivity.class);
    context.startActivity(intent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_ad_audience_details;
  }

  @Override
  public void initViews() {
    postMomentAd = AdDraftStore.getInstance().getDraft();
    setTitleText(StringUtils2.getString(R.string.post_txt_title_audience_details));
    titleBar.nextText.setTextColor(getResources().getColor(R.color.color_main));
    titleBar.setRightText(StringUtils2.getString(R.string.text_audio_next)).setOnClickListener(v -> onNextClick(v));


    ageSeekBar = findViewById(R.id.sb_range);
    // Both range and default are 13 to 45. setupOptions, called later, may move the thumbs to the
    // draft's ages.
    ageSeekBar.setRange(13, 45);
    ageSeekBar.setValue(13, 45);
    ageSeekBar.setIndicatorTextDecimalFormat("0");
    ageSeekBar.setOnRangeChangedListener(new com.jaygoo.widget.OnRangeChangedListener() {
      @Override
      public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        minAge = (int) leftValue;
        maxAge = (int) rightValue;
      }

      @Override
      public void onStartTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {

      }

      @Override
      public void onStopTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {

      }

    });

    //地址选择
    itemContainer = (LinearLayout) findViewById(R.id.itemLL);
    itemView = (RelativeLayout) findViewById(R.id.ic_item_view);
    // The activity itself is the listener; onClick below matches this row's id.
    itemView.setOnClickListener(this);
    leftLabel = (TextView) findViewById(R.id.tv_item_left);
    leftLabel.setText(StringUtils2.getString(R.string.post_ctrl_location));
    rightText = (TextView) findViewById(R.id.tv_item_right);
    rightText.setTextColor(ContextCompat.getColor(context, R.color.color_main));
    rightText.setText("");
    rightNumText = (TextView) findViewById(R.id.tv_item_right_num);
    // setupOptions needs ageSeekBar, itemContainer and postMomentAd, all assigned above.
    setupOptions();
    updateNextButton();
    //区域选择
    if (postMomentAd != null && postMomentAd.getCampaignReq() != null) {
      this.regions = postMomentAd.getCampaignReq().getRegionList();
      updateRegionUi();
    }
  }

  private void onNextClick(View view) {
    // Next is ignored without at least one region, matching the disabled state set in
    // updateNextButton.
    if (this.regions == null || this.regions.size() <= 0) {
      return;
    }
    saveAudience();
    PostAdBudgetDurationActivity.start(context);
  }


  private void saveAudience() {
    if (this.regions == null || this.regions.size() <= 0) {
      return;
    }

    // The list is reused and cleared, not reallocated; it ends with one country name per region,
    // in region order.
    if (this.locations == null) {
      this.locations = new ArrayList<>();
    } else {
      this.locations.clear();
    }

    for (int i = 0; i < this.regions.size(); i++) {
      this.locations.add(this.regions.get(i).getCountryName());
    }

    this.postMomentAd.addRegionList(this.regions);
    this.postMomentAd.addLocation(this.locations);
    this.postMomentAd.addGender(this.gender);
    // Audience 1 marks custom targeting; updateNextButton here and refreshSelection on the
    // features screen both test for it.
    this.postMomentAd.addAudience(1);
    this.postMomentAd.addMaxAge(this.maxAge);
    this.postMomentAd.addMinAge(this.minAge);
  }


  @Override
  protected void observeViewModel() {
    super.observeViewModel();

    //选择区域结果
    LiveBus.getInstance().with(LiveBusKey.COMMON_SELECT_MULTIPLE_REGION_RESULT, List.class)
        .observe(this, regionList -> onRegionsSelected(regionList));

  }

  private void onRegionsSelected(List regionList) {
    // Set before updateRegionUi, whose updateNextButton checks the draft's audience for 1.
    this.postMomentAd.addAudience(1);
    if (this.regions != null) {
      this.regions.clear();
    } else {
      this.regions = new ArrayList<>();
    }

    // The bus delivers a raw List, so each element is cast to Region.
    for (Object o : regionList) {
      this.regions.add((Region) o);
    }

    updateRegionUi();
  }

  private void updateRegionUi() {
    // A null list leaves the row and the Next button unchanged.
    if (this.regions != null) {
      if (this.regions.size() > 0) {
        this.rightText.setText(joinRegionNames());
        this.rightNumText.setVisibility(View.VISIBLE);
        this.rightNumText.setText(String.valueOf(this.regions.size()));
      } else {
        this.rightText.setText("");
        this.rightNumText.setVisibility(View.GONE);
      }
      updateNextButton();
    }
  }

  /**
   * Joins country names with commas. For example, regions named A, B and C give "A,B,C"; with no
   * regions the result is an empty string.
   */
  private String joinRegionNames() {
    StringBuilder builder = new StringBuilder();
    if (this.regions != null && this.regions.size() > 0) {
      for (Region region : this.regions) {
        if (builder.toString().equals("")) {
          builder.append(region.getCountryName());
        } else {
          builder.append(",");
          builder.append(region.getCountryName());
        }
      }
    }
    return builder.toString();
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    if (view.getId() == R.id.ic_item_view) {
      RouteNavigator.toRegionList(this.regions);
    }
  }


  private void setupOptions() {
    options.add(new AudienceOption(0, StringUtils2.getString(R.string.post_ctrl_prompt_text_all)));
    options.add(new AudienceOption(1, StringUtils2.getString(R.string.post_ctrl_prompt_text_male)));
    options.add(new AudienceOption(2, StringUtils2.getString(R.string.post_ctrl_prompt_text_female)));

    //如果有 性别信息，则初始化显示
    AdCampaignBean draftAdCampaignBean = postMomentAd.getCampaignReq();
    if (draftAdCampaignBean != null) {
      int gender = draftAdCampaignBean.getGender();
      this.gender = gender;
      // The draft's gender picks a row directly by index, so it must be 0 to 2.
      options.get(gender).checked = true;
      int maxAge = draftAdCampaignBean.getMaxAge();
      int minAge = draftAdCampaignBean.getMinAge();
      // The draft's ages are applied only when both are positive; otherwise the 13–45 default
      // stays.
      if (maxAge > 0 && minAge > 0) {
        ageSeekBar.setValue(minAge, maxAge);
      }
    } else {
      // With no draft request the first row (id 0) starts checked, matching the gender field's
      // default of 0.
      options.get(0).checked = true;
    }
    refreshOptionViews();
  }


  private void refreshOptionViews() {
    // Every row is rebuilt on each change; the tag carries the option to the click handler.
    itemContainer.removeAllViews();
    for (AudienceOption option : options) {
      View optionView = LayoutInflater.from(this).inflate(R.layout.activity_post_ll_item_audience_details, itemContainer, false);

      TextView titleTv = (TextView) optionView.findViewById(R.id.titleTv);
      ImageView checkIv = (ImageView) optionView.findViewById(R.id.arrowIv);

      int resId = option.checked ? R.drawable.common_icon_select_hover : R.drawable.icon_post_unchecked;
      checkIv.setImageResource(resId);


      titleTv.setText(option.label);
      optionView.setTag(option);
      optionView.setOnClickListener(v -> onOptionClick(v));
      itemContainer.addView(optionView);
    }
  }

  private void onOptionClick(View optionView) {
    selectOption((AudienceOption) optionView.getTag());
  }

  /**
   * 改变性别选中的状态
   *
   * @param o
   */
  private void selectOption(AudienceOption o) {
    selectGender(o.id);
  }

  //选中性别
  private void selectGender(int gender) {
    this.gender = gender;
    for (AudienceOption option : options) {
      option.checked = false;
    }
    // After this, exactly one row is checked.
    options.get(gender).checked = true;
    refreshOptionViews();
  }

  @Override
  protected void onPause() {
    super.onPause();
    saveAudience();
  }

  private void updateNextButton() {
    if (disabledColor == 0) {
      disabledColor = getResources().getColor(R.color.text_color_not_enabled);
    }
    if (enabledColor == 0) {
      enabledColor = getResources().getColor(R.color.color_main);
    }

    boolean enabled = false;
    // For example, regions picked while the draft's audience is 3 still leave Next disabled.
    if (postMomentAd.getCampaignReq() != null && postMomentAd.getCampaignReq().getAudiance() == 1) {
      if (regions != null && regions.size() > 0) {
        enabled = true;
      }
    }
    titleBar.nextText.setTextColor(enabled ? enabledColor : disabledColor);
    titleBar.nextText.setEnabled(enabled);
  }
}
