/*
 * Volume control that inflates view_volume into itself. Tapping the icon shows a vertical seek
 * bar, and callers hide it through setSeekBarVisible and set its value through setProgress.
 */
package com.belvelio.sasa.watch.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.belvelio.sasa.watch.R;

public class VolumeView extends LinearLayout {
    private VerticalSeekBar seekBar;
    private ImageView volumeIcon;

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first, because initViews finds its children by id.
        LayoutInflater.from(context).inflate(R.layout.view_volume, this, true);
        initViews();
        setupListeners();
    }

    private void setupListeners() {
        // The icon only shows the seek bar; hiding it is left to setSeekBarVisible(false).
        volumeIcon.setOnClickListener(this::showSeekBar);
    }


    private void showSeekBar(View view) {
        seekBar.setVisibility(VISIBLE);
    }

    public void setSeekBarVisible(boolean isVisible) {
        // False uses GONE, so the hidden bar also gives up its layout space.
        seekBar.setVisibility(isVisible ? VISIBLE : GONE);
    }

    private void initViews() {
        volumeIcon = findViewById(R.id.video_volume_icon);
        seekBar = findViewById(R.id.vertical_seek_bar);
        seekBar.setUnSelectColor(getResources().getColor(R.color.bg_gray1));
        seekBar.setSelectColor(getResources().getColor(R.color.color_main));
        seekBar.setThumbSize(10, 10);
        // Values passed to setProgress are read on this 100-step scale.
        seekBar.setMaxProgress(100);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }
}
