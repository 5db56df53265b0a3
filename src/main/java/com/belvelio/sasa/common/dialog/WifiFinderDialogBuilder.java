/*
 * Builds a centered prompt naming a nearby Wi-Fi network and its distance, with cancel and confirm
 * actions and a checkbox. Whichever button is tapped, a checked box stores false through
 * WifiFinderSp.setAvailablePopUp. Cancel closes the dialog itself. Confirm only calls the
 * listener, which can close the dialog with dismiss().
 */
package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.user.WifiFinderSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.wififinder.WifiBean;

/**
 * dialog builder
 *
 */

public class WifiFinderDialogBuilder{

    /** 上下文context */
    private Context context;

    /** dialog */
    private Dialog dialog;
    /** 监听器 */
    public WifiFinderDialogBuilder.WifiFinderListener listener;
    /** UI引用 */
    private TextView titleTv, distanceTv, confirmTv;
    private View cancelView;
    private CheckBox dismissCheckBox;

    private WifiBean wifi;

    public interface WifiFinderListener {

        /**
         * 确定
         *
         * @param dialogBuilder
         */
        void onConfirm(WifiFinderDialogBuilder dialogBuilder);
    }

    public WifiFinderDialogBuilder(Context context){
        this.context = context;
    }

    /**
     * Must be set before create(); without it the title and distance views keep their layout text.
     */
    public WifiFinderDialogBuilder setWifi(WifiBean wifiBean){
        this.wifi = wifiBean;
        return this;
    }

    public WifiFinderDialogBuilder setListener(WifiFinderListener listener) {
        this.listener = listener;
        return this;
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * 创建dialog
     *
     * @return dialog
     */
    public Dialog create() {
        dialog = new Dialog(context, R.style.DefaultDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wifi_finder);
        Window dialogWindow = dialog.getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 80% of the display width, truncated: a 720 px display gives 576 px.
        lp.width = (int) (display.getWidth() * 0.8); // 宽度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        cancelView = dialog.findViewById(R.id.tv_cancel);
        titleTv = dialog.findViewById(R.id.tv_wifi_title);
        distanceTv = dialog.findViewById(R.id.tv_wifi_distance);
        dismissCheckBox = dialog.findViewById(R.id.cb_dismiss);
        confirmTv = dialog.findViewById(R.id.tv_confirm);

        // Outside touches never close it; the back key still cancels, since a Dialog is cancelable
        // by default.
        dialog.setCanceledOnTouchOutside(false);

        if (wifi != null) {
            titleTv.setText(wifi.getTitle());
            // Label, distance and unit are concatenated with no separators, so a distance of 50
            // reads as the label, then "50", then the unit.
            distanceTv.setText(StringUtils2.getString(R.string.wifi_finder_dialog_distance_label) + wifi.getDistance() + StringUtils2.getString(R.string.wifi_finder_txt_setting_reminder_distance_unit_m));
        }

        cancelView.setOnClickListener(v -> onCancelClick(v));
        confirmTv.setOnClickListener(v -> onConfirmClick(v));

        return dialog;
    }

    private void onCancelClick(View view){
        // The box is read at click time, so its state when the button is pressed is what gets
        // stored.
        if (dismissCheckBox.isChecked()){
            WifiFinderSp.getInstance().setAvailablePopUp(false);
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onConfirmClick(View view){
        if (dismissCheckBox.isChecked()){
            WifiFinderSp.getInstance().setAvailablePopUp(false);
        }

        // The dialog stays open unless the listener calls dismiss().
        if(listener!= null){
            listener.onConfirm(WifiFinderDialogBuilder.this);
        }
    }
}
