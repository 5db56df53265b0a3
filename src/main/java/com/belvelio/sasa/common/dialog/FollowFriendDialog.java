/*
 * Offers friends to follow, five at a time, in a dialog 90% of the screen wide. create() wires the
 * buttons and calls refreshBatch. refreshBatch moves a window over the friends list, wrapping to
 * the front when it runs past the end, and showFriends copies that window into selectedFriends,
 * the rows being displayed, marking each one selected through its select time. Row taps and the
 * select-all toggle change those marks. The follow button passes the listener every friend in the
 * whole list whose select time is above zero, including friends from earlier batches.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.DynamicHeightListView;

import java.util.ArrayList;
import java.util.List;

public class FollowFriendDialog {

    private Context context;
    private Dialog dialog;

    private TextView selectAllView;
    private TextView changeBatchView;
    private TextView followView;
    private View closeView;
    private DynamicHeightListView listView;

    private FollowAdapter adapter;

    /**
     * No setter changes this, so a tap outside the dialog always cancels it.
     */
    private boolean cancelable = true;
    /**
     * Both labels are filled from resources in create(); the select-all view shows the action its
     * next tap will take.
     */
    private String selectAllText = "";
    private String deselectAllText = "";
    private List<Friend> friends = new ArrayList<>();
    /**
     * Despite its name, this holds the friends of the batch now on screen, and the adapter reads
     * only this list.
     */
    private List<Friend> selectedFriends = new ArrayList<>();

    /**
     * Read at click time, so it can be set before or after create().
     */
    public OnFollowListener listener;

    int batchStart; //记录选取的数据的开始位置
    int batchEnd;   //记录选取的数据的结束位置
    int batchSize = 5; //每批次的长度

    public FollowFriendDialog(Context context) {
        this.context = context;
    }

    public FollowFriendDialog setFriends(List<Friend> friends) {
        this.friends = friends;
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public FollowFriendDialog setListener(final OnFollowListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        dialog = new Dialog(context, R.style.DefaultDialog);
        selectAllText = StringUtils2.getString(R.string.post_txt_follow_dialog_select_all);
        deselectAllText = StringUtils2.getString(R.string.post_txt_follow_dialog_deselect_all);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_follow_friend);

        Window window = dialog.getWindow();
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // For example, a display 1080 px wide gives a dialog width of 972 px.
        p.width = (int) (d.getWidth() * 0.9);
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);

        selectAllView = dialog.findViewById(R.id.tv_select_all);
        changeBatchView = dialog.findViewById(R.id.tv_change_batch);
        followView = dialog.findViewById(R.id.tv_follow);
        closeView = dialog.findViewById(R.id.iv_close);
        listView = dialog.findViewById(R.id.lv_members);

        dialog.setCanceledOnTouchOutside(cancelable);

        changeBatchView.setOnClickListener(view -> onChangeBatchClick(view));
        followView.setOnClickListener(view -> onFollowClick2(view));
        closeView.setOnClickListener(view -> onCloseClick(view));

        // Draws the first batch. With null or empty friends nothing is shown, the adapter is never
        // set and the select-all view gets no click listener.
        refreshBatch();
        return dialog;
    }

    private void onChangeBatchClick(View view) {
        // Each tap moves to the next batch. Marks made on the previous batch stay on those Friend
        // objects.
        refreshBatch();
    }

    private void onFollowClick2(View view) {
        if (listener != null) {
            // The dialog stays open; the listener decides whether to call dismiss().
            listener.onFollowClick(FollowFriendDialog.this, getSelectedFriends());
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * With 12 friends, successive calls show 0-4, then 5-9, then 10 and 11 plus 0, 1 and 2 to make
     * five, then start again at 0-4. With 10 friends the second call shows 5-9 with nothing added,
     * and the third starts again at 0-4.
     */
    private void refreshBatch() {
        if (friends != null && friends.size() > 0) {
            // With five or fewer friends the whole list is shown every time, so changing the batch
            // redraws the same friends.
            if (friends.size() <= batchSize) {
                showFriends(friends);
            } else {
                if (batchEnd >= friends.size()) {
                    batchStart = 0; //从头开始读取
                    batchEnd = batchSize;
                } else {
                    //此时有可能是第一次进来, 起始位置是0
                    if (batchEnd > 0) {
                        batchStart = batchEnd;  //新的起始位置从上次的结束位置开始
                        batchEnd += batchSize;  //按照批次累加，等待下一次渲染
                    } else { //第一次进来
                        batchStart = 0;
                        batchEnd = batchSize;
                    }
                }

                // A window that runs past the end is clamped and filled from the front. With 12
                // friends, start 10 and end 15 become end 12: two friends from the end, plus
                // batchSize - 2 = 3 from index 0.
                if (batchEnd >= friends.size()) {
                    batchEnd = friends.size();
                    List<Friend> selectedFriends = new ArrayList<>();
                    //先取有的
                    selectedFriends.addAll(friends.subList(batchStart, batchEnd));
                    //再从头开始读取填补空缺
                    selectedFriends.addAll(friends.subList(0, batchSize - (batchEnd - batchStart)));

                    showFriends(selectedFriends);
                } else {
                    showFriends(friends.subList(batchStart, batchEnd));
                }
            }
        }
    }

    private void showFriends(List<Friend> selFriends) {
        // Each friend in a newly shown batch is reset to select time 1, which overwrites any
        // deselection made when it was last shown. An empty list leaves the previous rows in
        // place.
        if (selFriends != null && selFriends.size() > 0) {
            selectedFriends.clear();

            for (int a = 0; a < selFriends.size(); a++) {
                selFriends.get(a).setSelectTime(1);
                selectedFriends.add(selFriends.get(a));
            }
        }

        // The adapter is created once and only notified after that, since it reads selectedFriends
        // directly.
        if (adapter == null) {
            adapter = new FollowAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Tag 0 means the next select-all tap writes 0, which deselects; this matches the fully
        // selected batch just shown.
        selectAllView.setTag(0);
        selectAllView.setText(deselectAllText);
        followView.setEnabled(true);
        selectAllView.setOnClickListener(view -> onSelectAllClick(view));
    }

    private void onSelectAllClick(View view) {
        // The tag is the select time written to each visible friend: 0 clears it and 1 marks it.
        // Only the visible batch is touched.
        int selectAllTag = (int) view.getTag();
        for (int a = 0; a < selectedFriends.size(); a++) {
            selectedFriends.get(a).setSelectTime(selectAllTag);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // After selecting (tag 1) the view switches to deselect and follow is enabled. After
        // deselecting it switches to select and follow is disabled, even if friends from earlier
        // batches are still marked.
        if (selectAllTag == 1) {
            selectAllView.setTag(0);
            selectAllView.setText(deselectAllText);
            followView.setEnabled(true);
        } else {
            selectAllView.setTag(1);
            selectAllView.setText(selectAllText);
            followView.setEnabled(false);
        }
    }

    private List<Friend> getSelectedFriends() {
        // Scans the full friends list, not only the visible batch, so marks left from earlier
        // batches are included.
        List<Friend> selectedFriends = new ArrayList<>();
        for (Friend friend : friends) {
            if (friend.getSelectTime() > 0) {
                selectedFriends.add(friend);
            }
        }
        return selectedFriends;
    }

    class FollowViewHolder {
        ImageView logoView;
        TextView nameView;
        ImageView selectView;
    }

    class FollowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectedFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedFriends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_follow_friend_item, null);
                holder = new FollowViewHolder();
                holder.logoView = convertView.findViewById(R.id.iv_logo);
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.selectView = convertView.findViewById(R.id.iv_select);
                convertView.setTag(holder);
            } else {
                holder = (FollowViewHolder) convertView.getTag();
            }

            Friend friend = selectedFriends.get(position);
            holder.nameView.setText(friend.getRemarkOrNickName());
            ImageUtils.loadAvatar(holder.logoView ,friend.getUserId(), friend.getImage());
            holder.selectView.setVisibility(View.VISIBLE);
            if (friend.getSelectTime() > 0) {
                holder.selectView.setImageResource(R.drawable.common_icon_select_hover);
            } else {
                holder.selectView.setImageResource(R.drawable.common_icon_select_nor);
            }

            // The listener is attached again on every bind because a recycled row may now show a
            // different position.
            convertView.setOnClickListener(view -> toggleSelect(position, view));
            return convertView;
        }

        private void toggleSelect(int position, View convertView) {
            //切换状态
            if (selectedFriends.get(position).getSelectTime() > 0) {
                selectedFriends.get(position).setSelectTime(0);
            } else {
                selectedFriends.get(position).setSelectTime(1);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Follow is enabled by the count over the whole friends list, while the select-all
            // label below depends only on the visible batch.
            int selectedCount = getSelectedFriends().size();
            followView.setEnabled(selectedCount > 0);

            int visibleSelectedCount = 0;
            for (Friend friend : selectedFriends) {
                if (friend.getSelectTime() > 0) {
                    visibleSelectedCount++;
                }
            }

            //选择均显示为可反选
            if (visibleSelectedCount == selectedFriends.size()) {
                selectAllView.setTag(0);
                selectAllView.setText(deselectAllText);
            } else {
                selectAllView.setTag(1);
                selectAllView.setText(selectAllText);
            }
        }
    }

    public interface OnFollowListener {
        void onFollowClick(FollowFriendDialog dialog, List<Friend> selectedFriends);
    }
}
