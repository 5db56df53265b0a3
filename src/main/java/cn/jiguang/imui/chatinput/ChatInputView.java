/*
 * Builds the chat input bar in code as a vertical stack: a hidden reply bar, a row with the voice
 * toggle, the text field or hold-to-talk label and the menu or send button, and a hidden scrolling
 * four-column menu panel filled by a MenuManager. Whatever the user sends leaves through the one
 * OnInputListener: text from the send button, voice from the RecordView callback installed by
 * setRecordView, built-in menu keys from the MenuManager callback, and a typed '@' when the chat's
 * target type is 2. The keyboard, the menu panel and voice mode exclude each other: focusing the
 * field closes the panel, opening the panel closes the keyboard, and voice mode closes both.
 * Hold-to-talk does nothing until setRecordView has run, and after release every callback finds no
 * listener and does nothing.
 */
package cn.jiguang.imui.chatinput;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.chatinput.emoji.EmoticonsKeyboardUtils;
import cn.jiguang.imui.chatinput.menu.MenuManager;
import cn.jiguang.imui.chatinput.record.RecordView;

import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.chat.MessageTypes;
import com.belvelio.sasa.common.db.model.IChat;

/**
 * The chat's input bar: text field with send button, a voice mode (hold to talk, recorded by the
 * RecordView), a "+" button that opens the menu panel built by the MenuManager, and the bar that
 * shows the message being replied to.
 */
public class ChatInputView extends LinearLayout {

    /** What the user asks the input bar to send. */
    public interface OnInputListener {
        /** Returns true when the text was sent, which clears the field. */
        boolean onSendTextMessage(CharSequence input);

        void onSendVoice(String voiceFilePath, int seconds);

        /** A built-in menu item, such as "gallery". */
        void onBuiltInMenuClick(String key);

        /** "@" typed in a group chat: the caller picks the member to mention. */
        void onAtTyped();
    }

    /**
     * Hidden until setReplyMessage gets a message; its close button passes null back to
     * setReplyMessage, which hides the bar and clears replyMessage.
     */
    private final LinearLayout replyBar;
    private final TextView replyTv;
    private final EditText inputEt;
    private final TextView holdToTalkTv;
    private final ImageButton voiceBtn;
    /**
     * Visible only while the field is empty; afterTextChanged swaps it with sendBtn as soon as any
     * character is typed.
     */
    private final ImageButton menuBtn;
    private final ImageButton sendBtn;
    private final GridLayout menuContainer;
    /** The menu panel: the grid of menu items, scrolling when they don't fit its height. */
    private final ScrollView menuPanel;
    private final MenuManager menuManager;

    /**
     * Null until setRecordView; the touch listener reads this field on every touch instead of
     * capturing it, so a newly set view takes effect at once.
     */
    private RecordView recordView;
    private OnInputListener listener;
    /**
     * Read only by the '@' check in onTextChanged; while it is null no mention is offered.
     */
    private IChat chat;
    private MyMessage replyMessage;
    private boolean voiceMode;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Six density-independent pixels converted to pixels and truncated: density 2.0 gives 12,
        // density 2.75 gives 16 (16.5 cut down).
        int pad = (int) (6 * getResources().getDisplayMetrics().density);

