/*
 * Shared base for the ad-creation screens. onCreate registers the activity with ActivityStack,
 * sets the common layout and title bar, inflates the subclass layout into it, then calls
 * initViews; onDestroy removes the activity from the stack.
 */
package com.belvelio.sasa.post.business.ad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostViewModel;

public abstract class BasePostAdActivity<T extends BasePostViewModel> extends AbsLifecycleActivity<T> {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityStack.push(this);
    initBaseView();
    // The subclass layout is inflated into ll_container of this layout, so this layout has to be
    // set first.
    setContentView(R.layout.activity_post_base);
    setTitleText("");
    titleBar.init();
    titleBar.backText.setTextColor(ContextCompat.getColor(context, R.color.text_color_purple_deep));
    titleBar.nextText.setTextColor(ContextCompat.getColor(context, R.color.color_main));
    titleBar.setBackIcon(R.drawable.post_icon_back);

    //具体内容
    if (getLayoutId() != 0) {
      LayoutInflater.from(context).inflate(getLayoutId(), (ViewGroup) findViewById(R.id.ll_container));
    }
    // initViews runs after inflation so subclasses can find their own views.
    initViews();
  }

  public abstract int getLayoutId();

  public abstract void initViews();

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActivityStack.remove(this);
  }
}
