/*
 * Shows the read and delivery status of one chat message in a bottom dialog. The constructor
 * inflates the layout and wires the close button. bindMessageState then fills two rows, read and
 * delivered, from the message's timestamps. A timestamp counts as set only when it is positive. A
 * set row shows the time formatted as year-month-day hour:minute with the read icon, and an unset
 * row shows "---" with the delivered icon.
 */
package com.belvelio.sasa.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

public class MessageStateInfoDialog extends Dialog {

    public MessageStateInfoDialog(@NonNull Context context, int layoutId) {
        super(context, R.style.BottomDialogStyle);

        initWindow(layoutId);
    }

    /**
     * Setting the content view first lets bindCloseButton find close_img. The dialog is as wide as
     * the screen and as tall as its content.
     */
    private void initWindow(int layoutId) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(View.inflate(getContext(), layoutId, null));

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        bindCloseButton();
    }

    private void bindCloseButton() {
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss is called only while the dialog is actually showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }


    /**
     * The views are looked up on every call, so the same dialog can be rebound to another message.
     * message must not be null.
     */
    public void bindMessageState(MyMessage message) {
        TextView stateText = findViewById(R.id.tv_read_state);
        TextView timeText  = findViewById(R.id.tv_read_time);
        ImageView stateIcon = findViewById(R.id.read_icon);
        if (message.getReadTime() > 0) {
            stateText.setText(StringUtils2.getString(R.string.chat_message_info_state_read));
            timeText.setText(TimeUtil.formatWithPattern(String.valueOf(message.getReadTime()), "yyyy-MM-dd HH:mm"));
            stateIcon.setImageResource(R.drawable.common_readed_icon);
        } else {
            stateText.setText(StringUtils2.getString(R.string.chat_message_info_read_state_not_read));
            timeText.setText("---");
            stateIcon.setImageResource(R.drawable.common_delivered_icon);
        }

        // The same three locals are reused for the delivered row.
        stateText = findViewById(R.id.tv_delivered_state);
        timeText  = findViewById(R.id.tv_delivered_time);
        stateIcon = findViewById(R.id.delivered_icon);
        // A message that has been read counts as delivered even when it has no delivery time.
        if (message.getDeliveredTime() > 0 || message.getReadTime() > 0) {
            long deliveredTime = message.getDeliveredTime();
            if (deliveredTime <= 0) { // 本端已读 无送达时间
                // With only a read time, the delivery time shown is one unit earlier. For example,
                // readTime 5000 gives 4999, so delivery never appears later than reading.
                deliveredTime = message.getReadTime() - 1;
            }

            stateText.setText(StringUtils2.getString(R.string.chat_message_info_state_delivered));
            timeText.setText(TimeUtil.formatWithPattern(String.valueOf(deliveredTime), "yyyy-MM-dd HH:mm"));
            stateIcon.setImageResource(R.drawable.common_readed_icon);
        } else {
            stateText.setText(StringUtils2.getString(R.string.chat_message_info_state_not_delivered));
            timeText.setText("---");
            stateIcon.setImageResource(R.drawable.common_delivered_icon);
        }
    }

}
