/*
 * Renders one card per CheckBalanceBean, showing a bundle kind with a validity date and remaining
 * amount for each of three periods. The list given to the constructor is kept as is and read by
 * getItemCount and bindBalance. onCreateViewHolder and onBindViewHolder only delegate to
 * createBalanceViewHolder and bindBalance. bindBalance keys everything on the type string: it
 * picks the icon and label, then applies the same date rule and the same amount rule to each
 * period, with a unit taken from the type.
 */
package com.belvelio.sasa.wallet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.CheckBalanceBean;

import java.util.List;

public class CheckBalanceAdapter extends RecyclerView.Adapter {

    private Context context;

    private int selectedIndex = 0;

    /**
     * This is the caller's own list, stored without copying, so the caller's changes to it show
     * once the adapter is notified.
     */
    private List<CheckBalanceBean> items;

    public CheckBalanceAdapter(Context context, List<CheckBalanceBean> data) {
        this.context = context;
        this.items = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBalanceViewHolder(parent, viewType);
    }

    @NonNull
    public BalanceViewHolder createBalanceViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BalanceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_check_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createBalanceViewHolder is the only way this adapter makes
        // holders.
        bindBalance((BalanceViewHolder) holder, position);
    }

    public void bindBalance(@NonNull BalanceViewHolder holder, int position) {
        CheckBalanceBean bean = items.get(position);
        // Each code from "1" to "4" sets its own icon and label string; any other code leaves icon
        // and name as the view already had them.
        if (bean.getType().equals("1")) {
            ImageUtils.loadResource(holder.icon, R.drawable.icon_one);
            holder.name.setText(StringUtils.getString(R.string.pay_common_biramara_select_data));
        } else if (bean.getType().equals("2")) {
            ImageUtils.loadResource(holder.icon, R.drawable.icon_two);
            holder.name.setText(StringUtils.getString(R.string.pay_common_biramara_select_sms));
        } else if (bean.getType().equals("3")) {
            ImageUtils.loadResource(holder.icon, R.drawable.icon_three);
            holder.name.setText(StringUtils.getString(R.string.pay_common_biramara_select_voice));
        } else if (bean.getType().equals("4")) {
            ImageUtils.loadResource(holder.icon, R.drawable.icon_fore);
            holder.name.setText(StringUtils.getString(R.string.pay_common_biramara_select_social));
        }
        //日

        if (bean.getDaylyInvalidDate().equals("null") || TextUtils.isEmpty(bean.getDaylyInvalidDate())) {
            // A date given as the literal text "null" or as an empty string shows the no-bundle
            // string instead of a date.
            holder.timeDaily.setText(StringUtils.getString(R.string.pay_common_biramara_no_bundle));
        } else {
            // Otherwise the date text is shown as received after the "Available until : " prefix,
            // without any parsing.
            holder.timeDaily.setText("Available until : " + bean.getDaylyInvalidDate());
        }
        // Types "1" and "4" share the Mbs unit, "2" uses SMS and "3" uses Min; other types set no
        // daily amount.
        if (bean.getType().equals("1") || bean.getType().equals("4")) {
            if (bean.getDaylyRemaining().equals("0") || bean.getDaylyRemaining().equals("0.00") || TextUtils.isEmpty(bean.getDaylyRemaining())) {
                // The amounts "0", "0.00" and "" show as dashes plus the unit, so "0.00" for type
                // "2" gives "- - SMS"; the check compares text, so only those exact spellings
                // count as empty.
                holder.numberDaily.setText("- - Mbs");
            } else {
                // Any other amount is shown as received plus the unit, so "12.5" for type "1"
                // gives "12.5 Mbs".
                holder.numberDaily.setText(bean.getDaylyRemaining() + " Mbs");
            }
        } else if (bean.getType().equals("2")) {
            if (bean.getDaylyRemaining().equals("0") || bean.getDaylyRemaining().equals("0.00") || TextUtils.isEmpty(bean.getDaylyRemaining())) {
                holder.numberDaily.setText("- - SMS");
            } else {
                holder.numberDaily.setText(bean.getDaylyRemaining() + " SMS");
            }
        } else if (bean.getType().equals("3")) {
            if (bean.getDaylyRemaining().equals("0") || bean.getDaylyRemaining().equals("0.00") || TextUtils.isEmpty(bean.getDaylyRemaining())) {
                holder.numberDaily.setText("- - Min");
            } else {
                holder.numberDaily.setText(bean.getDaylyRemaining() + " Min");
            }
        }
        //周

        if (bean.getWeeklyInvalidDate().equals("null") || TextUtils.isEmpty(bean.getWeeklyInvalidDate())) {
            // The weekly validity date follows the same "null" or empty rule as the daily one and
            // fills timeWeekly.
            holder.timeWeekly.setText(StringUtils.getString(R.string.pay_common_biramara_no_bundle));
        } else {
            holder.timeWeekly.setText("Available until : " + bean.getWeeklyInvalidDate());
        }
        // Weekly amounts follow the same unit and dash rules as the daily ones and fill
        // numberWeekly.
        if (bean.getType().equals("1") || bean.getType().equals("4")) {
            if (bean.getWeeklyRemaining().equals("0") || bean.getWeeklyRemaining().equals("0.00") || TextUtils.isEmpty(bean.getWeeklyRemaining())) {
                holder.numberWeekly.setText("- - Mbs");
            } else {
                holder.numberWeekly.setText(bean.getWeeklyRemaining() + " Mbs");
            }
        } else if (bean.getType().equals("2")) {
            if (bean.getWeeklyRemaining().equals("0") || bean.getWeeklyRemaining().equals("0.00") || TextUtils.isEmpty(bean.getWeeklyRemaining())) {
                // Example: a weekly remaining of "0" for type "2" shows "- - SMS", and "40" shows
                // "40 SMS".
                holder.numberWeekly.setText("- - SMS");
            } else {
                holder.numberWeekly.setText(bean.getWeeklyRemaining() + " SMS");
            }
        } else if (bean.getType().equals("3")) {
            if (bean.getWeeklyRemaining().equals("0") || bean.getWeeklyRemaining().equals("0.00") || TextUtils.isEmpty(bean.getWeeklyRemaining())) {
                holder.numberWeekly.setText("- - Min");
            } else {
                holder.numberWeekly.setText(bean.getWeeklyRemaining() + " Min");
            }
        }
        //月

        if (bean.getMonthlyInvalidDate().equals("null") || TextUtils.isEmpty(bean.getMonthlyInvalidDate())) {
            // The monthly validity date uses the same rule again, here writing to timeMonthly.
            holder.timeMonthly.setText(StringUtils.getString(R.string.pay_common_biramara_no_bundle));
        } else {
            holder.timeMonthly.setText("Available until : " + bean.getMonthlyInvalidDate());
        }
        // Monthly amounts repeat the unit and dash rules and fill numberMonthly.
        if (bean.getType().equals("1") || bean.getType().equals("4")) {
            if (bean.getMonthlyRemaining().equals("0") || bean.getMonthlyRemaining().equals("0.00") || TextUtils.isEmpty(bean.getMonthlyRemaining())) {
                holder.numberMonthly.setText("- - Mbs");
            } else {
                holder.numberMonthly.setText(bean.getMonthlyRemaining() + " Mbs");
            }
        } else if (bean.getType().equals("2")) {
            if (bean.getMonthlyRemaining().equals("0") || bean.getMonthlyRemaining().equals("0.00") || TextUtils.isEmpty(bean.getMonthlyRemaining())) {
                holder.numberMonthly.setText("- - SMS");
            } else {
                holder.numberMonthly.setText(bean.getMonthlyRemaining() + " SMS");
            }
        } else if (bean.getType().equals("3")) {
            if (bean.getMonthlyRemaining().equals("0") || bean.getMonthlyRemaining().equals("0.00") || TextUtils.isEmpty(bean.getMonthlyRemaining())) {
                // Example: a monthly remaining of "" for type "3" shows "- - Min", and "120" shows
                // "120 Min".
                holder.numberMonthly.setText("- - Min");
            } else {
                holder.numberMonthly.setText(bean.getMonthlyRemaining() + " Min");
            }
        }
    }

    @Override
    public int getItemCount() {
        // No null check is made here, so the constructor must receive a non-null list.
        return items.size();
    }


    class BalanceViewHolder extends RecyclerView.ViewHolder {
        TextView bankName;
        TextView title;
        TextView timeDaily;
        TextView numberDaily;
        TextView timeWeekly;
        TextView numberWeekly;
        TextView timeMonthly;
        TextView numberMonthly;
        ImageView icon;
        TextView name;

        public BalanceViewHolder(@NonNull View itemView) {
            super(itemView);
            bankName = itemView.findViewById(R.id.tv_bank_name);
            title = itemView.findViewById(R.id.tv_title);
            // The daily period uses the tv_time and tv_number ids, the weekly period the _two ids
            // and the monthly period the _three ids.
            timeDaily = itemView.findViewById(R.id.tv_time);
            numberDaily = itemView.findViewById(R.id.tv_number);

            timeWeekly = itemView.findViewById(R.id.tv_time_two);
            numberWeekly = itemView.findViewById(R.id.tv_number_two);

            timeMonthly = itemView.findViewById(R.id.tv_time_three);
            numberMonthly = itemView.findViewById(R.id.tv_number_three);

            icon = itemView.findViewById(R.id.iv_imageView);
            name = itemView.findViewById(R.id.tv_name);
        }
    }

}
