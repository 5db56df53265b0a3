package com.belvelio.sasa.watch.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.post.business.view.textview.PostEditTextAtLabel;
import com.belvelio.sasa.watch.R;

/**
 * The comment bar under a video: text field (post_comment_input), emoji switch
 * (btn_switch_emoji) and send button (btn_add_comment). The send button shows while there is
 * text or an attached emoticon image; the listener hears whether there is input, each time that changes.
 * The text field marks @mentions and #labels; the at-change listener hears about them.
 */
public class CommentInputView extends LinearLayout {

    public interface OnInputStateListener {
        void onInputStateChanged(boolean hasInput);
    }

    /** @mention and #label typing in the text field. */
    public interface OnAtChangeListener {
        /** The #label being typed was ended or removed. */
        void onAtCleared();

        void onLabelTriggered(String label);

        void onAtTriggered(String searchKey);

        void onAtPartRemoved(PostMomentBean.AtPart atPart);

        void onAtDismissed();
    }

    private PostEditTextAtLabel inputEditText;
    private ImageButton sendButton;
    private TextWatcher textWatcher;
    private OnInputStateListener listener;
    private boolean addEmoticonImage;
    private Boolean lastEmpty;

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_watch_comment_input, this, true);
        inputEditText = findViewById(R.id.post_comment_input);
        sendButton = findViewById(R.id.btn_add_comment);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateState();
            }
        };
        inputEditText.addTextChangedListener(textWatcher);
        updateState();
    }

    public void setListener(OnInputStateListener listener) {
        this.listener = listener;
    }

    public void setOnAtChangeListener(final OnAtChangeListener atListener) {
        inputEditText.setOnAtChangeListener(atListener == null ? null : new PostEditTextAtLabel.OnAtChangeListener() {
            @Override
            public void onAtSearch(String name) {
                atListener.onAtTriggered(name);
            }

            @Override
            public void onAtDismissed() {
                atListener.onAtDismissed();
            }

            @Override
            public void onAtPartRemoved(PostMomentBean.AtPart atPart) {
                atListener.onAtPartRemoved(atPart);
            }

            @Override
            public void onLabelPartRemoved(PostMomentBean.LabelPart labelPart) {
            }

            @Override
            public void onEditorTextChanged() {
            }

            @Override
            public void onLabelSearch(String labelName) {
                atListener.onLabelTriggered(labelName);
            }

            @Override
            public void onLabelDismissed() {
                atListener.onAtCleared();
            }
        });
    }

    /** The text field, for inserting @mentions. */
    public PostEditTextAtLabel getmComment_input() {
        return inputEditText;
    }

    /** Replaces the #label being typed with the chosen one. */
    public void insertText(String type, String label) {
        inputEditText.insertLabelPart(type, label);
    }

    /** Whether an emoticon image is attached; it counts as content to send. */
    public void setAddEmoticonImage(boolean addEmoticonImage) {
        this.addEmoticonImage = addEmoticonImage;
        updateState();
    }

    private void updateState() {
        if (inputEditText == null) {
            return;
        }
        boolean empty = inputEditText.getText().toString().trim().isEmpty() && !addEmoticonImage;
        sendButton.setVisibility(empty ? GONE : VISIBLE);
        sendButton.setEnabled(!empty);
        Boolean last = lastEmpty;
        lastEmpty = empty; // before the listener, which may empty the field again
        if (listener != null && (last == null || last != empty)) {
            listener.onInputStateChanged(!empty);
        }
    }

    /** Drops the watcher and listener when the page goes away. */
    public void release() {
        if (inputEditText != null) {
            inputEditText.removeTextChangedListener(textWatcher);
        }
        listener = null;
        textWatcher = null;
    }
}
