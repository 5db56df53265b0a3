/*
 * Inflates four digit boxes with underlines and one EditText, and redraws the boxes through
 * showCode after every change to the EditText's text. showCode fills or blanks each box, recolours
 * its underline, then tells the listener whether the code is complete. getEditText exposes the
 * field so callers can focus or clear it. The listener can be set at any time and hears only edits
 * made after it is set.
 */
package com.belvelio.sasa.main.business.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-digit code input: a hidden EditText takes the typing and each digit is shown in its own
 * box with an underline. The listener hears when all four digits are in, or no longer are.
 */
public class VerifyCodesView extends RelativeLayout {

    /**
     * Must match the four tv_ and view_ ids added in the constructor, since showCode indexes both
     * lists up to this count.
     */
    private static final int CODE_LENGTH = 4;

    private final List<TextView> codeViews = new ArrayList<>(CODE_LENGTH);
    private final List<View> bottomViews = new ArrayList<>(CODE_LENGTH);
    private EditText editText;
    private InputCompleteListener inputCompleteListener;

    public VerifyCodesView(Context context) {
        this(context, null);
    }

    public VerifyCodesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.activity_input_code_number, this);
        codeViews.add((TextView) view.findViewById(R.id.tv_0));
        codeViews.add((TextView) view.findViewById(R.id.tv_1));
        codeViews.add((TextView) view.findViewById(R.id.tv_2));
        codeViews.add((TextView) view.findViewById(R.id.tv_3));
        bottomViews.add(view.findViewById(R.id.view_0));
        bottomViews.add(view.findViewById(R.id.view_1));
        bottomViews.add(view.findViewById(R.id.view_2));
        bottomViews.add(view.findViewById(R.id.view_3));
        editText = (EditText) view.findViewById(R.id.edit_text_view);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including a programmatic setText, so clearing the field
                // empties all boxes and fires onInputIncomplete.
                showCode(s.toString());
            }
        });
    }

    private void showCode(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Characters past the fourth are never drawn; for example, code "12" fills boxes 0 and
            // 1 and blanks boxes 2 and 3.
            boolean filled = i < code.length();
            codeViews.get(i).setText(filled ? code.substring(i, i + 1) : "");
            bottomViews.get(i).setBackgroundColor(getResources().getColor(filled ? R.color.text_color_gray21 : R.color.color_E3E6EF));
        }
        if (inputCompleteListener != null) {
            // Uses >= so that a text longer than four characters, if the field takes one, still
            // counts as complete; an empty text gives onInputIncomplete.
            if (code.length() >= CODE_LENGTH) {
                inputCompleteListener.onInputComplete();
            } else {
                inputCompleteListener.onInputIncomplete();
            }
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Replaces any earlier listener; null silences both callbacks.
     */
    public void setInputCompleteListener(InputCompleteListener listener) {
        inputCompleteListener = listener;
    }

    public interface InputCompleteListener {
        void onInputComplete();

        void onInputIncomplete();
    }
}
