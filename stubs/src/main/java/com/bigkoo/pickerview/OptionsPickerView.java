// Stand-in for Android-PickerView 3.x (not served by Maven Central): OptionsPickerView, one wheel of
// options (IPickerViewData text or toString), reporting the chosen index.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.model.IPickerViewData;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.List;

public class OptionsPickerView extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel;
    private final int selectOption;

    protected OptionsPickerView(Builder builder) {
        super(builder.params);
        this.listener = builder.listener;
        this.selectOption = builder.option1;
        this.wheel = addWheel(new String[0], 0);
    }

    public void setPicker(List<?> options) {
        String[] texts = new String[options == null ? 0 : options.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = text(options.get(i));
        }
        setValues(wheel, texts);
        wheel.setValue(Math.max(0, Math.min(selectOption, wheel.getMaxValue())));
    }

    private static String text(Object option) {
        if (option instanceof IPickerViewData) {
            return ((IPickerViewData) option).getPickerViewText();
        }
        return String.valueOf(option);
    }

    /** Reports the selected option, as the submit button does. */
    public void returnData() {
        if (listener != null) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0, wheel);
        }
    }

    @Override
    protected void onSubmit(View clicked) {
        if (listener != null) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0, clicked);
        }
        dismiss();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        final Params params;
        final OnOptionsSelectListener listener;
        int option1;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.params = new Params(context);
            this.listener = listener;
        }

        public Builder setSubmitText(String text) {
            params.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            params.cancelText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            params.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            params.cancelColor = color;
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            params.labels = new String[]{label1, label2, label3};
            return this;
        }

        /** The caller's top bar layout instead of the Cancel / Confirm bar. */
        public Builder setLayoutRes(int res, CustomListener listener) {
            params.layoutRes = res;
            params.customListener = listener;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            params.textColorCenter = color;
            return this;
        }

        public Builder setContentTextSize(int sizeSp) {
            params.contentSize = sizeSp;
            return this;
        }

        /**
         * In this stub option2 is ignored because it shows only one wheel, unlike the library's
         * OptionsPickerView, which uses option2 as the starting selection of its second wheel.
         */
        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            params.cyclic = cyclic;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
