/*
 * Builds two text views in code, stacked vertically: a bold single-line name and a text capped at
 * three lines with a trailing ellipsis. setReplyMessage fills both from the quote fields of the
 * message's JSON and clears them when there is no JSON.
 */
package cn.jiguang.imui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.chat.MessageTypes;

/**
 * The quoted message above a reply: the quoted sender's name and the quoted text (or, for media,
 * the name of its type).
 */
public class OldMessageView extends LinearLayout {

    private final TextView nameTv;
    private final TextView textTv;

    public OldMessageView(Context context) {
        this(context, null);
    }

    public OldMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameTv = new TextView(context);
        nameTv.setTypeface(Typeface.DEFAULT_BOLD);
        nameTv.setSingleLine(true);
        addView(nameTv);
        textTv = new TextView(context);
        textTv.setMaxLines(3);
        textTv.setEllipsize(TextUtils.TruncateAt.END);
        addView(textTv);
    }

    public void setReplyMessage(MyMessage message) {
        MyMessageJson json = message.getMsgJson();
        if (json == null) {
            nameTv.setText("");
            textTv.setText("");
            return;
        }
        nameTv.setText(json.getOldUserName());
        // A non-empty type text replaces the quoted text, so media show their type name; an empty
        // or null type text falls back to the quoted message itself.
        String typeText = MessageTypes.getMessageTypeText(json.getOldMsgType());
        textTv.setText(TextUtils.isEmpty(typeText) ? json.getOldMsg() : typeText);
    }
}
