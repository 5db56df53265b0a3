/*
 * Shows either a themed window dialog inflated from a layout resource or a list popup anchored to
 * a text field, both set up through chained setters that return the builder. The fields layoutRes,
 * width and height serve both paths: they give the content layout and window size for the dialog,
 * and the item layout and popup size for the popup. A single static field tracks the dialog from
 * showDialog across every builder, so showing a new dialog dismisses the one before it.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.belvelio.sasa.common.R;

import java.util.List;

public class BottomDialogBuilder {

    private static final int[] locationBuffer = new int[2];
    private static final int[] sizeBuffer = new int[2];
    private EditText anchorView;
    private final Context context;
    private int layoutRes = 0;
    private List<Object> items;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int themeRes = R.style.BottomDialogStyle;
    private int gravity = Gravity.BOTTOM;

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }
    public ItemSelectListener listener;
    /**
     * Shared by all instances; it holds the latest dialog from showDialog until that dialog's own
     * dismiss listener clears it.
     */
    public static Dialog dialog;

    public BottomDialogBuilder(Context context) {
        this.context = context;
    }

    public BottomDialogBuilder setListener(ItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog showDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, themeRes);
        // Clears the shared field only if it still points to the dismissed dialog, so a late
        // dismiss callback from an older dialog cannot null out a newer one.
        dialog.setOnDismissListener(d -> {
            if (dialog == d) {
                dialog = null;
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(this.gravity);
        window.setContentView(View.inflate(context, layoutRes, null));
        window.setLayout(width, height);
        // The local reference is returned so the caller keeps this dialog even if the shared field
        // is later cleared or replaced.
        Dialog shown = dialog;
        shown.show();
        return shown;
    }

    public BottomDialogBuilder showListPopup() {

        ListPopupWindow popup = new ListPopupWindow(this.context);
        // A layoutRes of 0 falls back to the default list item layout.
        popup.setAdapter(new ArrayAdapter<>(this.context, this.layoutRes != 0 ? this.layoutRes : R.layout.popup_list_item_layout, this.items));
        popup.setAnchorView(this.anchorView);
        popup.setWidth(this.width);
        popup.setHeight(this.height);
        popup.setModal(true);

        popup.setOnItemClickListener((parent, view, position, id) -> {
            // Reports the tapped index in the items list. The listener must be set before an item
            // is tapped, because it is called without a null check.
            BottomDialogBuilder.this.listener.onItemSelected(position);
            popup.dismiss();
        });
        popup.show();
        return this;
    }


    public BottomDialogBuilder setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BottomDialogBuilder setItems(List<Object> items) {
        this.items = items;
        return this;
    }

    public BottomDialogBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public BottomDialogBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public BottomDialogBuilder setAnchorView(EditText anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public BottomDialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BottomDialogBuilder setTheme(int themeRes) {
        this.themeRes = themeRes;
        return this;
    }


}
