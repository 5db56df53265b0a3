/*
 * Displays a bottom popup for choosing one bound entry, labelled by its mobile number and not by
 * card details. Building the object creates the popup, sets its title from a string resource and
 * attaches the list adapter. show slides the content in at the bottom of the anchor's window and
 * dims the activity to 70%. A tap on a row stores it as selected, passes its index to the listener
 * and closes the popup. Closing animates out on API 26 and up. Any dismissal brings the activity's
 * opacity back to full. The adapter reads cards and selectedIndex live, so it redraws on
 * notifyDataSetChanged.
 */
package com.belvelio.sasa.wallet.paymethod;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.DynamicHeightListView;
import com.belvelio.sasa.wallet.R;

import java.util.List;

/**
 *<p>Description:支付选择窗口Dialog</p>
 */
public class SimplePaymentMethodDialog implements View.OnClickListener {

    /**
     * Stored as given; each redraw reads this list again.
     */
    private List<WalletBindCard> cards;
    private PopupWindow popupWindow;
    private View rootView;
    private View anchorView;
    private View contentView;
    private DynamicHeightListView listView;
    private SimpleCardAdapter adapter;
    /**
     * Row shown as checked; starts at the first entry.
     */
    private int selectedIndex = 0;
    private Activity activity;
    private OnItemSelectedListener listener;

    public SimplePaymentMethodDialog(Activity activity, View anchorView, List<WalletBindCard> cards, OnItemSelectedListener listener) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.cards = cards;
        this.listener = listener;
        initView();
    }

    /**
     * Accepts any int; an index with no row leaves every row unchecked.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_select_payment_method_bottom, null);
        popupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rootView.findViewById(R.id.rl_close).setOnClickListener(this);
        listView = rootView.findViewById(R.id.listview);
        contentView = rootView.findViewById(com.belvelio.sasa.common.R.id.ll_content);

        // Replaces the layout's title text with the mobile-number selection prompt.
        TextView tvText = rootView.findViewById(R.id.tv_text);
        tvText.setText(StringUtils2.getString(R.string.pay_common_biramara_select_number));

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup takes focus so the back key closes it; outside touches are ignored.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Resets opacity however the popup is closed, including by the back key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });

        // Creates the adapter, stores it in the field and attaches it to the list in one step.
        listView.setAdapter(adapter = new SimpleCardAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
    }

    /**
     * Updates the check mark, then hands the tapped index to the listener before closing.
     */
    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        adapter.notifyDataSetChanged();
        if (listener != null)
            listener.onItemClick(position);
        dismiss();
    }

    private void setWindowAlpha(float alpha) {
        // Dimming works by lowering the activity window's alpha behind the popup.
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = alpha;
        activity.getWindow().setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_close) {
            dismiss();
        }
    }

    public void show() {
        Animation sa = AnimationUtils.loadAnimation(activity, com.belvelio.sasa.common.R.anim.iphone_ui_in);
        contentView.startAnimation(sa);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // 0.7 dims the screen behind the popup; 1 restores it when closed.
        setWindowAlpha(0.7f);
    }

    public void dismiss() {
        // Before API 26 the popup closes immediately with no exit animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            popupWindow.dismiss();
            setWindowAlpha(1);
        } else {
            Animation sa = AnimationUtils.loadAnimation(activity, com.belvelio.sasa.common.R.anim.iphone_ui_out);
            sa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The close runs on a later pass of the message loop, after the animation's
                    // end callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            setWindowAlpha(1);
                            popupWindow.dismiss();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            contentView.startAnimation(sa);
        }
    }

    private class SimpleCardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem( int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId( int position) {
            return position;
        }

        @Override
        public View getView( int position,  View convertView,  ViewGroup parent) {
            ViewHolder2 holder;
            // A recycled row reuses the child views cached in its tag, so inflation only happens
            // for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_dialog_select_pay_method, null);
                holder = new ViewHolder2();
                holder.imageView = convertView.findViewById(R.id.iv_img);
                holder.checkView = convertView.findViewById(R.id.iv_selected);
                holder.nameView = convertView.findViewById(R.id.tv_card_name);
                holder.lineView = convertView.findViewById(R.id.view_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            WalletBindCard card = cards.get(position);
            // Every row except the last shows a divider.
            holder.lineView.setVisibility(position == cards.size()-1 ? View.GONE : View.VISIBLE);
            holder.checkView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);

            // The row text is the entry's mobile number, and the image is always hidden.
            holder.nameView.setText(card.getMobile());
            holder.imageView.setVisibility(View.GONE);

            return convertView;
        }

        class ViewHolder2 {
            ImageView imageView;
            ImageView checkView;
            TextView nameView;
            View lineView;
        }
    }

    /**
     * Called with the index of the tapped entry in the card list.
     */
    public interface OnItemSelectedListener {
        void onItemClick(int position);
    }
}
