/*
 * Shows a single-choice list dialog. The setters store the title, tips, button texts, items and
 * listener, and create() builds a centered Dialog 80% of the screen wide from them and returns it
 * without showing it. Each row's check state comes from the item's own select flag. Tapping a row
 * clears every item's flag, sets the tapped one, records its position in selectedIndex and redraws
 * the list. The OK and cancel buttons only forward to the listener, passing selectedIndex on
 * confirm, so closing the dialog is left to the listener through dismiss(), which does nothing
 * before create() has run.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.view.DynamicHeightListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseOneDialog {

    private Context context;
    private Dialog dialog;

    private TextView titleView;
    private TextView tipsView;
    private TextView okView;
    private TextView cancelView;

    private String title;
    private String tips;
    private String okText;
    private String cancelText;
    /**
     * No setter changes this, so create() always lets a tap outside the dialog cancel it.
     */
    private boolean cancelable = true;

    /**
     * The adapter calls size() and get() on this field directly each time it draws, so setItems
     * must not be given null.
     */
    private List<? extends SelectableItem> items = new ArrayList<>();
    public ChooseOneListener listener;
    /**
     * Only a row tap changes this, so if no row is tapped onConfirm receives 0 even when another
     * item's flag is set or the list is empty.
     */
    private int selectedIndex = 0;  //默认选中第一个

    public ChooseOneDialog(Context context) {
        this.context = context;
    }

    public ChooseOneDialog setItems(List<? extends SelectableItem> items) {
        this.items = items;
        return this;
    }

    public ChooseOneDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ChooseOneDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    public ChooseOneDialog setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    public ChooseOneDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public ChooseOneDialog setListener(final ChooseOneListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        dialog = new Dialog(context, R.style.DefaultDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_one);

        Window window = dialog.getWindow();
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // For example, a display 1080 px wide gives a dialog width of 864 px.
        p.width = (int) (d.getWidth() * 0.8);
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);

        titleView = dialog.findViewById(R.id.tv_title);
        tipsView = dialog.findViewById(R.id.tv_tips);
        okView = dialog.findViewById(R.id.tv_ok);
        cancelView = dialog.findViewById(R.id.tv_cancle);

        // title and message
        if (TextUtils.isEmpty(title)) {
            // A null or empty title uses GONE rather than INVISIBLE, so the empty view takes no
            // space; the tips view below follows the same rule.
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(tips)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setText(tips);
            tipsView.setVisibility(View.VISIBLE);
        }

        // When okText or cancelText is null or empty, the button keeps the text set by the layout.
        if (!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }

        dialog.setCanceledOnTouchOutside(this.cancelable);

        DynamicHeightListView listView = dialog.findViewById(R.id.lv_members);
        MemberAdapter adapter = new MemberAdapter();
        listView.setAdapter(adapter);

        // One listener serves both buttons and tells them apart by view identity. It reads the
        // listener field at click time, so setListener also works after create(). Neither branch
        // dismisses the dialog.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (v == okView) {
                        listener.onConfirm(ChooseOneDialog.this, selectedIndex);
                    } else if (v == cancelView) {
                        listener.onCancel(ChooseOneDialog.this);
                    }
                }
            }
        };

        okView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);

        return dialog;
    }

    public interface ChooseOneListener {
        void onConfirm(ChooseOneDialog dialog, int selectedIndex);

        void onCancel(ChooseOneDialog dialog);
    }

    /**
     * The first and second strings fill a row's two text views, and the select flag is both the
     * check state shown and what a row tap writes.
     */
    public interface SelectableItem {
        String getWrapperFirstStr();

        String getWrapperSecondStr();

        void setWrapperSelect(boolean isChecked);

        boolean isWrapperSelect();
    }

    class MemberViewHolder {
        TextView nameView;
        TextView phoneView;
        CheckBox checkBox;
    }

    class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_member_item, null);
                holder = new MemberViewHolder();
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.phoneView = convertView.findViewById(R.id.tv_phone);
                holder.checkBox = convertView.findViewById(R.id.cb_choose);
                // The holder is cached in the view's tag, so a recycled row skips the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }

            SelectableItem item = items.get(position);
            holder.nameView.setText(item.getWrapperFirstStr());
            holder.phoneView.setText(item.getWrapperSecondStr());

            holder.checkBox.setChecked(item.isWrapperSelect());
            // The check box is made non-clickable so taps reach the row's click listener, which is
            // where the one-selection rule is applied.
            holder.checkBox.setClickable(false);

            // The text colors follow the check state that was just set, so checked rows use the
            // main color for both lines.
            if (holder.checkBox.isChecked()) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_main));
                holder.phoneView.setTextColor(context.getResources().getColor(R.color.color_main));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_gray_dark));
                holder.phoneView.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
            }

            // A new listener is attached on each bind because a recycled row may now show a
            // different position; it captures the final position argument.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag first keeps at most one item flagged. For example, with
                    // items A, B and C where A is flagged, tapping C leaves only C flagged and
                    // sets selectedIndex to 2.
                    for (SelectableItem item : items) {
                        item.setWrapperSelect(false);
                    }

                    items.get(position).setWrapperSelect(true);
                    selectedIndex = position;

                    // Every row is redrawn so the row that was checked before loses its check and
                    // color.
                    MemberAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}
