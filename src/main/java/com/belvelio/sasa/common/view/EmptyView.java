/*
 * A placeholder layout with an image, title, description and action button. It inflates
 * view_empty_new into itself, fills the four child views from XML attributes, and passes clicks on
 * the action view to an optional listener. The child views are public fields, so callers can
 * change their content after construction.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;

public class EmptyView extends LinearLayout {

    public TextView titleView;
    public TextView descView;
    public TextView actionView;
    public ImageView imageView;
    private OnActionClickListener actionListener;

    public EmptyView(Context context) {
        super(context);
        init(context,null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs) {
        // Attaching to this layout makes the inflated children its own, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_empty_new, this, true);
        // With null attrs, as from the one-argument constructor, every attribute is absent. The
        // drawable and strings are then null, leaving the image and texts empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
        Drawable resourceId = typedArray.getDrawable(R.styleable.EmptyView_emptyImage);
        String title = typedArray.getString(R.styleable.EmptyView_emptyTitle);
        String desc = typedArray.getString(R.styleable.EmptyView_emptyDesc);
        String actionName = typedArray.getString(R.styleable.EmptyView_emptyActionName);
        typedArray.recycle();

        imageView = findViewById(R.id.empty_img);
        titleView = findViewById(R.id.empty_title);
        descView = findViewById(R.id.empty_desc);
        actionView = findViewById(R.id.empty_go);

        imageView.setImageDrawable(resourceId);
        titleView.setText(title);
        descView.setText(desc);
        actionView.setText(actionName);

        // Clicks go through onActionViewClicked, so a listener can be set or replaced after
        // construction.
        actionView.setOnClickListener(this::onActionViewClicked);
    }


    private void onActionViewClicked(View v) {
        // Does nothing when no listener has been set.
        if (actionListener != null)
            actionListener.onActionClick();
    }

    public interface OnActionClickListener {
        void onActionClick();
    }

    /**
     * Replaces any earlier listener; passing null turns action clicks into no-ops.
     */
    public void setOnActionClickListener(OnActionClickListener listener) {
        actionListener = listener;
    }
}
