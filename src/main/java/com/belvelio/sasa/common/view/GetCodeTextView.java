/*
 * A text view that starts disabled and not clickable. Once it is linked to an EditText through
 * setAboutEditText, it turns itself on only while that field has text.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

public class GetCodeTextView extends AppCompatTextView {

    private EditText editText;

    public GetCodeTextView(Context context) {
        super(context);
        disable();
    }

    public GetCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disable();
    }

    public GetCodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disable();
    }

    public void disable() {
        setClickable(false);
        setEnabled(false);
    }


    /**
     * Every call adds another watcher, and earlier ones stay registered. The state only changes on
     * the field's next edit, even if the field already holds text; a null field enables the view
     * at once.
     */
    public void setAboutEditText(EditText editText) {
        this.editText = editText;
        if (this.editText != null) {
            this.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any character, including whitespace, counts as text.
                    boolean hasText = s.toString().length() > 0;
                    setClickable(hasText);
                    setEnabled(hasText);
                }
            });
        }else
        {
            setClickable(true);
            setEnabled(true);
        }
    }

    /**
     * This String overload simply passes the text to the superclass.
     */
    public void setText(String text){
        super.setText(text);
    }

}
