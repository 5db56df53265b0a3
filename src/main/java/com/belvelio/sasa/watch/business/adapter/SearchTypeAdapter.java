/*
 * Lays out search type tiles four to a row at a fixed 90 dp height, each showing the type's name.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.SearchTypeBean;

import hubert.guide.util.ScreenUtils;

public class SearchTypeAdapter extends BaseQuickAdapter<SearchTypeBean, BaseViewHolder> {

    private LinearLayout rootLayout;
    protected SearchTypeAdapter() {
        super(0);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, SearchTypeBean item) {
        bindType(holder, item);
    }

    protected void bindType(@NonNull BaseViewHolder holder, SearchTypeBean item){
        // The field is overwritten on every bind, so it holds only the most recently bound row's
        // root.
        rootLayout = ((LinearLayout)holder.getView(R.id.root));
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rootLayout.getLayoutParams();
        // Four tiles share the screen width minus 15 dp on each side; for example, 1080 px at
        // density 3 gives (1080 - 90) / 4 = 247 px after integer truncation.
        int w = (ScreenUtils.getScreenWidth(BaseApplication.getContext()) - ScreenUtil.dpToPx(15f) * 2) / 4;
        int h = ScreenUtil.dpToPx(90f);
        if(lp == null)  lp = new RecyclerView.LayoutParams(w, h);
        lp.width = w;
        lp.height = h;
        rootLayout.setLayoutParams(lp);

        holder.setText(R.id.tv_name, item.getName());
    }
}
