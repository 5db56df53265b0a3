// Stand-in for Android-PickerView 3.x (not served by Maven Central): BasePickerView, a panel at the
// bottom of the activity (or of the given decor view) over a dimmed background, with a top bar
// (btnCancel, tvTitle, btnSubmit, or the caller's own layout) above a row of NumberPicker wheels.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;

public abstract class BasePickerView {

    protected final Context context;
    private final ViewGroup decorView;
    private final FrameLayout root;
    protected final LinearLayout wheels;
    private final boolean cyclic;
    private final int textColor;
    private final int contentSize;
    private final String[] labels;
    private OnDismissListener onDismissListener;

    protected BasePickerView(Params p) {
        this.context = p.context;
        this.decorView = p.decorView;
        this.cyclic = p.cyclic;
        this.textColor = p.textColorCenter;
        this.contentSize = p.contentSize;
        this.labels = p.labels;
        float density = context.getResources().getDisplayMetrics().density;

        root = new FrameLayout(context);
        root.setBackgroundColor(0x60000000);
        root.setClickable(true);
        root.setOnClickListener(v -> dismiss());

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(p.bgColor);
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (p.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(p.layoutRes, panel, false);
            panel.addView(custom);
            if (p.customListener != null) {
                p.customListener.customLayout(custom);
            }
        } else {
            LinearLayout bar = new LinearLayout(context);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            // These fixed English defaults differ from the library, which reads its button texts
            // from its own string resources.
            bar.addView(button(id("btnCancel"), p.cancelText != null ? p.cancelText : "Cancel", p.cancelColor,
                    v -> dismiss()));
            TextView title = new TextView(context);
            title.setId(id("tvTitle"));
            title.setGravity(Gravity.CENTER);
            bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(button(id("btnSubmit"), p.submitText != null ? p.submitText : "Confirm", p.submitColor,
                    this::onSubmit));
            panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        }
        View divider = new View(context);
        divider.setBackgroundColor(p.dividerColor);
        panel.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        panel.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private Button button(int id, String text, int color, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    /** An id from the app's resources (so the caller's R.id.btnCancel finds the view), or a fresh one. */
    private int id(String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    /** Adds a wheel with the given texts and the column label (if any) after it. */
    protected NumberPicker addWheel(String[] values, int column) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setValues(picker, values);
        picker.setWrapSelectorWheel(cyclic);
        // Text color and size reach the wheels only from API 29, which added these NumberPicker
        // setters; the library draws its own wheels and applies both on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(textColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentSize,
                    context.getResources().getDisplayMetrics()));
        }
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        String label = labels != null && column < labels.length ? labels[column] : null;
        if (label != null && !label.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(textColor);
            wheels.addView(text);
        }
        return picker;
    }

    protected static void setValues(NumberPicker picker, String[] values) {
        int value = picker.getValue();
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, values.length - 1));
        picker.setDisplayedValues(values.length == 0 ? new String[]{""} : values);
        picker.setValue(Math.min(value, picker.getMaxValue()));
    }

    /** Reports the current wheels to the select listener. */
    protected abstract void onSubmit(View clicked);

    /**
     * The panel appears at once, without the slide-in animation the library plays.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup parent = decorView;
        if (parent == null) {
            Activity activity = activityOf(context);
            if (activity == null) {
                throw new IllegalStateException("A picker needs an Activity context or a decor view");
            }
            parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return root.getParent() != null;
    }

    /**
     * The panel is removed at once, without the slide-out animation the library plays before
     * removing it and calling the dismiss listener.
     */
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) root.getParent()).removeView(root);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    public View findViewById(int id) {
        return root.findViewById(id);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Settings shared by the builders. */
    public static class Params {
        public final Context context;
        public ViewGroup decorView;
        public String submitText;
        public String cancelText;
        public int submitColor = 0xFF057DFF;
        public int cancelColor = 0xFF057DFF;
        public int bgColor = Color.WHITE;
        public int dividerColor = 0xFFd5d5d5;
        public int textColorCenter = 0xFF2a2a2a;
        public int contentSize = 18;
        public boolean cyclic = false;
        public String[] labels;
        public int layoutRes;
        public CustomListener customListener;

        public Params(Context context) {
            this.context = context;
        }
    }
}
