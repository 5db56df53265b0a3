/*
 * Bottom sheet for replying to one chat message. It opens the soft keyboard, shows "@ " plus the
 * target's nickname as the hint, lists a fixed set of users, and hands the typed text to the
 * hosting live activity. The target arrives as a serializable LiveChatBean under
 * "reviewerInformation" and is kept in replyTarget until sendReply forwards it. Both the
 * keyboard's editor action and onClick lead to sendReply. The keyboard is hidden again in onPause,
 * and the inherited context is cleared in onDestroy.
 */
package com.belvelio.sasa.live.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.activtiy.LiveAnchorActivity;
import com.belvelio.sasa.live.activtiy.LiveAudienceActivity;
import com.belvelio.sasa.live.adapter.LiveReplyAdapter;
import com.belvelio.sasa.live.bean.LiveChatBean;
import com.belvelio.sasa.live.bean.LiveNotificationUserBean;
import com.belvelio.sasa.live.views.AbsDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class LiveReplyDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    private InputMethodManager inputMethodManager;
    private EditText inputEditText;
    private RecyclerView replyList;
    /**
     * The message being replied to. It is read from the arguments and passed unchanged with every
     * send.
     */
    LiveChatBean replyTarget;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_reply;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.ActionSheetDialogStyle;
    }

    @Override
    protected void setupWindow(Window window) {
        // Slide-in animation for a full-width sheet anchored to the bottom edge.
        window.setWindowAnimations(R.style.bottomToTopAnim);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // context and contentView are inherited from AbsDialogFragment and must already be set
        // when onActivityCreated runs.
        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEditText = (EditText) contentView.findViewById(R.id.input);
        replyList = (RecyclerView) contentView.findViewById(R.id.rl_reply);

        // Any editor action sends the text. Returning true marks the action as handled, so the IME
        // does not apply its default behaviour.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                sendReply();
                return true;
            }
        });

        // The 200 ms delay lets the dialog window attach before the keyboard is toggled and focus
        // is requested.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//显示或者隐藏输入法
                inputEditText.requestFocus();
            }
        }, 200);

        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        replyTarget = (LiveChatBean)bundle.getSerializable("reviewerInformation");
        bundle.getString("hintContent");
        // For example, a target nickname of "Mia" gives the hint "@ Mia".
        inputEditText.setHint("@ " + replyTarget.getUserNiceName());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        replyList.setLayoutManager(layoutManager);
        // The adapter is filled from buildDefaultUsers, not from anything in the arguments.
        LiveReplyAdapter adapter = new LiveReplyAdapter(context, buildDefaultUsers());
        replyList.setAdapter(adapter);
    }

    /**
     * Returns four fixed entries, each with an empty first constructor argument and a fixed
     * display name.
     */
    private List<LiveNotificationUserBean> buildDefaultUsers() {
        List<LiveNotificationUserBean> defaultList = new ArrayList<>();
        defaultList.add(new LiveNotificationUserBean("", "张大仙"));
        defaultList.add(new LiveNotificationUserBean("", "詹姆斯"));
        defaultList.add(new LiveNotificationUserBean("", "哈登"));
        defaultList.add(new LiveNotificationUserBean("", "霍华德"));
        return defaultList;
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    public void onClick(View v) {
        sendReply();
    }

    private void sendReply() {
        // Trimming makes whitespace-only input count as empty, so nothing is sent and the dialog
        // stays open.
        String input = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(input))
            return;
        // Any host that is not LiveAnchorActivity is cast to LiveAudienceActivity, so the dialog
        // must be shown from one of these two. Both receive the same 1 and null arguments.
        if (context instanceof LiveAnchorActivity) {
            ((LiveAnchorActivity) context).sendChatMessage(input, 1, replyTarget, null);
        } else {
            ((LiveAudienceActivity) context).sendChatMessage(input, 1, replyTarget, null);
        }
        // The field is cleared and the dialog closed only after the text has been handed to the
        // activity.
        inputEditText.setText("");
        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // inputMethodManager stays null until onActivityCreated has run, hence the check.
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the host activity once the fragment is destroyed.
        context = null;
    }
}
