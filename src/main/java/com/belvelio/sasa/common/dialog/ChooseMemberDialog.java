/*
 * Shows a centered dialog, 80% of the screen wide, that lists the given contacts with name, phone
 * and check mark, plus two actions whose clicks go to the listener. The selection is held in each
 * contact's own select flag: row taps change the flags, the adapter redraws from them, and
 * getSelectedContacts collects the flagged contacts for the cover action. After each tap, the
 * cover action is enabled and the new action disabled when anything is selected, and the reverse
 * when nothing is. setContacts must be called before buildDialog, because the title and tips are
 * filled with the count at that point; the caller shows the returned Dialog.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.MobileContact;
import com.belvelio.sasa.common.view.DynamicHeightListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseMemberDialog {

    private Context context;
    private Dialog dialog;
    /**
     * When true, a tap leaves at most one contact selected; when false, each tap toggles only the
     * tapped contact.
     */
    boolean multiSelect = true;

    /**
     * Each contact's select flag is the selection state. It is changed in place, so the list
     * passed to setContacts carries the changes.
     */
    private List<MobileContact> contacts = new ArrayList<>();

    private boolean canceledOnTouchOutside = true;
    private TextView tipsView;
    private TextView titleView;
    private TextView newView;
    private TextView coverView;

    public MemberListener listener;

    public interface MemberListener {
        void onNewMember(ChooseMemberDialog dialog);

        void onCoverMembers(ChooseMemberDialog dialog, List<MobileContact> contacts);
    }

    public ChooseMemberDialog(Context context) {
        this.context = context;
    }


    public ChooseMemberDialog setContacts(List<MobileContact> contacts) {
        this.contacts = contacts;
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public ChooseMemberDialog setListener(MemberListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog buildDialog() {
        dialog = new Dialog(context, R.style.DefaultDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_member);

        Window window = dialog.getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a display 1080 pixels wide gives a dialog 864 pixels wide.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        titleView = dialog.findViewById(R.id.tv_title);

        tipsView = dialog.findViewById(R.id.tv_tips);
        newView = dialog.findViewById(R.id.tv_new);
        coverView = dialog.findViewById(R.id.tv_cover);

        // The count is passed as a string (3 contacts give "3") to fill the placeholder in both
        // texts.
        titleView.setText(context.getResources().getString(R.string.dialog_txt_phone_exist_title, contacts.size() + ""));
        tipsView.setText(context.getResources().getString(R.string.dialog_txt_phone_exist_tips, contacts.size() + ""));

        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        ((DynamicHeightListView) dialog.findViewById(R.id.lv_members)).setAdapter(new MemberAdapter());

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while no listener is set. The cover action receives a new
                // list of the selected contacts.
                if (listener != null) {
                    if (v == newView) {
                        listener.onNewMember(ChooseMemberDialog.this);
                    } else if (v == coverView) {
                        listener.onCoverMembers(ChooseMemberDialog.this, getSelectedContacts());
                    }
                }
            }
        };

        newView.setOnClickListener(clickListener);
        coverView.setOnClickListener(clickListener);

        return dialog;
    }

    /**
     * Builds a new list on each call, in the order of contacts; it is empty when nothing is
     * selected.
     */
    private List<MobileContact> getSelectedContacts() {
        List<MobileContact> list = new ArrayList<>();
        for (MobileContact contact : contacts) {
            if (contact.isSelect()) {
                list.add(contact);
            }
        }
        return list;
    }


    /**
     * Stored in the row's tag so recycled rows skip view lookups.
     */
    class MemberViewHolder {
        TextView name;
        TextView phone;
        CheckBox checkBox;
    }


    class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_member_item, null);
                holder = new MemberViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }
            holder.name.setText(contacts.get(position).getMobileContactName());
            holder.phone.setText(contacts.get(position).getMobileContactPhone());
            holder.checkBox.setChecked(contacts.get(position).isSelect());
            // The checkbox only shows state: taps on the whole row change the selection, not taps
            // on the checkbox.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setClickable(false);

            final CheckBox checkBox = holder.checkBox;
            final TextView nameView = holder.name;
            final TextView phoneView = holder.phone;

            // Row colors are set here only in multiSelect mode; in the other mode the tap handler
            // sets them.
            if (multiSelect) {
                checkBox.setChecked(contacts.get(position).isSelect());
                if (checkBox.isChecked()) {
                    nameView.setTextColor(context.getResources().getColor(R.color.color_main));
                    phoneView.setTextColor(context.getResources().getColor(R.color.color_main));
                } else {
                    nameView.setTextColor(context.getResources().getColor(R.color.text_color_gray_dark));
                    phoneView.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every flag first, then sets the tapped one to the opposite of its
                    // checkbox. Tapping the selected row therefore clears the selection, and
                    // tapping another row moves it there; notifyDataSetChanged then redraws every
                    // row from the flags.
                    if (multiSelect) {
                        for (MobileContact contact : contacts) {
                            contact.setSelect(false);
                        }
                        boolean change = !checkBox.isChecked();
                        contacts.get(position).setSelect(change);
                        notifyDataSetChanged();
                        // Exactly one of the two actions is enabled after each tap: cover when at
                        // least one contact is selected, new when none is.
                        if (getSelectedContacts().size() > 0) {
                            coverView.setEnabled(true);
                            newView.setEnabled(false);
                        } else {
                            coverView.setEnabled(false);
                            newView.setEnabled(true);
                        }
                    } else {
                        // Toggles only this contact and updates this row's checkbox and colors
                        // directly, without redrawing the list.
                        boolean change = !checkBox.isChecked();
                        contacts.get(position).setSelect(change);
                        checkBox.setChecked(change);
                        if (checkBox.isChecked()) {
                            nameView.setTextColor(context.getResources().getColor(R.color.color_main));
                            phoneView.setTextColor(context.getResources().getColor(R.color.color_main));
                        } else {
                            nameView.setTextColor(context.getResources().getColor(R.color.text_color_gray_dark));
                            phoneView.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                        }
                        if (getSelectedContacts().size() > 0) {
                            coverView.setEnabled(true);
                            newView.setEnabled(false);
                        } else {
                            coverView.setEnabled(false);
                            newView.setEnabled(true);
                        }
                    }
                }
            });

            return convertView;
        }
    }


}
