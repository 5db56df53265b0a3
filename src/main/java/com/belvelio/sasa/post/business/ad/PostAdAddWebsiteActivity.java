/*
 * Screen where the user enters the website an ad links to. The field starts from the website
 * already in the shared draft. Next checks it with MediaUtil.isValidUrl, saves it and opens the
 * audience features screen. Leaving the screen any other way also saves non-empty text, without
 * validation. The close icon empties the field and resets the draft's button to -1 and its website
 * to "".
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;

/**
 * 添加网站
 */
public class PostAdAddWebsiteActivity extends BasePostAdActivity<PostAdViewModel> {

  private EditText websiteEditText;
  private PostMomentAdBean postMomentAd;

  public static void start(Context context) {
    Intent intent = new Intent(context, PostAdAddWebsiteActivity.class);
    context.startActivity(intent);
  }


  @Override
  public int getLayoutId() {
    return R.layout.activity_ad_website;
  }

  @Override
  public void initViews() {
    setTitleText(StringUtils2.getString(R.string.post_txt_add_website));
    websiteEditText = findViewById(R.id.et_web);
    titleBar.nextText.setTextColor(getResources().getColor(R.color.color_main));
    titleBar.setRightText(StringUtils2.getString(R.string.text_audio_next)).setOnClickListener(v -> onNextClick(v));
    findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        websiteEditText.setText("");
        postMomentAd.addButton(-1);
        postMomentAd.addWebsite("");
      }
    });


    //如果有网站信息，则初始化显示
    postMomentAd = AdDraftStore.getInstance().getDraft();
    AdCampaignBean draftAdCampaignBean = postMomentAd.getCampaignReq();
    if (draftAdCampaignBean != null) {
      String website = draftAdCampaignBean.getWebsite();
      if (StringUtils2.isNotEmpty(website)) {
        websiteEditText.setText(website);
      }
    }

  }


  private void onNextClick(View view) {
    String website = websiteEditText.getText().toString();
    if (!MediaUtil.isValidUrl(website)) {
      ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_add_website_tips));
      return;
    }
    // Saved before moving on; the onPause that follows writes the same values again.
    saveWebsite();
    PostAdAudienceFeaturesActivity.start(context);
  }

  @Override
  protected void onPause() {
    super.onPause();
    saveWebsite();
  }

  private void saveWebsite() {
    String website = websiteEditText.getText().toString();
    // Empty text leaves the draft untouched, so an earlier website stays unless the close icon
    // cleared it. Button 2 is the row the behavior choice screen selects whenever a website is
    // saved.
    if (StringUtils2.isNotEmpty(website)) {
      postMomentAd.addButton(2);
      postMomentAd.addWebsite(website);
    }
  }

}
