/*
 * Shows selectable star amounts, drawing each item's background green when its bean is flagged
 * selected and gray otherwise. Selection lives in two places: each bean's selected flag, which
 * drives drawing, and selectedIndex, which getSelectedBean reads. setSelectedPosition keeps them
 * in step by clearing every flag, setting one, and redrawing.
 */
package com.belvelio.sasa.live.adapter;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveSendStarBean;

import java.util.List;

/**
* @description 礼物列表适配器
*/
public class LiveSendStarListAdapter extends BaseQuickAdapter<LiveSendStarBean, BaseViewHolder> {

    /**当前选择的下标*/
    private int selectedIndex;

    public LiveSendStarListAdapter(List<LiveSendStarBean> data) {
        super(R.layout.activity_send_star_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveSendStarBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder h, LiveSendStarBean item) {
        // The empty-string prefix turns the amount into its decimal text, e.g. 50 becomes "50".
        h.setText(R.id.tv_star, "" + item.getAmount());
        ConstraintLayout cl = h.getView(R.id.cl_root);
        cl.setBackgroundResource(item.isSelected() ? R.drawable.bg_live_shape_8dp_green : R.drawable.bg_live_shape_8dp_gray);
    }

    /**
     * 设置选中下标
     * @param position 选中下标
     */
    public void setSelectedPosition(int position) {
        // position must lie within the data, or data.get below throws IndexOutOfBoundsException.
        this.selectedIndex = position;
        List<LiveSendStarBean> data = getData();
        if (data != null) {
            // Clearing first leaves exactly one bean flagged.
            clearSelection();
            data.get(position).setSelected(true);
            // A full refresh redraws both the previously selected item and the new one.
            notifyDataSetChanged();
        }
    }

    /**
     * 重置选中
     */
    public void clearSelection() {
        // Only the flags are reset; selectedIndex and the display stay as they are until the
        // caller refreshes.
        List<LiveSendStarBean> data = getData();
        if (data != null) {
            for (LiveSendStarBean bean: data) {
                bean.setSelected(false);
            }
        }
    }

    public LiveSendStarBean getSelectedBean() {
        List<LiveSendStarBean> data = getData();
        if (data != null && !data.isEmpty()) {
            // selectedIndex defaults to 0, so before any selection the first item is returned.
            return data.get(selectedIndex);
        }
        return null;
    }
}
