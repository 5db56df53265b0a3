/*
 * Lets the user pick which account an ad runs under. initViews binds the two rows and calls
 * register(0). The result comes back through the observed getRegisterInfo and drives
 * handleAccountInfo. That method fills the personal row in every case and the public-account row
 * only in state 2. A row click opens PostAdCenterActivity with a type: 0 for the personal account,
 * or the public account's own type.
 */
package com.belvelio.sasa.post.business.ad;

import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.PublicAccountBean;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.PublicAccountRegisterInfoBean;
import com.belvelio.sasa.post.business.moment.PostIndexViewModel;
import com.belvelio.sasa.post.business.view.HeadImageView;

public class PostAdAccountSelectActivity extends BasePostAdActivity<PostIndexViewModel> {

  private TextView titleTvPublic;
  private HeadImageView headerImgPublic;
  private TextView titleTvUser;
  private HeadImageView headerImgUser;

  @Override
  public int getLayoutId() {
    return R.layout.activity_ad_account_select;
  }

  @Override
  public void initViews() {
    setTitleText(StringUtils2.getString(R.string.common_ctrl_account));
    titleBar.nextText.setTextColor(getResources().getColor(R.color.color_main));

    //公众号
    titleTvPublic = findViewById(R.id.titleTvPublic);
    titleTvUser = findViewById(R.id.titleTvUser);
    headerImgPublic = findViewById(R.id.header_img_public);
    headerImgUser = findViewById(R.id.header_img_user);
    // The answer is not returned here; it arrives later through getRegisterInfo, observed in
    // observeViewModel.
    viewModel.register(0);
  }


  @Override
  protected void observeViewModel() {
    super.observeViewModel();
    viewModel.getRegisterInfo().observe(this, result -> handleAccountInfo(result));
  }

  private void handleAccountInfo(PublicAccountRegisterInfoBean info) {
    // With no info the chooser is skipped: the ad center opens with type 0, as for the personal
    // row, and this screen finishes.
    if (info == null) {
      PostAdCenterActivity.start(context, 0);
      finish();
      return;
    }
    // Only state 2 shows the public account and wires its row. The personal row is wired in
    // every state.
    if (info.getState() == 2) {//公众号信息,先判断公众号是否可用
      PublicAccountBean publicBean = info.getPublicBean();
      headerImgPublic.setHeadImage(publicBean.getType(), UserCookies.getUserInfo().userId, publicBean.getHead(), publicBean.getActiveType());
      titleTvPublic.setText(publicBean.getNick());
      findViewById(R.id.ll_public).setOnClickListener(v -> onPublicAccountClick(publicBean, v));
    }//end if

    //个人信息 ,不管是否注册或认证
    headerImgUser.setHeadImage(0, UserCookies.getUserInfo().userId, UserCookies.getUserInfo().getImage(), 0);
    titleTvUser.setText(UserCookies.getUserInfo().getNickname());
    findViewById(R.id.ll_user).setOnClickListener(v -> onUserAccountClick(v));
  }


  //个人账号
  private void onUserAccountClick(View view) {
    PostAdCenterActivity.start(context, 0);
  }

  //公众号账号
  private void onPublicAccountClick(PublicAccountBean bean, View v) {
    // Passes the public account's type where the personal row passes 0.
    PostAdCenterActivity.start(context, bean.getType());
  }

}
