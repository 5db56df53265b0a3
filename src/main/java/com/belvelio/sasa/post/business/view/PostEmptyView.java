/*
 * A LinearLayout that inflates an empty-state layout with an image, a description and a back
 * button. init fills the image and text from XML attributes. showState maps a moment state code to
 * a network, deleted or expired message and icon, then passes them to setContent. setContent also
 * stores the listener that back-button clicks are forwarded to. Until setContent runs with a
 * non-null listener, back clicks do nothing.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentState;

/**
 * 特殊状态处理
 */
public class PostEmptyView extends LinearLayout {
    public ImageButton backButton;
    public ImageView emptyImage;
    public TextView descText;
    /**
     * Kept from init so setContent can resolve drawable resource ids later.
     */
    private Context context;
    /**
     * Set only by setContent and replaced on each call; while null, onBackClicked ignores the
     * click.
     */
    private BackClickListener listener;


    public ImageButton getBtn_back() {
        return backButton;
    }

    public void setBtn_back(ImageButton btn_back) {
        this.backButton = btn_back;
    }

    public PostEmptyView(Context context) {
        super(context);
        init(context, null);
    }

    public PostEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PostEmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Every constructor calls this. When attrs is null or an attribute is unset, the drawable and
     * text read below are null, so the image and description start empty.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_post_empty, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
        Drawable imageDrawable = typedArray.getDrawable(R.styleable.EmptyView_emptyImage);
        String desc = typedArray.getString(R.styleable.EmptyView_emptyDesc);
        // The values are copied out first, so recycling here is safe; the TypedArray must not be
        // read after this.
        typedArray.recycle();

        //加载各布局实例
        emptyImage = (ImageView) findViewById(R.id.empty_img);
        descText = (TextView) findViewById(R.id.empty_desc);
        backButton = (ImageButton) findViewById(R.id.btn_back);

        emptyImage.setImageDrawable(imageDrawable);
        descText.setText(desc);
        // The click goes through onBackClicked rather than the listener itself, so a later
        // setContent can swap the listener without registering the click handler again.
        backButton.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View btn) {
        if (listener != null) {
            listener.onBackClick();
        }
    }


    /**
     * Returns true only when it showed a state; false tells the caller to show normal content, and
     * in that case the listener is not stored. The checks run in order: network, then
     * deleted/offline, then expired. For example, state -1 gives the network message. An expired
     * moment viewed by its own author (userId equal to the logged-in user's id) returns false, as
     * does any other state.
     */
    public boolean showState(int state, String userId, BackClickListener listener) {
        String desc = null;
        // This default is overwritten by every branch that reaches setContent.
        int icon = R.drawable.post_icon_empty_expired;
        // -2 / -1 显示网络异常
        if ((state == -2) || (state == -1)) {
            // The resource text holds a literal backslash-n, which is turned into a real line
            // break here; the same is done for each message.
            desc = StringUtils2.getString(R.string.post_txt_moment_network_desc).replace("\\n", "\n");
            icon = R.drawable.post_icon_empty_network;
        } else if (MomentState.checkState(state, MomentState.DELETE.getCode()) || MomentState.checkState(state, MomentState.OFFLINE.getCode())) {
            desc = StringUtils2.getString(R.string.post_txt_moment_deleted_desc).replace("\\n", "\n");
            icon = R.drawable.post_icon_empty_del;
        } else if (MomentState.checkState(state, MomentState.EXPIRE.getCode())) {
            // Only viewers other than the author see the expired notice.
            if (!TextUtils.equals(userId, UserCookies.getUserInfo().getUserId())) {
                desc = StringUtils2.getString(R.string.post_txt_moment_expired_desc).replace("\\n", "\n");
                icon = R.drawable.post_icon_empty_expired;
            } else {
                return false;
            }
        } else {
            return false;
        }
        setContent(desc, icon, listener);
        return true;
    }

    /**
     * icon is a drawable resource id resolved with the context saved in init; the listener
     * replaces any earlier one.
     */
    public void setContent(String desc, int icon, BackClickListener listener) {
        this.listener = listener;
        descText.setText(desc);
        emptyImage.setImageDrawable(ContextCompat.getDrawable(context, icon));
    }

    public interface BackClickListener {
        void onBackClick();
    }

}
