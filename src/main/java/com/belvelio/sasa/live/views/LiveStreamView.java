/*
 * Runs the anchor's wait screen for an externally pushed stream: it shows the service address and
 * stream key from a LiveAnchorBeginBean and lets each be copied. It also offers watch-live,
 * end-live and back actions. End and back each open a LivePublicDialogFragment confirmation.
 * Confirming end calls StreamListener.onEndLive, while confirming leave sets exitConfirmed and
 * finishes the live activities by name. As an AbsDialogFragment.LifecycleListener, the view adds
 * each dialog it opens to dialogSet on creation and removes it on destruction. The context must be
 * a LiveAnchorActivity.
 */
package com.belvelio.sasa.live.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.belvelio.sasa.common.util.ActivityRegistry;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.activtiy.LiveAnchorActivity;
import com.belvelio.sasa.live.bean.LiveAnchorBeginBean;
import com.belvelio.sasa.live.dialog.LivePublicDialogFragment;

import java.util.HashSet;

public class LiveStreamView extends BaseView  implements AbsDialogFragment.LifecycleListener{

    private TitleBar titleBar;
    private TextView copyAddressButton;
    private TextView copyKeyButton;
    private TextView addressText;
    private TextView keyText;

    private TextView step1Text;
    private TextView step2Text;
    private TextView step3Text;
    private TextView serviceAddressText;
    private TextView watchLiveText;
    private LinearLayout streamingKeyLayout;
    private TextView  streamingKeyText;


    private StreamListener streamListener;

    /**
     * Holds the dialogs currently open from this view, kept by onCreated and onDestroyed; being a
     * set, it holds a dialog reported twice only once.
     */
    private HashSet<DialogFragment> dialogSet;
    /**
     * Becomes true only when the user confirms leaving in the back dialog; nothing in this view
     * resets it.
     */
    public boolean exitConfirmed;

