/*
 * A compound view that inflates a layout holding a text field and a checkbox, where the checkbox
 * switches the field between showing its characters and masking them. initView reads the styled
 * attributes, applies them to the field, and installs a watcher that strips every space the user
 * types. When onlyNumber is set it overrides the checkbox default, forcing numeric input and
 * masking. After construction, callers can read the text, change the hint or length cap, and add
 * their own watchers.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvelio.sasa.common.R;

/**
 * 密码输入框控件
 */
public class PasswordEditView extends LinearLayout {

    public EditText passwordEdit;
    public CheckBox showPwdCheckBox;

    public PasswordEditView(Context context) {
        super(context);
        initView(context,null);
    }

    public PasswordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public PasswordEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context,AttributeSet attrs) {
        inflate(getContext(), R.layout.view_password_edit, this);
        passwordEdit = findViewById(R.id.view_password);
        showPwdCheckBox = findViewById(R.id.cb_pwd_edit);
        // The listener is registered before setChecked runs further down, so a state change made
        // there also reaches the listener and applies the matching transformation.
        showPwdCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditView);
        // Characters are shown by default unless the attribute is set to false.
        boolean defaultShowText = ta.getBoolean(R.styleable.PasswordEditView_defaultIsShowText, true);
        String hint = ta.getString(R.styleable.PasswordEditView_passwordHint);
        // A value of 0 means no cap, because setMaxLength returns early on 0.
        int maxLength = ta.getInt(R.styleable.PasswordEditView_maxLength, 0);
        // The value is a plain integer, and setTextSize(float) reads it in sp, so the default is
        // 14sp.
        int textSize = ta.getInt(R.styleable.PasswordEditView_editTextSize, 14);
        int paddingLeft = ta.getInt(R.styleable.PasswordEditView_PasswordEditView_paddingLeft, 0);
        int paddingBottom = ta.getInt(R.styleable.PasswordEditView_PasswordEditView_paddingBottom, 0);
        boolean hasBg = ta.getBoolean(R.styleable.PasswordEditView_editTextBg, false);
        boolean onlyNumber = ta.getBoolean(R.styleable.PasswordEditView_onlyNumber, false);
        ta.recycle();

        setMaxLength(maxLength);
        showPwdCheckBox.setChecked(defaultShowText);
        passwordEdit.setHint(hint);
        passwordEdit.setTextSize(textSize);
        // Padding is applied only when either value is non-zero, and top and right then become 0;
        // otherwise the layout's own padding stays.
        if ((paddingLeft != 0) || (paddingBottom != 0)) {
            passwordEdit.setPadding(paddingLeft, 0, 0, paddingBottom);
        }
        // The field's background is removed unless editTextBg is true.
        if (!hasBg) {
            passwordEdit.setBackground(null);
        }
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText below fires this watcher again, but the new text has no spaces, so
                // the second pass changes nothing. For example, "ab c" becomes "abc" with the
                // cursor at 3.
                if (s.toString().contains(" ")) {
                    String commentPice = s.toString().replaceAll(" ", "");
                    passwordEdit.setText(commentPice);
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
            }
        });
        // This runs after the default was applied, so onlyNumber wins: the checkbox ends unchecked
        // and the field stays masked.
        if (onlyNumber) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdCheckBox.setChecked(false);
        }
    }

    public void setMaxLength(int maxLength) {
        // Passing 0 leaves any existing filters untouched; any other value replaces every filter
        // on the field with a single length filter.
        if (maxLength == 0) {
            return;
        }
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        passwordEdit.setFilters(filters);
    }

    public void setHint(String hint) {
        passwordEdit.setHint(hint);
    }

    public String getText() {
        return passwordEdit.getText().toString();
    }

    /**
     * When checked, HideReturnsTransformationMethod shows the characters; when unchecked, they are
     * masked. Either way the cursor is moved back to the end of the text.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isShowText) {
            if (isShowText) {//选中
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {//不选中
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        }
    };

    /**
     * Caller watchers run alongside the space-stripping watcher, so they can see the text once
     * with a space and again without it.
     */
    public void addTextWatcher(TextWatcher watcher) {
        passwordEdit.addTextChangedListener(watcher);
    }
}
