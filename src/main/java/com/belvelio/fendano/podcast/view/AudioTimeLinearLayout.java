/*
 * Inflates a layout of five time labels into this LinearLayout. setAudioDuration fills them as
 * evenly spaced marks across an audio duration, from a fixed 00:00 start to the full duration.
 */
package com.belvelio.fendano.podcast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.fendano.podcast.R;

/**
 * 文件描述：显示时间LinearLayout
 */
public class AudioTimeLinearLayout extends LinearLayout {

    private TextView timeText0;
    private TextView timeText1;
    private TextView timeText2;
    private TextView timeText3;
    private TextView timeText4;

    public AudioTimeLinearLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AudioTimeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AudioTimeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the labels become children of this view and findViewById on
        // this finds them.
        LayoutInflater.from(context).inflate(R.layout.view_audio_time_layout, this, true);
        timeText0 = (TextView) findViewById(R.id.tv_time0);
        timeText1 = (TextView) findViewById(R.id.tv_time1);
        timeText2 = (TextView) findViewById(R.id.tv_time2);
        timeText3 = (TextView) findViewById(R.id.tv_time3);
        timeText4 = (TextView) findViewById(R.id.tv_time4);
    }

    public void setAudioDuration(long duration) {
        // Integer division splits the duration into quarters. The last label uses duration itself,
        // so the remainder is not lost; for example, duration 10 gives marks at 0, 2, 4, 6 and 10.
        long offSet = duration / 4;
        timeText0.setText("00:00");
        timeText1.setText(TimeUtil.formatMinSecLong(offSet));
        timeText2.setText(TimeUtil.formatMinSecLong(offSet * 2));
        timeText3.setText(TimeUtil.formatMinSecLong(offSet * 3));
        timeText4.setText(TimeUtil.formatMinSecLong(duration));
    }
}
