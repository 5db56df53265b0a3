/*
 * An on-screen numeric keypad that collects pressed digits into a list of one-character strings,
 * capped at maxLength, and reports through OnPasswordInputListener. Every key shares
 * keyClickListener, which dispatches by view id to appendDigit or deleteLast. The deleteOnAction
 * flag picks the mode. When true, the action key works as backspace and completion is reported as
 * soon as the list fills. When false, the delete icon is shown and the action key becomes a done
 * button, enabled only while the list is full, which reports completion when pressed. Both
 * callbacks receive the view's own list instance.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义软键盘
 */
public class PasswordSoftInputView extends LinearLayout {

    /**
     * The digits in entry order; listeners get this same object, so later presses change what they
     * hold.
     */
    private List<String> pwdList = new ArrayList<>();

    private int maxLength = 4;

    private boolean deleteOnAction = true;

    private ImageView deleteIcon;
    private ImageButton actionButton;
    private TextView[] digitViews;

    /**
     * May be null; every callback site checks before calling.
     */
    private OnPasswordInputListener inputListener;

    public interface OnPasswordInputListener {
        void onPasswordChanged(List<String> pwdList);
        void onPasswordComplete(List<String> pwdList);
    }

    public PasswordSoftInputView(Context context) {
        super(context);
        initViews(context);
    }

    public PasswordSoftInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PasswordSoftInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setOnPasswordChangeListener(OnPasswordInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setShow(boolean show) {
        this.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Changes only the cap, without trimming digits already entered; if the list already holds
     * more, appendDigit rejects every further digit.
     */
    public PasswordSoftInputView setPasswordLength(int length) {
        this.maxLength = length;
        return this;
    }

    /**
     * Only a false argument changes the views. The done button starts disabled and is enabled by
     * appendDigit once the list is full.
     */
    public PasswordSoftInputView setActionMode(boolean deleOnAction) {
        this.deleteOnAction = deleOnAction;
        if (!deleteOnAction) {
            deleteIcon.setVisibility(VISIBLE);
            actionButton.setImageResource(R.drawable.common_icon_done);
            actionButton.setBackground(getResources().getDrawable(R.drawable.bg_password_done));
            actionButton.setEnabled(false);
            actionButton.setClickable(false);
        }
        return this;
    }

    /**
     * Empties the list without notifying the listener and without touching the action button's
     * state.
     */
    public void clearPassword() {
        pwdList.clear();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_custom_soft_input, this, true);
        // Indexed by digit value, so index i holds the key for digit i.
        digitViews = new TextView[10];
        digitViews[0] = findViewById(R.id.pay_keyboard_zero);
        digitViews[1] = findViewById(R.id.pay_keyboard_one);
        digitViews[2] = findViewById(R.id.pay_keyboard_two);
        digitViews[3] = findViewById(R.id.pay_keyboard_three);
        digitViews[4] = findViewById(R.id.pay_keyboard_four);
        digitViews[5] = findViewById(R.id.pay_keyboard_five);
        digitViews[6] = findViewById(R.id.pay_keyboard_sex);
        digitViews[7] = findViewById(R.id.pay_keyboard_seven);
        digitViews[8] = findViewById(R.id.pay_keyboard_eight);
        digitViews[9] = findViewById(R.id.pay_keyboard_nine);

        for (int i = 0; i < 10; i++) {
            digitViews[i].setOnClickListener(keyClickListener);
        }

        deleteIcon = findViewById(R.id.pay_keyboard_del);
        actionButton = findViewById(R.id.pay_keyboard_action);
        deleteIcon.setOnClickListener(keyClickListener);
        actionButton.setOnClickListener(keyClickListener);
    }

    private void deleteLast() {
        // In done mode, any delete leaves the list short of full, so the done button is disabled
        // again.
        if (!deleteOnAction) {
            actionButton.setEnabled(false);
            actionButton.setClickable(false);
        }
        if (pwdList.size() > 0) {
            pwdList.remove(pwdList.size() - 1);
        }
        // The listener is notified even when the list was already empty and nothing was removed.
        if (inputListener != null) {
            inputListener.onPasswordChanged(pwdList);
        }
    }

    private void appendDigit(String digitValue) {
        if (pwdList.size() < maxLength) {
            // Disabled before adding; the completion check below re-enables it if this digit fills
            // the list.
            if (!deleteOnAction) {
                actionButton.setEnabled(false);
                actionButton.setClickable(false);
            }
            pwdList.add(digitValue);
            if (inputListener != null) {
                inputListener.onPasswordChanged(pwdList);
            }
        } else {
            return;
        }
        // Runs only when the press added a digit; a press on a full list reports nothing.
        if (pwdList.size() == maxLength) { //At the maximum number of digits, report completion or enable the action button.
            if (deleteOnAction) {
                if (inputListener != null) {
                    inputListener.onPasswordComplete(pwdList);
                }
            } else {
                actionButton.setEnabled(true);
                actionButton.setClickable(true);
            }
        }
    }

    /**
     * Concatenates the entries, e.g. ["1","2","3"] gives "123"; an empty list gives "".
     */
    public String joinPassword(List<String> pwdList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : pwdList) {
            stringBuilder.append(s);
        }
        return stringBuilder.toString();
    }

    private OnClickListener keyClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.pay_keyboard_one) {
                appendDigit("1");
            } else if (id == R.id.pay_keyboard_two) {
                appendDigit("2");
            } else if (id == R.id.pay_keyboard_three) {
                appendDigit("3");
            } else if (id == R.id.pay_keyboard_four) {
                appendDigit("4");
            } else if (id == R.id.pay_keyboard_five) {
                appendDigit("5");
            } else if (id == R.id.pay_keyboard_sex) {
                appendDigit("6");
            } else if (id == R.id.pay_keyboard_seven) {
                appendDigit("7");
            } else if (id == R.id.pay_keyboard_eight) {
                appendDigit("8");
            } else if (id == R.id.pay_keyboard_nine) {
                appendDigit("9");
            } else if (id == R.id.pay_keyboard_zero) {
                appendDigit("0");
            } else if (id == R.id.pay_keyboard_del) {
                deleteLast();
            } else if (id == R.id.pay_keyboard_action) {
                // In auto mode the action key is a second backspace; in done mode it can only be
                // pressed while the list is full.
                if (deleteOnAction) {
                    deleteLast();
                } else {
                    if (inputListener != null) {
                        inputListener.onPasswordComplete(pwdList);
                    }
                }
            }
        }
    };
}
