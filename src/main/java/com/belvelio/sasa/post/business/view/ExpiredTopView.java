/*
 * Builds the header row in code: a 36dp avatar, a weighted column with name and time, then the
 * more and close buttons. setData stores the moment so the more button can hand it back. The
 * callback set by setCallback receives both button actions.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.business.bean.MomentBean;

/**
 * The header of the story viewer: author avatar, name and time of the shown moment, a "more"
 * button and a close button.
 */
public class ExpiredTopView extends LinearLayout {

    /** Actions of the header. */
    public interface OnTopActionListener {
        void onClose();

        /**
         * Receives the moment last passed to setData.
         */
        void onMoreClick(MomentBean moment);
    }

    private final HeadImageView avatarView;
    private final TextView nameView;
    private final TextView timeView;
    private OnTopActionListener callback;
    private MomentBean moment;

    public ExpiredTopView(Context context) {
        this(context, null);
    }

    public ExpiredTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The sizes below are dp values multiplied by density; for example, 36dp at density 3 is
        // 108 px.
        float dp = getResources().getDisplayMetrics().density;

        avatarView = new HeadImageView(context);
        addView(avatarView, new LayoutParams((int) (36 * dp), (int) (36 * dp)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding((int) (8 * dp), 0, (int) (8 * dp), 0);
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        timeView = new TextView(context);
        // ARGB white with alpha 0xCC, so the time is drawn dimmer than the name.
        timeView.setTextColor(0xCCFFFFFF);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(nameView);
        texts.addView(timeView);
        // Width 0 with weight 1 takes all leftover width, which pushes the two buttons to the end
        // of the row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageView more = new ImageView(context);
        more.setImageResource(android.R.drawable.ic_menu_more);
        more.setOnClickListener(v -> {
            // Ignored until both a callback and a moment from setData exist.
            if (callback != null && moment != null) {
                callback.onMoreClick(moment);
            }
        });
        addView(more, new LayoutParams((int) (40 * dp), (int) (40 * dp)));

        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> {
            // Close needs only the callback, so it works before any setData call.
            if (callback != null) {
                callback.onClose();
            }
        });
        addView(close, new LayoutParams((int) (40 * dp), (int) (40 * dp)));
    }

    public void setCallback(OnTopActionListener callback) {
        this.callback = callback;
    }

    /** Shows the author and time of moment. */
    public void setData(MomentBean moment) {
        // moment must be non-null, because its fields are read right away.
        this.moment = moment;
        avatarView.setHeadImage(moment.getUserType(), moment.getUserId(), moment.getImage(), moment.getActiveType());
        nameView.setText(moment.getNickName());
        timeView.setText(TimeUtil.formatSmart(moment.getCreateTime(), false));
    }
}
