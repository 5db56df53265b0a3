/*
 * A four-box code entry. A MyEditText with its cursor hidden takes the real input, and a
 * TextWatcher copies that input into the VerifyCodesItemView boxes and highlights the next empty
 * one. Once the text has four or more characters, the InputCompleteListener, if set, receives the
 * whole code.
 */
package com.belvelio.fendano.delete.account.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.belvelio.fendano.delete.account.R;

import java.util.ArrayList;

/**
 * description: 验证码输入组件
 */
public class VerifyCodesView extends LinearLayout {

    private Context context;

    private VerifyCodesItemView itemView1;
    private VerifyCodesItemView itemView2;
    private VerifyCodesItemView itemView3;
    private VerifyCodesItemView itemView4;
    /**
     * Holds the four boxes in display order, so box i shows character i.
     */
    private ArrayList<VerifyCodesItemView> itemViews;
    private MyEditText codeEditText;
    /**
     * afterTextChanged reads itemViews up to this index, so it must not be larger than the number
     * of boxes in the list.
     */
    private int codeLength = 4;
    public InputCompleteListener inputCompleteListener;

    public VerifyCodesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VerifyCodesView(Context context) {
        this(context, null, 0);
    }

    public VerifyCodesView(Context context, @Nullable AttributeSet attrs) {
       this(context, attrs, 0);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.wg_verify_codes, this);

        itemView1 = (VerifyCodesItemView) findViewById(R.id.inputTv1);
        itemView2 = (VerifyCodesItemView) findViewById(R.id.inputTv2);
        itemView3 = (VerifyCodesItemView) findViewById(R.id.inputTv3);
        itemView4 = (VerifyCodesItemView) findViewById(R.id.inputTv4);
        codeEditText = (MyEditText) findViewById(R.id.codeEt);
        codeEditText.setCursorVisible(false);

        itemViews = new ArrayList<>();
        itemViews.add(itemView1);
        itemViews.add(itemView2);
        itemViews.add(itemView3);
        itemViews.add(itemView4);

        // textWatcher is already assigned here because field initializers run before the
        // constructor body calls init. Attaching it before setText("") makes that call run
        // afterTextChanged once, which highlights the first box.
        codeEditText.addTextChangedListener(textWatcher);
        codeEditText.setText("");
    }

    public MyEditText getCodeEt() {
        return codeEditText;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // All boxes are reset to unfocused first so that only one ends up highlighted. With the
        // code "12", boxes 0 and 1 show 1 and 2, box 2 gets the focus style and box 3 stays empty.
        // Only the first four characters are shown, but the listener receives the whole string and
        // is called on every change while the length is four or more.
        @Override
        public void afterTextChanged(Editable editable) {

            String code = codeEditText.getText().toString();
            int position = code.length();

            for (int i = 0; i < codeLength; i++) {
                VerifyCodesItemView itemView = itemViews.get(i);
                itemView.setFocusStyle(false);
                if (i < position) {
                    itemView.setItemText(code.substring(i, i + 1));
                } else {
                    itemView.setItemText("");
                    if (position < codeLength) {
                        itemViews.get(position).setFocusStyle(true);
                    }
                }
            }
            if (inputCompleteListener != null && code.length() >= codeLength) {
                inputCompleteListener.onInputComplete(code);
            }
        }
    };

    /**
     * The field is public as well, so assigning it directly has the same effect as this setter.
     */
    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {
        void onInputComplete(String code);
    }
}
