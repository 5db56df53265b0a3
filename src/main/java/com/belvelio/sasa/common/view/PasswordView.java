/*
 * Draws a row of digit cells for a password that the caller supplies, with each cell showing its
 * digit or a mask. The nested Builder holds length, sizes, colors, drawables and the visibility
 * flags; callers change it through getBuilder and then call rebuild, build or apply to recreate
 * the cells. setPassWordKeys copies values into pwdValues, and refreshCells redraws each cell's
 * text, size and background from them. The eye checkbox toggles showText and redraws. The
 * styleMode attribute chooses one of two drawable and color sets, the cell height, and where the
 * eye goes.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PasswordView extends LinearLayout {

    private LinearLayout pwdContainer;
    private CheckBox eyeCheckBox;

    private Builder builder;
    private String[] pwdValues;
    private Context context;
    /**
     * Position i shows pwdValues[i]. refreshCells indexes pwdValues by cell position, so it relies
     * on pwdValues having at least as many slots as there are cells.
     */
    private List<DigitTextView> cellViews = new ArrayList<>();

    /**
     * 0 selects the first look; any other value selects the second.
     */
    private int styleMode = 0;

    private CompoundButton.OnCheckedChangeListener eyeCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Stores the checked state in the Builder so later refreshes keep using it.
            builder.showText = b;
            refreshCells();
        }
    };

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public Builder getBuilder() {
        return builder;
    }

    /**
     * 可以重复调用
     */
    public void setPassWordKeys(List<String> list) {
        // Clearing first keeps values from an earlier call from lingering. At most builder.length
        // entries are copied: with length 4, a list of 6 fills every slot, a list of 2 fills slots
        // 0 and 1 and leaves 2 and 3 empty, and null clears the display.
        clearValues();
        if (list!=null) {
            int length;
            if (list.size()>builder.length) {
                length = builder.length;
            } else {
                length = list.size();
            }
            for (int i=0; i<length; i++) {
                pwdValues[i] = list.get(i);
            }
        }
        refreshCells();
    }

    /**
     * Applies the error color and background to every cell. A later refreshCells restores the
     * normal color, and setDigit restores the background.
     */
    public void resetCellStyle() {
        for (int i = 0; i < cellViews.size(); i++) {
            DigitTextView digitTextView = cellViews.get(i);
            digitTextView.setTextColor(builder.errorColor);
            digitTextView.setBackground(builder.errorDrawable);
        }
    }

    private void rebuildCells() {
        pwdContainer.removeAllViews();
        cellViews.clear();
        for (int i = 0; i < builder.length; i++) {
            // The last cell gets no right margin only when no eye view follows it.
            DigitTextView cell = createCell((i == (builder.length - 1)) && !builder.showEye);
            pwdContainer.addView(cell);
            cellViews.add(cell);
        }
        if (builder.showEye) {
            // Style 0 appends a new eye checkbox to the row; the other style reveals the layout's
            // cb_eye instead.
            if (styleMode == 0) {
                pwdContainer.addView(getEyeView());
            } else {
                eyeCheckBox.setVisibility(View.VISIBLE);
            }
        }
        // New cells start with the empty background and no text; they show pwdValues only after
        // the next refreshCells.
        eyeCheckBox.setOnCheckedChangeListener(eyeCheckedListener);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_password, this, true);
        //获取类型
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PasswordView);
        // styleMode has to be read before the drawables below, which depend on it.
        styleMode = typedArray.getInt(R.styleable.PasswordView_styleMode, 0);
        typedArray.recycle();
        pwdContainer = findViewById(R.id.ll_pwd_txt);
        eyeCheckBox = findViewById(R.id.cb_eye);
        //根据styleMode，决定显示的内容
        builder = new Builder();
        builder.emptyDrawable = getResources().getDrawable(styleMode == 0 ? R.drawable.bg_password_empty : R.drawable.bg_password_empty1);
        builder.inputDrawable = getResources().getDrawable(styleMode == 0 ? R.drawable.bg_password_input : R.drawable.bg_password_input1);
        builder.errorDrawable = getResources().getDrawable(styleMode == 0 ? R.drawable.bg_password_err : R.drawable.bg_password_err1);

        builder.textColor = getResources().getColor(styleMode == 0 ? R.color.white : R.color.color_main);

        builder.errorColor = getResources().getColor(R.color.bg_red);
        // Sized from the Builder's default length of 4, matching the cell count that rebuildCells
        // creates next.
        pwdValues = new String[builder.length];

        rebuildCells();
    }

    private DigitTextView createCell(boolean lastItem) {
        DigitTextView tv = new DigitTextView(context);
        int size = ScreenUtil.dpToPx(builder.cellSize);
        // The cell size converts dp to px; style 0 cells are square, while other cells are two
        // thirds as tall, e.g. 120px wide by 80px high.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, styleMode == 0 ? size : size * 2 / 3);
        if (!lastItem) {
            lp.setMargins(0, 0, ScreenUtil.dpToPx(builder.cellMargin), 0);
        }
        tv.setLayoutParams(lp);
        tv.setBackground(builder.emptyDrawable);
        tv.setTextColor(builder.textColor);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private CheckBox getEyeView() {
        CheckBox eye = new CheckBox(context);
        eye.setButtonDrawable(getResources().getDrawable(R.color.transparent));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The eye sits 8dp to the right of the last cell.
        lp.setMargins(ScreenUtil.dpToPx(8.0F), 0, 0, 0);
        eye.setLayoutParams(lp);
        eye.setButtonDrawable(getResources().getDrawable(R.drawable.bg_password_eye));
        eye.setOnCheckedChangeListener(eyeCheckedListener);
        return eye;
    }

    private void clearValues() {
        for (int i = 0, length = pwdValues.length; i < length; i++) {
            // Empty strings rather than null, so TextUtils.isEmpty marks these slots as empty in
            // refreshCells.
            pwdValues[i] = "";
        }
    }

    public void reset() {
        clearValues();
        refreshCells();
    }

    private void refreshCells() {
        for (int i = 0, length = cellViews.size(); i < length; i++) {
            DigitTextView cellView = cellViews.get(i);
            cellView.setTextColor(builder.textColor);
            // When hidden, a filled slot shows "*" and an empty slot shows nothing.
            cellView.setDigit(builder.showText ? pwdValues[i] : ((TextUtils.isEmpty(pwdValues[i])) ? "" : "*"));
            // Plain text is drawn at four sevenths of the size: 35 gives 20, and after
            // setCellSize(30) the size is 20 when hidden and 11 when shown.
            cellView.setTextSize(builder.showText ? builder.textSize * 4 / 7 : builder.textSize);
        }
    }

    /**
     * Setters return the Builder for chaining. Length and size changes appear only after rebuild,
     * while showText takes effect at the next refreshCells.
     */
    public final class Builder {

        private int length = 4;

        private boolean showEye = false;

        private boolean showText = false;

        /**
         * In dp, converted to pixels in createCell.
         */
        private int cellSize = 40;

        private int cellMargin = 10;

        /**
         * Passed to setTextSize(float), so it is in sp.
         */
        private int textSize = 35;

        private Drawable emptyDrawable;

        private Drawable inputDrawable;

        private Drawable errorDrawable;

        private int textColor;

        private int errorColor;

        protected Builder() {
        }

        public Builder setEyeEnabled(boolean show) {
            this.showEye = show;
            return this;
        }

        public Builder setLength(int length) {
            this.length = length;
            // Replaces pwdValues at once with a new array of nulls, dropping any held values,
            // while the cells change only on rebuild.
            pwdValues = new String[length];
            return this;
        }

        public Builder setCellSize(int sizeDp) {
            this.cellSize = sizeDp;
            // Integer division: 40dp gives 26 and 30dp gives 20.
            this.textSize = sizeDp * 2 / 3;
            return this;
        }

        public void rebuild() {
            rebuildCells();
        }

        // Other names callers use for the same settings.
        public Builder setPasswordVisible(boolean visible) {
            this.showText = visible;
            return this;
        }

        public Builder setPlainText(boolean plain) {
            return setPasswordVisible(plain);
        }

        public Builder setPasswordLength(int length) {
            return setLength(length);
        }

        public void build() {
            rebuild();
        }

        public void apply() {
            rebuild();
        }
    }

    private final class DigitTextView extends AppCompatTextView {

        public DigitTextView(Context context) {
            super(context);
            // TextView applies its filters in setText, so a value such as "12" is drawn as "1".
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        }

        public void setDigit(CharSequence text) {
            super.setText(text);
            // The background follows the given text, so a "*" mask still uses the input drawable.
            setBackground(TextUtils.isEmpty(text) ? builder.emptyDrawable : builder.inputDrawable);
        }
    }
}
