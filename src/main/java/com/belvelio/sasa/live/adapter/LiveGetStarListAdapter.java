/*
 * Shows a list of star options, each row with its star amount, its price text, and a green or grey
 * background depending on the bean's selected flag. setSelectedPosition clears every flag, sets
 * one and refreshes, and getSelectedItem returns the item at the remembered index.
 */
package com.belvelio.sasa.live.adapter;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveGetStarBean;

import java.util.List;

/**
 * 获取星球列表
 */
public class LiveGetStarListAdapter extends com.chad.library.adapter.base.BaseQuickAdapter {

    /**
     * Index last passed to setSelectedPosition. It starts at 0, so getSelectedItem returns the
     * first item before any selection is made.
     */
    private int selectedIndex;


    public LiveGetStarListAdapter(List data) {
        super(R.layout.activity_get_star_item, data);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder baseViewHolder, Object o) {
        LiveGetStarBean getStarBean = (LiveGetStarBean) o;
        bindStarItem(baseViewHolder,getStarBean);
    }

    protected void bindStarItem(final com.chad.library.adapter.base.BaseViewHolder baseViewHolder, LiveGetStarBean getStarBean){
        baseViewHolder.setText(R.id.tv_star,getStarBean.getStarAmountStr());
        baseViewHolder.setText(R.id.tv_price,getStarBean.getPriceStr());

        ConstraintLayout rootLayout = baseViewHolder.getView(R.id.cl_root);
        boolean isSelected = getStarBean.isSelected();
        if (isSelected) {
            rootLayout.setBackgroundResource(R.drawable.bg_live_shape_8dp_green);
        } else {
            rootLayout.setBackgroundResource(R.drawable.bg_live_shape_8dp_gray);
        }

    }

    /**
     * 设置选中的位置
     */
    public void setSelectedPosition(int position){
        selectedIndex = position;
        List<LiveGetStarBean> data = getData();
        if (data != null) {
            // Clearing first leaves exactly one bean flagged. A position outside the list throws
            // from data.get after all flags have already been cleared.
            clearSelection();
            data.get(position).setSelected(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Resets every flag without notifying the adapter, so the rows change only on the next
     * refresh.
     */
    public void clearSelection(){
        List<LiveGetStarBean> data = getData();
        if(data!=null){
            for(LiveGetStarBean getStarBean : data){
                getStarBean.setSelected(false);
            }
        }
    }

    public LiveGetStarBean getSelectedItem(){
        List<LiveGetStarBean> data = getData();
        if(data!=null){
            return data.get(selectedIndex);
        }else{
            return null;
        }
    }

}
