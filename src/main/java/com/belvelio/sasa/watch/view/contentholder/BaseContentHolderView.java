/*
 * Placeholder panel that inflates view_holder_no_data into itself and keeps its image,
 * description, retry and close views. Callers set the text, image and button style through the
 * setters. Button taps reach one OnHolderActionListener, and until setListener is called taps are
 * ignored.
 */
package com.belvelio.sasa.watch.view.contentholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil.OnHolderActionListener;

public class BaseContentHolderView extends LinearLayout {

    private TextView descriptionText;
    private ImageView holderImage2;
    private TextView retryButton;
    private ImageView closeButton;
    private OnHolderActionListener listener;

    public BaseContentHolderView(Context context) {
        this(context, null);
    }

    public BaseContentHolderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseContentHolderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing true makes this layout the parent of the inflated views, so the findViewById
        // calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.view_holder_no_data, this, true);

        holderImage2 = findViewById(R.id.img_holder);
        descriptionText = findViewById(R.id.tv_holder);
        retryButton = findViewById(R.id.tv_holder_home_retry);
        closeButton = findViewById(R.id.icon_watch_holder_close);

        // The listener field is read at click time, so a listener set later still receives taps,
        // and with none set a tap does nothing. Extra is null for both the retry and the close
        // action.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick("retry", null);
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick("close", null);
                }
            }
        });
    }


    public void setListener(OnHolderActionListener listener) {
        this.listener = listener;
        // Setting a listener also shows the retry button. Call setRetryVisible(false) afterwards
        // if only the close action is wanted.
        retryButton.setVisibility(VISIBLE);
    }

    public void setDesByResId(int resId) {
        // Each two-character backslash-n sequence in the resource text becomes a real line break,
        // so resource text written as No data\nRetry shows on two lines.
        String text = StringUtils2.getString(resId).replace("\\n", "\n");
        descriptionText.setText(text);
    }

    public void setDesByString(String text) {
        descriptionText.setText(text);
    }

    public void setImgByResId(int resId) {
        holderImage2.setImageResource(resId);
    }

    public void setButtonTextByResId(int resId) {
        retryButton.setText(StringUtils2.getString(resId));
    }

    public void setCloseVisible(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRetryVisible(boolean visible) {
        retryButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * textColorId is a color resource id resolved through the context's resources, not a color
     * value. content replaces any text set earlier by setButtonTextByResId.
     */
    public void setRetryButtonStyle(String content, int backgroundId, int textColorId) {
        retryButton.setBackgroundResource(backgroundId);
        retryButton.setTextColor(getContext().getResources().getColor(textColorId));
        retryButton.setText(content);
    }
}
