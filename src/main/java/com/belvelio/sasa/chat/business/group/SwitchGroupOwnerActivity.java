/*
 * Lists the group members passed in through the intent and lets the user pick one to become the
 * new group owner. launch packs the member list and group id as extras, and onCreate unpacks them,
 * closing with a toast if either is missing. Tapping a row opens a confirm dialog whose OK button
 * calls transferOwner with type 1. The view model echoes that type on the size LiveData, and a
 * value of 1 shows a success toast and finishes the screen. The adapter reads the members field
 * directly, so rows mirror the intent's list in order.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;

import java.util.ArrayList;

public class SwitchGroupOwnerActivity extends AbsLifecycleActivity<SwitchGroupOwnerViewModel> {
    private ListView groupListView;
    /**
     * Starts as an empty list but is replaced in onCreate by the intent's list; the adapter reads
     * this field on every call.
     */
    private ArrayList<GroupMemberBean> members = new ArrayList<>();
    private String groupId;

    /**
     * The ArrayList goes in as a Serializable extra, which is why onCreate reads it with
     * getSerializableExtra under the same "ms" key.
     */
    public static final void launch(Activity activity, ArrayList<GroupMemberBean> ms, String groupId) {
        activity.startActivity(new Intent(activity, SwitchGroupOwnerActivity.class)
                .putExtra("groupId", groupId)
                .putExtra("ms", ms)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_group_owner);
        // This is null when the extra is absent. An empty list passes the check below and simply
        // shows no rows.
        members = (ArrayList<GroupMemberBean>) getIntent().getSerializableExtra("ms");
        groupId = getIntent().getStringExtra("groupId");
        // Both values are required. Finishing here skips initViews, so no adapter or observer is
        // ever set up.
        if (members == null || TextUtils.isEmpty(groupId)) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_no_transfer_member);
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        setTitleText(StringUtils2.getString(R.string.chat_txt_group_switch_owner));

        groupListView = (ListView) findViewById(R.id.listview);
        groupListView.setAdapter(new GroupMemberAdapter());
        groupListView.setOnItemClickListener(this::onItemClick);
        // The success observer is registered here, so it only exists once onCreate has passed the
        // checks above.
        viewModel.getSizeLiveData().observe(this, this::onTransferSuccess);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes members directly, since getItemId returns the position and the
        // list has no header.
        showConfirmDialog(position);
    }

    private void onTransferSuccess(Integer status) {
        // 1 is the type passed to transferOwner, and the view model posts that same value only on
        // success.
        if (status == 1) {
            ToastUtil.showCustomToastRes(R.string.common_tip_sus);
            finish();
        }
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private static final class ViewHolder2 {
        CircleImageView avatarView;
        TextView nameView;
        TextView descView;
        View dividerView;
    }

    private class GroupMemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            GroupMemberBean memberBean = members.get(i);
            ViewHolder2 viewHolder = null;
            if (convertView == null) {
                // New rows are inflated with a null parent, so the item root's layout params from
                // XML are not applied. Recycled rows reuse the holder from their tag.
                convertView = LayoutInflater.from(SwitchGroupOwnerActivity.this).inflate(R.layout.activity_group_switch_owner_item, null);
                viewHolder = new ViewHolder2();
                viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_img);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                viewHolder.dividerView = convertView.findViewById(R.id.view_spit);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder2) convertView.getTag();
            }

            ImageUtils.loadAvatar(viewHolder.avatarView, memberBean.getUserId(), memberBean.getThumbnail());
            viewHolder.nameView.setText(memberBean.getNickName());
            // The description and divider are hidden for every row in this list.
            viewHolder.descView.setVisibility(View.GONE);
            viewHolder.dividerView.setVisibility(View.GONE);

            return convertView;
        }
    }

    private void showConfirmDialog(int position) {
        GroupMemberBean memberBean = members.get(position);
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(StringUtils2.getString(R.string.common_tip));
        dialog.setContent(buildConfirmText(memberBean.getNickName()));
        dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                // Type 1 requests an ownership transfer to the tapped member. The dialog closes
                // right away while the result arrives later through the size LiveData.
                viewModel.transferOwner(groupId, memberBean.getUserId(), 1);
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.buildDialog().show();
    }

    private SpannableString buildConfirmText(String nickName) {
        String text = StringUtils2.getString(R.string.chat_tip_transfer_to);
        // The prefix comes from a resource, then the name and " ?" are appended. If the prefix is
        // 12 characters and the name is "Ann", the red span runs from 12 to 15 and covers only the
        // name.
        SpannableString stringBuilder = new SpannableString(text + nickName + " ?");
        stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), text.length(), text.length() + nickName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return stringBuilder;
    }
}
