/*
 * Full-width action sheet pinned to the bottom of the screen, with an optional header (title,
 * message or both), a list of text items and a cancel row. The constructor inflates the views and
 * sizes the window, so setters and addItem work right after construction. Each added item notifies
 * the adapter, which reads the same list the dialog owns. Tapping an item reports it to the
 * listener and then dismisses; tapping the cancel row dismisses first and then calls onCancel.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.ArrayList;

public class ActionDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * One row. Highlighted rows draw in the red text color and the others in dark gray. tag is
     * caller data handed back on selection; addItem sets it to null, replacing the default 0.
     */
    public static class ActionItem {
        public String text = null;
        public boolean highlighted = false;
        public Object tag = 0;
    }

    public interface ActionDialogListener {
        public void onCancel(ActionDialog dialog);

        public void onItemSelected(ActionDialog dialog, ActionItem item, int index);
    }

    private TextView titleView = null;
    private TextView messageView = null;
    private TextView cancelView = null;

    private LinearLayout headerLayout = null;
    private RelativeLayout cancelLayout = null;

    private ListView listView = null;
    private ActionAdapter adapter = null;
    private ActionDialogListener listener = null;

    /**
     * Passed to the adapter as its backing list, so changes here show up once notifyDataSetChanged
     * runs.
     */
    private ArrayList<ActionItem> items = new ArrayList<ActionItem>();

    public ActionDialog(Context context) {
        super(context, R.style.SkyActionDialog);
        // The views are built here rather than in onCreate, so the setters can be used before
        // show().
        initViews();
        initWindow();
    }

    @Override
    public void onClick(View view) {
        if (view == cancelLayout) {
            dismiss();
            if (null != listener) {
                listener.onCancel(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != listener) {
            // position indexes items directly, because the list shows them in the same order and
            // adds no header rows.
            listener.onItemSelected(this, items.get(position), position);
        }
        dismiss();
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        // Keeps the custom title view in step with the window title; empty text hides it.
        setTitleText(text.toString());
    }

    @Override
    public void setTitle(int id) {
        super.setTitle(id);
        setTitleText(StringUtils2.getString(id));
    }

    public void setTitleText(String text) {
        // Empty or null text hides the view instead of leaving a blank line, and the header
        // visibility is then recomputed.
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        updateHeaderVisibility();
    }

    public void setMessageText(String text) {
        if (!TextUtils.isEmpty(text)) {
            messageView.setText(text);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        updateHeaderVisibility();
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setListener(ActionDialogListener l) {
        listener = l;
    }

    public void addItem(String text) {
        addItemWithTag(text, null);
    }

    public void addItemWithTag(String text, Object tag) {
        ActionItem item = new ActionItem();
        item.text = text;
        item.tag = tag;
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public void setItems(String[] items) {
        // Replaces the contents. Each string goes through addItem, so the new rows get a null tag,
        // no highlight, and one adapter notify per string.
        this.items.clear();
        for (String text : items) {
            addItem(text);
        }
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sky_dialog_action, null);
        this.setContentView(view);

        headerLayout = (LinearLayout) view.findViewById(R.id.sky_action_dialog_layout_header);
        // The header, title and message all start hidden and appear only once a setter gives them
        // non-empty text.
        headerLayout.setVisibility(View.GONE);

        titleView = (TextView) view.findViewById(R.id.sky_action_dialog_text_title);
        titleView.setVisibility(View.GONE);

        messageView = (TextView) view.findViewById(R.id.sky_action_dialog_text_message);
        messageView.setVisibility(View.GONE);

        adapter = new ActionAdapter(getContext(), items);
        listView = (ListView) view.findViewById(R.id.sky_action_dialog_list_content);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        cancelLayout = (RelativeLayout) view.findViewById(R.id.sky_action_dialog_layout_cancel);
        cancelLayout.setOnClickListener(this);

        cancelView = (TextView) view.findViewById(R.id.sky_action_dialog_text_cancel);
    }

    private void updateHeaderVisibility() {
        // The header shows when either the title or the message is visible and hides when both are
        // gone, so an empty header takes no space.
        if (titleView.getVisibility() == View.VISIBLE || messageView.getVisibility() == View.VISIBLE) {
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is set to the screen width in pixels so the sheet spans the display, and the
        // gravity pins it to the bottom.
        int dw = getContext().getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = dw;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
    }

    private class ActionAdapter extends ArrayAdapter<ActionItem> {
        private LayoutInflater inflater = null;

        public ActionAdapter(Context context, ArrayList<ActionItem> items) {
            super(context, 0, items);
            inflater = LayoutInflater.from(getContext());
        }

        /**
         * Reuses convertView when it is given. The color is set on every bind, so a recycled row
         * never keeps a previous row's highlight.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (null == view) {
                view = inflater.inflate(R.layout.sky_list_item_action, parent, false);
            }

            ActionItem item = getItem(position);
            TextView titleView = (TextView) view.findViewById(R.id.sky_action_item_text_title);
            titleView.setText(item.text);
            if (item.highlighted) {
                titleView.setTextColor(getColor2(R.color.text_color_red));
            } else {
                titleView.setTextColor(getColor2(R.color.text_color_gray_dark));
            }
            return view;
        }

        private int getColor2(int id) {
            return getContext().getResources().getColor(id);
        }
    }
}