    public LiveStreamView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_stream;
    }

    @Override
    public void initViews() {

        copyAddressButton = (TextView) findView(R.id.tv_copy_address);
        copyKeyButton = (TextView) findView(R.id.tv_copy_key);
        addressText = (TextView) findView(R.id.tv_address);
        keyText = (TextView) findView(R.id.tv_key);
        streamingKeyText = (TextView) findView(R.id.tv_streaming_key);
        streamingKeyLayout = (LinearLayout) findView(R.id.ll_streaming_key);


        step1Text = (TextView) findView(R.id.tv_step1);
        step2Text = (TextView) findView(R.id.tv_step2);
        step3Text = (TextView) findView(R.id.tv_step3);
        serviceAddressText = (TextView) findView(R.id.tv_service_address);
        watchLiveText = (TextView) findView(R.id.tv_watch_live);



        // Mode 2, which is LiveConfig's initial value, hides the streaming key row. It also
        // replaces the three step texts, the service address label and the watch-live text with
        // their web variants; other modes keep the layout's text.
        if (LiveConfig.liveMode == 2) {
            streamingKeyText.setVisibility(View.GONE);
            streamingKeyLayout.setVisibility(View.GONE);

            step1Text.setText(StringUtils2.getString(R.string.live_common_step_one_web));
            step2Text.setText(StringUtils2.getString(R.string.live_common_step_two_web));
            step3Text.setText(StringUtils2.getString(R.string.live_common_step_three_web));
            serviceAddressText.setText(StringUtils2.getString(R.string.live_common_url_of_fendano_live_assistant));
            watchLiveText.setText(StringUtils2.getString(R.string.live_common_connect_live));
        }

        // The set is created here, so onCreated and onDestroyed calls that arrive before initViews
        // are ignored by their null checks.
        dialogSet = new HashSet<>();
        // Casts context to LiveAnchorActivity, so a view built with any other context fails here.
        StatusBarUtil.setColor((LiveAnchorActivity) context, context.getResources().getColor(R.color.transparent));
        com.jaeger.library.StatusBarUtil.setDarkMode((LiveAnchorActivity) context);
        titleBar = (TitleBar) findView(R.id.my_title_bar);
        titleBar.initStyle();
        titleBar.titleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        // Back in the title bar does not leave directly; it asks for confirmation through
        // showLeaveLiveDialog.
        titleBar.setLeftIcon(R.drawable.common_icon_return).setOnClickListener(this::onBackClick);
        titleBar.rightView.setVisibility(View.GONE);

        titleBar.setTitle(StringUtils2.getString(R.string.live_common_waiting_instructions));
        // 观看直播
        findView(R.id.tv_watch_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // streamListener is read at click time, so setListener must have been called
                // before the user taps watch live.
                streamListener.onWatchLive();
            }
        });

        // 结束直播
        findView(R.id.tv_end_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndLiveDialog();
            }
        });


        copyAddressButton.setOnClickListener(this::onCopyAddressClick);
        copyKeyButton.setOnClickListener(this::onCopyKeyClick);

    }


    private void onBackClick(View view) {
        showLeaveLiveDialog();
    }

    private void onCopyAddressClick(View view) {
        // Copies whatever the address text shows right now, which is the layout's own text until
        // showStreamInfo has filled it.
        copyText(addressText.getText().toString());
    }

    private void onCopyKeyClick(View view) {
        copyText(keyText.getText().toString());
    }

    /**
     * Fills the address and key texts that the copy buttons read; entity must not be null.
     */
    public void showStreamInfo(LiveAnchorBeginBean entity) {
        addressText.setText(entity.getServiceAddress());
        keyText.setText(entity.getStreamKey());
    }

    public void setListener(StreamListener streamListener) {
        this.streamListener = streamListener;
    }

    @Override
    public void onCreated(AbsDialogFragment dialog) {
        // A null dialog, or a call made before initViews built the set, passes without effect.
        if (dialogSet != null&&dialog!=null) {
            dialogSet.add(dialog);
        }
    }

    @Override
    public void onDestroyed(AbsDialogFragment dialog) {
        if (dialogSet != null&&dialog!=null) {
            dialogSet.remove(dialog);
        }
    }



    private void showEndLiveDialog() {
        LivePublicDialogFragment dialogFragment = new LivePublicDialogFragment();
        // Registers this view for the dialog's create and destroy events so the dialog is tracked
        // in dialogSet. The OK and cancel callbacks are attached separately after show().
        dialogFragment.setLifecycleListener(LiveStreamView.this);
        Bundle b = new Bundle();
        b.putString("mTitle", StringUtils2.getString(R.string.live_dialog_fragment_end_live));
        b.putString("mContent", StringUtils2.getString(R.string.live_dialog_fragment_end_live_content));
        b.putString("mOk0", StringUtils2.getString(R.string.live_dialog_fragment_leave_live_sure));
        b.putString("mCancel", StringUtils2.getString(R.string.common_ctrl_cancel));
        dialogFragment.setArguments(b);
        dialogFragment.show(((LiveAnchorActivity) context).getSupportFragmentManager(), "LiveSetStreamSetupViewHolder");
        dialogFragment.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                // Ending the live is left to the listener; with none set, confirming does nothing.
                if (streamListener != null)
                    streamListener.onEndLive();

            }

            @Override
            public void onCancel() {

            }
        });
    }


    private void showLeaveLiveDialog() {
        LivePublicDialogFragment dialogFragment = new LivePublicDialogFragment();
        dialogFragment.setLifecycleListener(LiveStreamView.this);
        Bundle b = new Bundle();
        b.putString("mTitle", StringUtils2.getString(R.string.live_dialog_fragment_leave_live));
        b.putString("mContent", StringUtils2.getString(R.string.live_dialog_fragment_leave_live_content));
        b.putString("mOk0", StringUtils2.getString(R.string.live_dialog_fragment_leave_live_sure));
        b.putString("mCancel", StringUtils2.getString(R.string.common_ctrl_cancel));
        dialogFragment.setArguments(b);
        dialogFragment.show(((LiveAnchorActivity) context).getSupportFragmentManager(), "LiveSetStreamSetupViewHolder");
        dialogFragment.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                // Set before the activities are finished, so it is already true while they close.
                exitConfirmed = true;
                // Finishes whatever ActivityRegistry holds under each of these two names.
                ActivityRegistry.finishActivities("LiveAnchorActivity");
                ActivityRegistry.finishActivities("PostLiveReadyFragment");
            }

            @Override
            public void onCancel() {

            }
        });
    }



    /**
     * Used by both copy buttons: it puts the string on the clipboard, then shows the copy-success
     * toast.
     */
    public void copyText(String copyStr) {
        StringUtils2.copyToClipboard(copyStr);
        ToastUtil.showCustomToastRes(R.string.common_tip_copy_success);
    }


    public interface StreamListener {
        void onWatchLive();

        void onEndLive();
    }
}
