/*
 * Shows one line of status for a download being saved: a text, an error icon and a delete button.
 * Callers switch between the states with showProgress, showError and showMessage, and each call
 * sets the icon's visibility and replaces the text. Taps on the delete button and on the text go
 * to the ItemListener given to setOnLiveDownloadItemListener. That method is also where the click
 * handlers are attached, so taps do nothing until it has been called.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.StringUtils2;
import com.shuyu.gsyvideoplayer.video.base.CustomClickListener;

public class LiveDownloadItemView extends LinearLayout {

    private ImageView errorIv;
    private TextView downloadTv;
    private ImageButton deleteBtn;
    private ItemListener listener;
    private Context context;

    public LiveDownloadItemView(Context context) {
        this(context, null);
    }

    public LiveDownloadItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveDownloadItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Passing this with attachToRoot true makes the returned view this layout itself, so
        // bindViews searches the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_live_download_save_item, this, true);
        bindViews(view);
    }

    private void bindViews(View v) {
        errorIv = v.findViewById(R.id.iv_error);
        downloadTv = v.findViewById(R.id.tv_download);
        deleteBtn = v.findViewById(R.id.btn_del);
    }

    /**
     * Each call replaces both click handlers, so the last listener given wins.
     */
    public void setOnLiveDownloadItemListener(ItemListener listener) {
        this.listener = listener;
        deleteBtn.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // This is the captured method parameter, not the field, so passing a null listener
                // makes the taps do nothing.
                if (listener != null) {
                    listener.onDelete();
                }
            }

            // Taps that CustomClickListener counts as fast repeats are ignored.
            @Override
            protected void onFastClick(View v) {

            }
        });
        // Tapping the status text is the retry action, and this works in every display state, not
        // only after showError.
        downloadTv.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }

            @Override
            protected void onFastClick(View v) {

            }
        });
    }

    //展示进度
    public void showProgress(int progress) {
        errorIv.setVisibility(GONE);
        // There is no range check on progress. For example, 45 gives "45% " followed by the saving
        // string resource.
        downloadTv.setText(progress + "% " + StringUtils2.b(R.string.live_txt_download_saving));
    }

    //展示错误信息
    public void showError() {
        errorIv.setVisibility(VISIBLE);
        // Shows the error icon along with the download-error string.
        downloadTv.setText(StringUtils2.b(R.string.live_tips_download_error));
    }

    //展示提示信息
    public void showMessage(String msg) {
        errorIv.setVisibility(GONE);
        downloadTv.setText(msg);
    }


    public interface ItemListener {
        void onDelete();

        void onRetry();
    }
}