        replyBar = new LinearLayout(context);
        replyBar.setOrientation(HORIZONTAL);
        replyBar.setGravity(Gravity.CENTER_VERTICAL);
        replyBar.setPadding(pad, pad, pad, 0);
        replyTv = new TextView(context);
        replyTv.setMaxLines(2);
        replyTv.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the quote all the width the close button leaves, and the
        // two-line ellipsis keeps a long quote from growing the bar.
        replyBar.addView(replyTv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageButton replyClose = new ImageButton(context);
        replyClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        replyClose.setBackground(null);
        replyClose.setOnClickListener(v -> setReplyMessage(null));
        replyBar.addView(replyClose);
        replyBar.setVisibility(GONE);
        addView(replyBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);

        voiceBtn = new ImageButton(context);
        voiceBtn.setId(R.id.aurora_menuitem_ib_voice_new);
        voiceBtn.setImageResource(android.R.drawable.ic_btn_speak_now);
        voiceBtn.setBackground(null);
        row.addView(voiceBtn);

        inputEt = new EditText(context);
        inputEt.setHint(R.string.chat_input_hint);
        inputEt.setMaxLines(4);
        row.addView(inputEt, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        holdToTalkTv = new TextView(context);
        holdToTalkTv.setText(R.string.chat_input_hold_to_talk);
        holdToTalkTv.setGravity(Gravity.CENTER);
        holdToTalkTv.setPadding(pad, pad * 2, pad, pad * 2);
        holdToTalkTv.setVisibility(GONE);
        row.addView(holdToTalkTv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        menuBtn = new ImageButton(context);
        menuBtn.setId(R.id.aurora_menuitem_ib_menu);
        menuBtn.setImageResource(android.R.drawable.ic_input_add);
        menuBtn.setBackground(null);
        row.addView(menuBtn);

        sendBtn = new ImageButton(context);
        sendBtn.setId(R.id.aurora_menuitem_ib_send);
        sendBtn.setImageResource(android.R.drawable.ic_menu_send);
        sendBtn.setBackground(null);
        sendBtn.setVisibility(GONE);
        row.addView(sendBtn);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        menuContainer = new GridLayout(context);
        // Four columns; MenuManager gives each item a weighted column spec, so the items share the
        // width evenly.
        menuContainer.setColumnCount(4);
        menuContainer.setPadding(pad, pad, pad, pad);
        menuPanel = new ScrollView(context);
        menuPanel.addView(menuContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuPanel.setVisibility(GONE);
        addView(menuPanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Built-in items are inflated from menu_item_gallery, and their keys go to whatever
        // listener is set at click time, so a listener set later, or cleared by release, is
        // honoured.
        menuManager = new MenuManager(menuContainer, R.layout.menu_item_gallery, key -> {
            if (listener != null) {
                listener.onBuiltInMenuClick(key);
            }
        });

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means exactly one character was inserted at start, so typing '@'
                // qualifies but pasting '@abc' (count 4) or deleting does not; the chat must also
                // be set with target type 2.
                if (count == 1 && s.charAt(start) == '@' && chat != null && chat.getTargetType() == 2
                        && listener != null) {
                    listener.onAtTyped();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A field holding only spaces still shows the send button; the click handler then
                // ignores that text.
                sendBtn.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                menuBtn.setVisibility(s.length() > 0 ? GONE : VISIBLE);
            }
        });
        // Gaining focus hides the menu panel, the counterpart of the menu button closing the
        // keyboard, so the two never show together.
        inputEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dismissMenuLayout();
            }
        });
        sendBtn.setOnClickListener(v -> {
            CharSequence text = inputEt.getText();
            // Empty or whitespace-only text, or no listener, sends nothing and leaves the field as
            // it is.
            if (TextUtils.isEmpty(text) || TextUtils.getTrimmedLength(text) == 0 || listener == null) {
                return;
            }
            // The field is cleared only when the listener reports that the send worked; on false
            // the text stays for another try.
            if (listener.onSendTextMessage(text)) {
                inputEt.setText("");
            }
        });
        menuBtn.setOnClickListener(v -> {
            if (menuPanel.getVisibility() == VISIBLE) {
                dismissMenuLayout();
            } else {
                EmoticonsKeyboardUtils.closeSoftKeyboard(inputEt);
                menuPanel.setVisibility(VISIBLE);
            }
        });
        voiceBtn.setOnClickListener(v -> setVoiceMode(!voiceMode));
    }

    /**
     * Entering voice mode also closes the menu panel and the keyboard; leaving it shows the field
     * again but neither focuses it nor opens the keyboard, and typed text survives because the
     * field is only hidden.
     */
    private void setVoiceMode(boolean voice) {
        voiceMode = voice;
        inputEt.setVisibility(voice ? GONE : VISIBLE);
        holdToTalkTv.setVisibility(voice ? VISIBLE : GONE);
        voiceBtn.setImageResource(voice ? android.R.drawable.ic_menu_edit : android.R.drawable.ic_btn_speak_now);
        if (voice) {
            dismissMenuLayout();
            EmoticonsKeyboardUtils.closeSoftKeyboard(inputEt);
        }
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }

    /** The view that records while "hold to talk" is pressed. */
    public void setRecordView(RecordView view) {
        this.recordView = view;
        // Each call replaces the touch listener, which checks recordView on every event and
        // returns false, leaving the touch unconsumed, while it is null.
        holdToTalkTv.setOnTouchListener((v, event) -> {
            if (recordView == null) {
                return false;
            }
            // Only the press makes the RecordView visible; nothing in this class hides it again.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                recordView.setVisibility(VISIBLE);
            }
            // Every touch event goes to onPressToSpeakTouch with a fresh callback, and its return
            // value decides whether the touch is consumed.
            return recordView.onPressToSpeakTouch(v, event, new RecordView.VoiceRecorderCallback() {
                @Override
                public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                    if (listener != null) {
                        listener.onSendVoice(voiceFilePath, voiceTimeLength);
                    }
                }

                @Override
                public void onTouchTips(String toptip) {
                    // An empty tip restores the default hold-to-talk label.
                    holdToTalkTv.setText(TextUtils.isEmpty(toptip)
                            ? getResources().getString(R.string.chat_input_hold_to_talk) : toptip);
                }
            });
        });
    }

    /** Height of the menu panel, in pixels (the keyboard's height, so the layout doesn't jump). */
    public void setMenuContainerHeight(int height) {
        // The params exist because the constructor added menuPanel with explicit layout params, so
        // this works before the first layout pass.
        ViewGroup.LayoutParams lp = menuPanel.getLayoutParams();
        lp.height = height;
        menuPanel.setLayoutParams(lp);
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    /** The chat this bar sends to (group chats offer @ mentions). */
    public void setUserInfo(IChat chat) {
        this.chat = chat;
    }

    public EditText getInputView() {
        return inputEt;
    }

    public void dismissMenuLayout() {
        menuPanel.setVisibility(GONE);
    }

    public boolean isMenuShowing() {
        return menuPanel.getVisibility() == VISIBLE;
    }

    public MyMessage getReplyMessage() {
        return replyMessage;
    }

    /** Shows the message being replied to above the field; null removes it. */
    public void setReplyMessage(MyMessage message) {
        this.replyMessage = message;
        if (message == null) {
            replyBar.setVisibility(GONE);
            return;
        }
        // Type 1 shows the message's own text and any other type shows the label MessageTypes
        // gives for it; with sender name N and text 'hi' the bar reads 'N: hi'.
        String text = message.getType() == 1 ? message.getText() : MessageTypes.getMessageTypeText(message.getType());
        replyTv.setText(TextUtils.isEmpty(message.getFromUserName()) ? text : message.getFromUserName() + ": " + text);
        replyBar.setVisibility(VISIBLE);
        // If focus actually moves to the field here, its focus listener also closes the menu
        // panel.
        inputEt.requestFocus();
    }

    /** Drops the listeners; the bar is not used afterwards. */
    public void release() {
        // The text watcher and the menu items stay attached, but each of their callbacks checks
        // listener and so does nothing from now on.
        listener = null;
        recordView = null;
        holdToTalkTv.setOnTouchListener(null);
    }
}
