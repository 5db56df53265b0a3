package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belvelio.sasa.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two window helpers of the remit and pay forms:
 * a bottom dialog with a caller's layout (showDialog; the shown dialog is kept in the static
 * {@link #dialog} so the caller can fill its views), and a drop-down list under an input
 * (setPullDownPopupWindow; a pick is reported to the ItemSelectListener).
 */
public class BaseWindowDialog {
    /** The dialog last opened by showDialog. */
    public static Dialog dialog;

    private final Context context;
    private final List<Object> items = new ArrayList<>();
    private int layoutRes;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View anchorView;
    private PopupWindow popupWindow;
    private ItemSelectListener listener;

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    public BaseWindowDialog(Context context) {
        this.context = context;
    }

    /** Rows of the drop-down list, shown by their toString(). */
    public BaseWindowDialog setItems(List<?> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        return this;
    }

    public BaseWindowDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BaseWindowDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    public BaseWindowDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    public BaseWindowDialog setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public BaseWindowDialog setListener(ItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /** Opens the layout as a bottom dialog and keeps it in {@link #dialog}. */
    public Dialog showDialog() {
        Dialog shown = new Dialog(context, R.style.BottomDialogStyle);
        shown.setContentView(layoutRes);
        shown.setCanceledOnTouchOutside(true);
        Window window = shown.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        dialog = shown;
        shown.show();
        return shown;
    }

    /** Shows the items as a list under the anchor, as wide as the anchor. */
    public BaseWindowDialog setPullDownPopupWindow() {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.popup_list_item_layout, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
        int popupWidth = anchorView != null && anchorView.getWidth() > 0 ? anchorView.getWidth() : width;
        popupWindow = new PopupWindow(listView, popupWidth, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        if (anchorView != null) {
            popupWindow.showAsDropDown(anchorView);
        }
        return this;
    }
}
