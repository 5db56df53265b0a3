/*
 * Registers the preview activity with ActivityStack when it is created and removes it when it is
 * destroyed, without setting any layout or title bar.
 */
package com.belvelio.sasa.post.business.ad;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.post.base.BasePostViewModel;

public class BasePostAdPreviewActivity<T extends BasePostViewModel> extends AbsLifecycleActivity<T> {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityStack.push(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActivityStack.remove(this);
  }
}
