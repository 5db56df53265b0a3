/*
 * Bottom sheet listing icon-and-text items supplied to the constructor. The layout, adapter and
 * window size are set in onCreate, so the list exists only once the dialog is first shown.
 * Selecting a row reports the item and its index to the listener, then dismisses. The selected
 * index only changes the text color.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelio.sasa.common.R;

import java.util.ArrayList;

public class DialogBottom extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * An iconRes of 0 means no icon: the row hides its image and centers the text. extra is caller
     * data, filled from createItem's tag.
     */
    public static class BottomItem {
        public int iconRes;
        public String text = null;
        public Object extra = 0;
    }

    public interface BottomItemListener {
        void onItemSelected(DialogBottom dialog, BottomItem item, int index);
    }

    private BottomAdapter adapter = null;

    private ListView listView = null;
    private BottomItemListener listener = null;

    /**
     * Replaced by the constructor's list, which the adapter then uses, so the caller and the
     * dialog share one list object.
     */
    private ArrayList<BottomItem> items = new ArrayList<>();
    /**
     * -1 means no row is marked as selected.
     */
    private int selectedIndex = -1;
    private Activity activity;

    /**
     * The activity supplies the screen height from its window manager and the row colors from its
     * resources.
     */
    public DialogBottom(Activity activity, ArrayList<BottomItem> items) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.items = items;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_bottom);
        adapter = new BottomAdapter(getContext(), items);
        listView = (ListView) findViewById(R.id.sky_action_dialog_list_content);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        applyWindowLayout();
        // Outside taps close the sheet without calling the listener, because only onItemClick
        // reaches it.
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != listener) {
            listener.onItemSelected(this, items.get(position), position);
        }
        dismiss();
    }

    /**
     * Reads the screen height from the activity's default display and uses it as the window's y
     * offset, with full width and wrapped height. The edited object comes from getAttributes and
     * is handed to onWindowAttributesChanged instead of window.setAttributes.
     */
    private void applyWindowLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int height = metrics.heightPixels;

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = height;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(layoutParams);
    }

    public void setListener(BottomItemListener l) {
        listener = l;
    }

    public static BottomItem createItem(String text, Object tag, int iconRes) {
        BottomItem item = new BottomItem();
        item.text = text;
        item.extra = tag;
        item.iconRes = iconRes;
        return item;
    }

    /**
     * Only takes effect when rows are next bound, since nothing refreshes the adapter here; set it
     * before show().
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private class BottomAdapter extends ArrayAdapter<BottomItem> {
        private LayoutInflater inflater = null;

        public BottomAdapter(Context context, ArrayList<BottomItem> items) {
            super(context, 0, items);
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (null == view) {
                view = inflater.inflate(R.layout.dialog_list_item_action, parent, false);
            }
            BottomItem item = getItem(position);
            TextView titleView = (TextView) view.findViewById(R.id.sky_action_item_text_title);
            titleView.setText(item.text);

            ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
            iv.setImageResource(item.iconRes);

            LinearLayout llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
            // With no icon the text is centered; next to an icon the row only centers vertically.
            if (item.iconRes == 0) {
                iv.setVisibility(View.GONE);
                llRoot.setGravity(Gravity.CENTER);
            } else {
                iv.setVisibility(View.VISIBLE);
                llRoot.setGravity(Gravity.CENTER_VERTICAL);
            }

            // Example: with selectedIndex 2, only row 2 gets color_main; with -1, every row gets
            // text_color_blue_purple.
            if (selectedIndex != -1 && position == selectedIndex) {
                titleView.setTextColor(activity.getResources().getColor(R.color.color_main));
            } else {
                titleView.setTextColor(activity.getResources().getColor(R.color.text_color_blue_purple));
            }
            return view;
        }
    }
}
