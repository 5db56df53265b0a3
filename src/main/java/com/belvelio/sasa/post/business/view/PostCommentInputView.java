/*
 * Inflates the comment input layout into this LinearLayout and keeps its send button in step with
 * the text: the button is visible, enabled and shows the hover icon only while the trimmed input
 * is non-empty, and otherwise it is gone, disabled and shows the normal icon. The check runs in a
 * TextWatcher attached during construction.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belvelio.sasa.post.R;

/**
 * @Description 帖子评论输入框
 */
public class PostCommentInputView extends LinearLayout {
    private Context context;
    private View inputRoot;
    private ImageButton sendButton;
    private EditText inputEditText;

    public PostCommentInputView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.inputRoot = LayoutInflater.from(getContext())
                .inflate(R.layout.view_post_comment_input, this, true);

        this.sendButton = inputRoot.findViewById(R.id.btn_add_comment);
        this.inputEditText = inputRoot.findViewById(R.id.post_comment_input);
        // The watcher is attached here, so the button keeps its state from the layout until the
        // text first changes.
        bindTextWatcher(inputEditText);
    }

    /**
     * This method can attach to any EditText, but the watcher always toggles this view's
     * sendButton.
     */
    public void bindTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (sendButton != null) {
                    // Whitespace-only input such as three spaces trims to empty and hides the
                    // button.
                    if (editable.toString().trim().isEmpty()) {
                        setCommentNotClickable(sendButton);
                    } else {
                        setCommentClickable(sendButton);
                    }
                }
            }
        });
    }

    private void setCommentClickable(ImageButton buttonView) {
        buttonView.setVisibility(VISIBLE);
        buttonView.setEnabled(true);
        buttonView.setImageResource(R.drawable.post_icon_send_hover);
    }

    /**
     * GONE frees the button's space in the row, unlike INVISIBLE. The method is public, so outside
     * callers can also hide the button.
     */
    public void setCommentNotClickable(ImageButton buttonView) {
        buttonView.setVisibility(GONE);
        buttonView.setEnabled(false);
        buttonView.setImageResource(R.drawable.post_icon_send_nor);
    }
}
