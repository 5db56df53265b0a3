/*
 * Inflates a link card in a rounded or right-angled layout chosen by an XML attribute. A delete
 * button lets the user hide the card and then notifies a callback.
 */
package com.belvelio.sasa.post.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.post.R;

@Deprecated
public class PostUrlLinkView extends LinearLayout {

    public interface UrlLinkDeleteCallback {
        void onDelete();
    }

    private Context context;

    private TextView titleView;
    private TextView urlView;
    private ImageView imageView;
    private ImageView deleteButton;
    private UrlLinkDeleteCallback callback;

    public void setCallback(UrlLinkDeleteCallback callback) {
        this.callback = callback;
    }

    public PostUrlLinkView(Context context) {
        this(context, null);
    }

    public PostUrlLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostUrlLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // show_delete_btn defaults to true and background_right_angle to false when the attribute
        // set omits them; the TypedArray is recycled before setup runs.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PostUrlLinkView);
        boolean showDelete = typedArray.getBoolean(R.styleable.PostUrlLinkView_show_delete_btn, true);
        boolean rightAngle = typedArray.getBoolean(R.styleable.PostUrlLinkView_background_right_angle, false);
        typedArray.recycle();
        setup(context, showDelete, rightAngle);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void setup(Context context, boolean showDelete, boolean rightAngle) {
        this.context = context;
        View view;
        if (rightAngle) {
            // Inflating with attachToRoot true adds the layout to this view and returns this view
            // itself, so view here is the whole card.
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_post_url_link_right_angle, this, true);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_post_url_link, this, true);
        }

        titleView = view.findViewById(R.id.tv_url_title);
        urlView = view.findViewById(R.id.tv_url);
        imageView = view.findViewById(R.id.iv_url_img);
        deleteButton = view.findViewById(R.id.iv_url_delete);
        if (showDelete) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // A delete click hides the card first and then calls the callback, which may be unset.
        deleteButton.setOnClickListener(btv -> onDeleteClicked(view, btv));
    }

    private void onDeleteClicked(View view, View btv) {
        // GONE makes the card give up its layout space instead of leaving a gap.
        view.setVisibility(GONE);
        if (callback != null) {
            callback.onDelete();
        }
    }

}
