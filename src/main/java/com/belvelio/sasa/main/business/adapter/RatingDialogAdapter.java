/*
 * Binds a list of rating issues to rows that each have a checkbox and a text. Clicks on the
 * checkbox, the text or the whole row all flip the same item's checked flag and redraw the list.
 * The adapter keeps the list it was given, so toggling changes those same item objects.
 */
package com.belvelio.sasa.main.business.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.RatingListReqBean;

import java.util.List;

public class RatingDialogAdapter extends BaseQuickAdapter {

    private List<RatingListReqBean.IssuesBean> issues;

    public RatingDialogAdapter(List<RatingListReqBean.IssuesBean> issues) {
        super(R.layout.activity_rating_list_item, issues);
        this.issues = issues;
    }

    @Override
    protected void convert(BaseViewHolder item, Object s) {
        bindIssue(item, (RatingListReqBean.IssuesBean) s);
    }

    protected void bindIssue(BaseViewHolder item, RatingListReqBean.IssuesBean model) {
        item.setText(R.id.tv_content, model.getIssue());
        CheckBox rbRating = item.getView(R.id.rb_rating);
        // The checkbox is set from the model on every bind, so a recycled row does not keep
        // another item's state.
        rbRating.setChecked(model.isChecked());
        rbRating.setOnClickListener(v -> onCheckClick(item, v));
        item.getView(R.id.tv_content)
                .setOnClickListener(v -> onTextClick(item, v));
        item.getView(R.id.ll_root)
                .setOnClickListener(v -> onRowClick(item, v));
    }

    private void onCheckClick(BaseViewHolder item, View v) {
        int position = item.getAdapterPosition();
        toggleChecked(position);
    }

    private void onTextClick(BaseViewHolder item, View v) {
        int position = item.getAdapterPosition();
        toggleChecked(position);
    }

    private void onRowClick(BaseViewHolder item, View v) {
        int position = item.getAdapterPosition();
        toggleChecked(position);
    }

    public void toggleChecked(int position) {
        // The list index is the adapter position minus one; for example, a tap at adapter position
        // 3 flips issues.get(2).
        if (issues.get(position - 1).isChecked()) {
            issues.get(position - 1).setChecked(false);
        } else {
            issues.get(position - 1).setChecked(true);
        }
        // Redraws every row, not only the toggled one.
        notifyDataSetChanged();
    }
}
