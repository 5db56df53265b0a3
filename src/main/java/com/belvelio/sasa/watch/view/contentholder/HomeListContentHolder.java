/*
 * Placeholder panel that inflates the same view_holder_no_data layout as BaseContentHolderView but
 * wires only the retry button, sending its taps to an optional listener.
 */
package com.belvelio.sasa.watch.view.contentholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil.OnHolderActionListener;

public class HomeListContentHolder extends LinearLayout {

    private OnHolderActionListener listener;

    public void setListener(OnHolderActionListener listener) {
        this.listener = listener;
    }

    public HomeListContentHolder(Context context) {
        this(context, null);
    }

    public HomeListContentHolder(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeListContentHolder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_holder_no_data, this, true);

        TextView retryButton = findViewById(R.id.tv_holder_home_retry);

        // The listener is read at click time, so setListener may be called after construction. A
        // tap that comes before that, or while the listener is null, does nothing. Each tap
        // reports the type "retry" with a null extra.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick("retry", null);
                }
            }
        });
    }
}
