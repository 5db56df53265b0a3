/*
 * One page of the read-state screen, listing members for either the read tab or the receive tab.
 * The page type comes from the "type" value at initData. Only the type-2 page asks the activity
 * for the first, cache-allowed request, so a single request feeds both pages. The activity then
 * calls updateData on every page with both lists, and each page copies the list it needs into its
 * own list, which the adapter reads directly. Each row shows the avatar, the name and the
 * formatted read and receive times, hiding a time line whose value is empty or "0".
 */
package com.belvelio.sasa.chat.business.state;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.group.GroupReadState;
import com.belvelio.sasa.chat.business.contact.ContactsViewModel;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageStateFragment extends AbsLifecycleFragment<ContactsViewModel> {

    /**
     * Any value other than 1 is treated as the receive page by updateData and by the empty tip.
     */
    private int pageType;//1已读,2已送达
    private ListView listView;
    private View noDataView;
    private TextView emptyContentView;

    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<GroupReadState> readStates = new ArrayList<>();
    private ReadStateAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat_message_state_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The key "type" matches the one createFragment writes; a missing value gives 0.
        pageType = savedInstanceState.getInt("type", 0);
        bindViews(rootView);
        // Only one page starts the request, so opening the screen sends one request rather than
        // one per page.
        if (pageType == 2) {
            ((ChatMessageStateActivity) activity).requestReadState(true);
        }
    }

    private void bindViews(View rootView) {
        listView = rootView.findViewById(R.id.listView);
        noDataView = rootView.findViewById(R.id.noDataLL);
        emptyContentView = rootView.findViewById(R.id.emptyContentTv);
        // The no-data view stays hidden until the first updateData, so nothing shows as empty
        // before data arrives.
        noDataView.setVisibility(View.GONE);
    }

    /**
     * For any page type other than 1, the readStates parameter is reassigned to the receive list,
     * so the rest of the method handles the chosen list under one name.
     */
    public void updateData(List<GroupReadState> readStates, List<GroupReadState> receiveStates) {
        if (pageType != 1) {
            readStates = receiveStates;
        }
        this.readStates.clear();
        this.readStates.addAll(readStates);
        // The adapter is built on the first call and is only notified afterwards, because it keeps
        // the same list object.
        if (adapter == null) {
            adapter = new ReadStateAdapter(context, this.readStates);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Example: on the read page, an empty read list shows the no-data view with the read tip,
        // even when the receive list has entries.
        if (readStates == null || readStates.size() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
            emptyContentView.setText(StringUtils2.getString(pageType == 1 ? R.string.chat_txt_message_state_empty_tips_read : R.string.chat_txt_message_state_empty_tips_receive));
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    public class ReadStateAdapter extends BaseAdapter {

        private Context context;
        private List<GroupReadState> states;

        public ReadStateAdapter(Context context, List<GroupReadState> states) {
            this.context = context;
            this.states = states;
        }

        @Override
        public int getCount() {
            return states.size();
        }

        @Override
        public Object getItem(int position) {
            return states.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled: the holder is created with the view and kept in its tag, so the
         * findViewById lookups run once per view.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ReadStateViewHolder holder;
            if (convertView == null) {
                holder = new ReadStateViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_chat_message_state_list_item, parent, false);
                holder.logoView = convertView.findViewById(R.id.logoIv);
                holder.nameView = convertView.findViewById(R.id.nameTv);
                holder.readTimeView = convertView.findViewById(R.id.readTimeTv);
                holder.deliveredTimeView = convertView.findViewById(R.id.deliveredTimeTv);
                convertView.setTag(holder);
            } else {
                holder = (ReadStateViewHolder) convertView.getTag();
            }

            GroupReadState state = states.get(position);
            ImageUtils.loadAvatar(holder.logoView, state.getUserId(), state.getUserImage());
            holder.nameView.setText(state.getUserName());

            // The label is drawn in dark grey and the time in lighter grey through HTML font tags;
            // times use day/month/year and a 24-hour clock.
            String readTimeStr = String.format("<font color='#333333'>%s </font><font color='#999999'>%s</font>",
                    StringUtils2.getString(R.string.chat_txt_message_state_read_label),
                    TimeUtil.formatWithPattern(state.getReadTime(), "dd/MM/yyyy HH:mm"));
            holder.readTimeView.setText(Html.fromHtml(readTimeStr));

            String deliveredTimeStr = String.format("<font color='#333333'>%s </font><font color='#999999'>%s</font>",
                    StringUtils2.getString(R.string.chat_txt_message_state_receive_label),
                    TimeUtil.formatWithPattern(state.getReceiveTime(), "dd/MM/yyyy HH:mm"));
            holder.deliveredTimeView.setText(Html.fromHtml(deliveredTimeStr));

            // Visibility is set in both branches because row views are reused; a row whose time is
            // empty or "0" must hide that line rather than keep the state of an earlier row.
            if (StringUtils2.isEmpty(state.getReceiveTime()) || "0".equals(state.getReceiveTime())) {
                holder.deliveredTimeView.setVisibility(View.GONE);
            } else {
                holder.deliveredTimeView.setVisibility(View.VISIBLE);
            }
            if (StringUtils2.isEmpty(state.getReadTime()) || "0".equals(state.getReadTime())) {
                holder.readTimeView.setVisibility(View.GONE);
            } else {
                holder.readTimeView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ReadStateViewHolder {
            ImageView logoView;
            TextView nameView;
            TextView readTimeView;
            TextView deliveredTimeView;
        }
    }
}
