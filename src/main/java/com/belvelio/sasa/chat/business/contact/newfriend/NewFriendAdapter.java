/*
 * Binds a mixed list of rows into a ListView. MyNotice entries become swipeable friend-notice
 * rows, a String entry becomes a plain section header, and any other entry is treated as an
 * Integer and becomes a clickable header that opens WhoSaveYouActivity. Notice rows reuse recycled
 * views through a tagged holder and restyle the confirm button according to the notice type.
 * Button and row clicks become calls on the single ActionListener set through setActionListener,
 * passing the adapter, the clicked view and the bound notice. Swipe-menu deletion goes through a
 * confirmation dialog first.
 */
package com.belvelio.sasa.chat.business.contact.newfriend;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.SwipeMenuView;

import java.util.List;

public class NewFriendAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the list passed to the constructor, so changes the caller makes to it show up after
     * notifyDataSetChanged. Entries may be MyNotice, String or Integer.
     */
    private List items;
    private ActionListener listener;

    /**
     * Caches the child views of one inflated notice row, plus the confirm button's original
     * background, text colours and label, so that a recycled row can be restored before it is
     * restyled.
     */
    private static final class ViewHolder2 {
        SwipeMenuView swipeMenuView;
        RelativeLayout itemLayout;
        CircleImageView logoImage;
        TextView nameText;
        TextView messageText;
        TextView deleteText;
        TextView confirmText;
        TextView stateTipText;
        RelativeLayout deleteLayout;
        Drawable confirmBackground;
        ColorStateList confirmTextColors;
        CharSequence confirmLabel;
    }

    /**
     * Replaces any earlier listener. While no listener is set, every click is ignored.
     */
    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public NewFriendAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // The row kind is chosen from the runtime type of the entry rather than from a view type,
        // so each kind is handled by its own branch below.
        Object item = items.get(position);
        if (item instanceof MyNotice) {
            ViewHolder2 holder2;
            // Header rows never get a tag. A recycled header view, whose tag is null, is therefore
            // not reused for a notice row, and a fresh notice layout is inflated instead.
            if (convertView == null || convertView.getTag() == null) {
                v = LayoutInflater.from(context).inflate(R.layout.activity_new_friend_list_item, null);
                holder2 = new ViewHolder2();
                holder2.swipeMenuView = v.findViewById(R.id.swipeMenuView);
                holder2.itemLayout = v.findViewById(R.id.itemLL);
                holder2.deleteLayout = v.findViewById(R.id.delLL);
                holder2.logoImage = v.findViewById(R.id.logoIv);
                holder2.nameText = v.findViewById(R.id.nameTv);
                holder2.messageText = v.findViewById(R.id.messageTv);
                holder2.deleteText = v.findViewById(R.id.tv_del);
                holder2.confirmText = v.findViewById(R.id.tv_confirm);
                holder2.stateTipText = v.findViewById(R.id.stateTipTv);
                // Captured once per inflated row, before any type-specific styling, so these
                // values are the layout's defaults.
                holder2.confirmBackground = holder2.confirmText.getBackground();
                holder2.confirmTextColors = holder2.confirmText.getTextColors();
                holder2.confirmLabel = holder2.confirmText.getText();

                v.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
                v = convertView;
            }

            MyNotice notice = (MyNotice) item;

            ImageUtils.loadAvatar(holder2.logoImage, notice.getFromId(), notice.getFromHeadImg());
            holder2.nameText.setText(notice.getFromNickName());
            holder2.messageText.setText(notice.getText());
            //根据通知类型控制状态
            holder2.deleteText.setVisibility(View.GONE);
            holder2.confirmText.setVisibility(View.GONE);
            holder2.stateTipText.setVisibility(View.GONE);
            holder2.confirmText.setBackgroundDrawable(holder2.confirmBackground);
            holder2.confirmText.setTextColor(holder2.confirmTextColors);
            holder2.confirmText.setText(holder2.confirmLabel);
            // Type 102 with apply status 0 shows both the confirm and delete buttons, and any
            // other status hides them and shows only the state tip. Type 140 shows just the
            // confirm button, restyled with the circle background, white text and the add label.
            // Other types show none of the three.
            if (notice.getType() == 102) {
                int state = notice.getApplyStatus();
                if (state == 0) {
                    holder2.deleteText.setVisibility(View.VISIBLE);
                    holder2.confirmText.setVisibility(View.VISIBLE);
                    // Listeners are set again on every bind so that the lambdas capture the notice
                    // now in this row, not one bound earlier.
                    holder2.confirmText.setOnClickListener(v1 -> dispatchConfirm(notice, v1));
                    // This row button reports onRejectClick, unlike the swipe-menu delete below,
                    // which reports onDeleteClick.
                    holder2.deleteText.setOnClickListener(v1 -> dispatchDelete(notice, v1));
                } else {
                    holder2.stateTipText.setVisibility(View.VISIBLE);
                }
            } else if (notice.getType() == 140) {
                holder2.confirmText.setVisibility(View.VISIBLE);
                holder2.confirmText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_confirm_circle));
                holder2.confirmText.setTextColor(context.getResources().getColor(R.color.text_color_white));
                holder2.confirmText.setText(StringUtils2.getString(R.string.common_ctrl_add));
                holder2.confirmText.setOnClickListener(v1 -> dispatchConfirm(notice, v1));
            }

            holder2.itemLayout.setOnClickListener(v1 -> dispatchItemClick(notice, v1));
            // The swipe menu's delete area asks for confirmation before anything is reported.
            holder2.deleteLayout.setOnClickListener(v1 -> showDeleteConfirm(holder2, notice, v1));
        } else if (item instanceof String) {
            // Header rows are inflated fresh on every call and ignore convertView.
            v = LayoutInflater.from(context).inflate(R.layout.activity_new_friend_list_item_head, null);
            TextView titleTextView = (TextView) v.findViewById(R.id.titleTv);
            titleTextView.setText(StringUtils2.getString(R.string.contacts_txt_new_friends_invite));
        } else {//“谁保存了你”入口
            v = LayoutInflater.from(context).inflate(R.layout.activity_new_friend_list_item_head, null);
            TextView titleTextView = (TextView) v.findViewById(R.id.titleTv);
            View moreTextView = v.findViewById(R.id.moreTv);
            View arrowView = v.findViewById(R.id.arrowIv);
            TextView redTextView = (TextView) v.findViewById(R.id.redTv);
            moreTextView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            // The entry is cast to Integer here. The red badge shows only for values above 2, so a
            // count of 3 shows it and a count of 2 hides it.
            redTextView.setVisibility(((Integer)item)>2? View.VISIBLE: View.GONE);
            titleTextView.setText(StringUtils2.getString(R.string.contacts_txt_new_friends_who_save_you));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the who-saved-you screen without passing a notice list.
                    WhoSaveYouActivity.start(context,null);
                }
            });
        }

        return v;
    }

    /**
     * Each of these dispatch helpers forwards a click to the listener only when one is set.
     */
    private void dispatchConfirm(MyNotice notice, View view) {
        if (listener != null) {
            listener.onConfirmClick(this, view, notice);
        }
    }

    private void dispatchDelete(MyNotice notice, View view) {
        if (listener != null) {
            listener.onRejectClick(this, view, notice);
        }
    }

    private void dispatchItemClick(MyNotice notice, View view) {
        if (listener != null) {
            listener.onItemClick(this, view, notice);
        }
    }

    /**
     * On OK, the swipe menu of the captured holder is closed before the listener hears
     * onDeleteClick. On cancel nothing happens, and the menu stays as it was.
     */
    private void showDeleteConfirm(ViewHolder2 holder2, MyNotice notice, View view) {
        DialogHelper.showConfirmWithCallback(context, StringUtils2.getString(R.string.common_ctrl_del), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                holder2.swipeMenuView.closeMenu();
                if (listener != null) {
                    listener.onDeleteClick(NewFriendAdapter.this, view, notice);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Receives row actions. Each call carries the adapter, the clicked view and the notice bound
     * to that row at bind time.
     */
    public interface ActionListener {
        void onItemClick(NewFriendAdapter adapter, View view, MyNotice notice);

        void onDeleteClick(NewFriendAdapter adapter, View view, MyNotice notice);

        void onConfirmClick(NewFriendAdapter adapter, View view, MyNotice notice);

        void onRejectClick(NewFriendAdapter adapter, View view, MyNotice notice);
    }
}
