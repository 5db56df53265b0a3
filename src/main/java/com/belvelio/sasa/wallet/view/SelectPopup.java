/*
 * Builds a dropdown-style PopupWindow with one text row per string item and reports taps back as
 * an index. Callers chain setItems and setOnItemClickListener, then call createPopupWindow, which
 * inflates pop_select, fills its container and keeps the window in a field. All rows share one
 * click listener, which reads the row's index from its tag and passes it, with the stored window,
 * to the listener.
 */
package com.belvelio.sasa.wallet.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.wallet.R;

public class SelectPopup {

    private String[] items;

    private Context context;

    private PopupWindow popupWindow;

    private OnItemClickListener listener;

    public SelectPopup(Context context) {
        this.context = context;
    }

    public SelectPopup setItems(String[] items) {
        this.items = items;
        return this;
    }

    public SelectPopup setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * items must be set first, since the loop reads items.length. Each call builds a new window
     * and replaces the stored one, so later taps report the most recently created window.
     */
    public PopupWindow createPopupWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_select, null);

        LinearLayout container = view.findViewById(R.id.ll_container);

        for (int i = 0, len = items.length; i < len; i++) {
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(params);
            // setPadding takes pixels and setTextSize(14) is in sp, so the vertical gap stays 5 px
            // on every screen density while the text scales.
            tv.setPadding(0, 5, 0, 5);
            tv.setText(items[i]);
            tv.setTextColor(context.getResources().getColor(R.color.text_color_gray_dark));
            tv.setTextSize(14);
            tv.setOnClickListener(itemClickListener);
            // The tag holds the row index, which the shared listener casts back to int; for items
            // {"A", "B"} a tap on B reports position 1.
            tv.setTag(i);
            container.addView(tv);
        }
        // Width is fixed at 110 dp converted to pixels; height wraps the rows.
        popupWindow = new PopupWindow(view, ScreenUtil.dpToPx(110), LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background together with outside-touchable lets a touch outside the window
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setContentView(view);

        return popupWindow;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is read at click time, so one set after createPopupWindow still
            // receives taps. With none set, taps do nothing, and a row tap never dismisses the
            // popup by itself.
            if (listener != null) {
                int position = (int) v.getTag();
                listener.onItemClick(popupWindow, position);
            }
        }
    };

    public interface OnItemClickListener {
        void onItemClick(PopupWindow popupWindow, int position);
    }
}
