/*
 * Declares the loading state for the state-view library by pointing it at the view_loading layout.
 * isVisible simply returns the base class result.
 */
package com.belvelio.sasa.common.view.stateview;

import com.belvelio.sasa.common.R;
import com.tqzhang.stateview.stateview.BaseStateControl;

public class LoadingState extends BaseStateControl{

    @Override
    protected int onCreateView() {
        return R.layout.view_loading;
    }

    @Override
    public boolean isVisible(){
        return super.isVisible();
    }

}
