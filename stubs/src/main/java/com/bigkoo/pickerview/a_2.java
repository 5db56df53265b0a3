// Stand-in for Android-PickerView 3.x (not served by Maven Central): a_2 is the obfuscated
// OptionsPickerView: a_2.a = Builder, a_2.b = OnOptionsSelectListener (a(...) = onOptionsSelect),
// a(list) = setPicker, a(b.b) = setOnDismissListener, e() = show. On the Builder:
// d(int) = setTextColorCenter, c(int) = setContentTextSize, a(int, int) = setSelectOptions,
// a(boolean) = setCyclic, a() = build.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import java.util.List;

public class a_2 extends OptionsPickerView {

    a_2(a builder) {
        super(builder);
    }

    public void a(List<?> options) {
        setPicker(options);
    }

    public void a(com.bigkoo.pickerview.b.b listener) {
        setOnDismissListener(listener);
    }

    public void e() {
        show();
    }

    public interface b extends OnOptionsSelectListener {
        void a(int options1, int option2, int options3, View v);

        @Override
        default void onOptionsSelect(int options1, int option2, int options3, View v) {
            a(options1, option2, options3, v);
        }
    }

    public static class a extends Builder {
        public a(Context context, b listener) {
            super(context, listener);
        }

        public a d(int color) {
            params.textColorCenter = color;
            return this;
        }

        public a c(int sizeSp) {
            params.contentSize = sizeSp;
            return this;
        }

        public a a(int option1, int option2) {
            this.option1 = option1;
            return this;
        }

        public a a(boolean cyclic) {
            params.cyclic = cyclic;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
