// Stand-in for Android-PickerView 3.x (not served by Maven Central): TimePickerView, wheels for the
// year, month, day, hour, minute and second columns that setType switches on, kept inside the range,
// reporting the chosen Date on submit.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private final Calendar current;
    private final NumberPicker[] columns = new NumberPicker[6];
    private View clickView;

    TimePickerView(Builder builder) {
        super(builder.params);
        this.listener = builder.listener;
        start = builder.startDate != null ? (Calendar) builder.startDate.clone()
                : calendar(builder.startYear, 0, 1, 0, 0, 0);
        end = builder.endDate != null ? (Calendar) builder.endDate.clone()
                : calendar(builder.endYear, 11, 31, 23, 59, 59);
        current = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        clamp();
        for (int column = 0; column < 6; column++) {
            if (column < builder.type.length && builder.type[column]) {
                columns[column] = addWheel(values(column), column);
                columns[column].setOnValueChangedListener((picker, oldVal, newVal) -> onWheelChanged());
            }
        }
        sync();
    }

    private static Calendar calendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    private String[] values(int column) {
        int first;
        int count;
        switch (column) {
            case 0:
                first = start.get(Calendar.YEAR);
                count = end.get(Calendar.YEAR) - first + 1;
                break;
            case 1:
                first = 1;
                count = 12;
                break;
            case 2:
                first = 1;
                count = current.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            case 3:
                first = 0;
                count = 24;
                break;
            default:
                first = 0;
                count = 60;
        }
        String[] values = new String[Math.max(count, 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = column == 0 ? String.valueOf(first + i) : String.format("%02d", first + i);
        }
        return values;
    }

    /** Index on the wheel of the current value of a column. */
    private int index(int column) {
        int value = current.get(FIELDS[column]);
        switch (column) {
            case 0:
                return value - start.get(Calendar.YEAR);
            case 2:
                return value - 1;
            default:
                return value;
        }
    }

    /**
     * The month and day wheels always list all twelve months and every day of the month, and a
     * date that falls outside the range is then snapped to the nearer end by clamp; the library
     * instead trims those wheels to the months and days allowed in the first and last year.
     */
    private void onWheelChanged() {
        if (columns[0] != null) {
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(Calendar.YEAR, start.get(Calendar.YEAR) + columns[0].getValue());
        }
        if (columns[1] != null) {
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(Calendar.MONTH, columns[1].getValue());
        }
        int day = columns[2] != null ? columns[2].getValue() + 1 : current.get(Calendar.DAY_OF_MONTH);
        current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int column = 3; column < 6; column++) {
            if (columns[column] != null) {
                current.set(FIELDS[column], columns[column].getValue());
            }
        }
        clamp();
        sync();
    }

    private void clamp() {
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        } else if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
    }

    private void sync() {
        if (columns[2] != null) {
            setValues(columns[2], values(2));
        }
        for (int column = 0; column < 6; column++) {
            if (columns[column] != null) {
                columns[column].setValue(index(column));
            }
        }
    }

    @Override
    protected void onSubmit(View clicked) {
        if (listener != null) {
            // When show(View) was never called, the clicked submit button is passed on here, where
            // the library passes null.
            listener.onTimeSelect(current.getTime(), clickView != null ? clickView : clicked);
        }
        dismiss();
    }

    /** Shows the picker; v is the view handed to onTimeSelect. */
    public void show(View v) {
        clickView = v;
        show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        final Params params;
        final OnTimeSelectListener listener;
        boolean[] type = {true, true, true, true, true, true};
        Calendar date;
        Calendar startDate;
        Calendar endDate;
        int startYear = 1900;
        int endYear = 2100;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.params = new Params(context);
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            params.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** The wheels here never wrap around, so this changes nothing. */
        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** Either end may be null, leaving that end at the default year range. */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setRangeDate(Calendar startDate, Calendar endDate) {
            return setRangDate(startDate, endDate);
        }

        public Builder setRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
            return this;
        }

        public Builder setSubmitText(String text) {
            params.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            params.cancelText = text;
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) {
            params.decorView = decorView;
            return this;
        }

        public Builder setContentSize(int sizeSp) {
            params.contentSize = sizeSp;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            params.textColorCenter = color;
            return this;
        }

        public Builder setBgColor(int color) {
            params.bgColor = color;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
