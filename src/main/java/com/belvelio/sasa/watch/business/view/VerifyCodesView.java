/*
 * Shows a four-character verification code. A hidden-cursor EditText from the inflated layout
 * takes the typing. After every change, each character is copied into its own TextView, the
 * underline views are colored by whether their slot is filled, and the shared listener is told
 * whether the code is complete.
 */
package com.belvelio.sasa.watch.business.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.belvelio.sasa.watch.R;

import java.util.ArrayList;

public class VerifyCodesView extends RelativeLayout {

    /**
     * The loops index codeViews and bottomViews up to this length, and initViews fills exactly
     * four of each, so the two must agree.
     */
    private int codeLength = 4;
    private ArrayList<TextView> codeViews;
    private String code;
    private ArrayList<View> bottomViews;
    private EditText editText;
    /**
     * Static, so one listener is shared by every instance; the last one set is called by the text
     * watcher of every instance.
     */
    public static InputCompleteListener inputCompleteListener;

    public EditText getEditText() {
        return editText;
    }

    /**
     * Only the field is replaced. The watcher stays on the inflated EditText but reads its text
     * through this field.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public VerifyCodesView(Context context) {
        super(context);
        initViews(context, null);
    }


    public VerifyCodesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public VerifyCodesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VerifyCodesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    public void initViews(Context context, AttributeSet attrs) {
        // Inflates the layout with this view as the parent, so the lookups below search its new
        // children.
        View view = View.inflate(context, R.layout.activity_input_code_number, this);
        codeViews = new ArrayList<>(codeLength);
        codeViews.add(0, (TextView) view.findViewById(R.id.tv_0));
        codeViews.add(1, (TextView) view.findViewById(R.id.tv_1));
        codeViews.add(2, (TextView) view.findViewById(R.id.tv_2));
        codeViews.add(3, (TextView) view.findViewById(R.id.tv_3));

        bottomViews = new ArrayList<>(codeLength);
        bottomViews.add(0, view.findViewById(R.id.view_0));
        bottomViews.add(1, view.findViewById(R.id.view_1));
        bottomViews.add(2, view.findViewById(R.id.view_2));
        bottomViews.add(3, view.findViewById(R.id.view_3));

        editText = (EditText) view.findViewById(R.id.edit_text_view);
        // The cursor is hidden because the per-character TextViews show the input instead.
        editText.setCursorVisible(false);
        watchInput();
    }

    private void watchInput() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = editText.getText().toString();
                if (inputCompleteListener != null) {
                    // At least, not exactly. For example, "12345" reports complete, and only its
                    // first four characters are shown below.
                    if (code.length() >= codeLength) {
                        inputCompleteListener.onInputComplete();

                    } else {
                        inputCompleteListener.onInputIncomplete();
                    }
                }
                for (int i = 0; i < codeLength; i++) {
                    if (i < code.length()) {
                        codeViews.get(i).setText(code.substring(i, i + 1));


                        // Filled slots get text_color_gray21 underlines and empty ones get
                        // view_background_gray_color.
                        bottomViews.get(i).setBackgroundColor(getResources().getColor(R.color.text_color_gray21));

                    } else {
                        codeViews.get(i).setText("");
                        bottomViews.get(i).setBackgroundColor(getResources().getColor(R.color.view_background_gray_color));

                    }
                }

            }
        });
    }

    public interface InputCompleteListener {
        void onInputComplete();

        void onInputIncomplete();
    }

    public void setInputCompleteListener(InputCompleteListener mInputCompleteListener) {
        inputCompleteListener = mInputCompleteListener;
    }

    /**
     * Takes a color resource id. The next text change recolors the underlines with the watcher's
     * own colors.
     */
    public void setBottomViewBg(int res) {
        for (int i = 0; i < codeLength; i++) {
            bottomViews.get(i).setBackgroundColor(getResources().getColor(res));
        }
    }


}
