/*
 * Lets the user pick one of two auto-play modes and stores the choice in PodCastPrefs. The stored
 * mode is 1 for the tv_wifi row and 2 for the tv_all row. setAutoPlayMode saves the value and
 * moves a checkmark icon to the matching row. It runs once on creation with the stored value and
 * again on each tap.
 */
package com.belvelio.fendano.podcast.profile.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.user.PodCastPrefs;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;

/**
 * 自动播放
 */
public class PodCastAutoPlayActivity extends BasePodCastActivity<BasePodCastViewModel> {

    private TextView wifiOption;
    private TextView allOption;

    public static void start(Context context) {
        Intent starter = new Intent(context, PodCastAutoPlayActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_auto_play;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the stored mode on open, and this also writes the same value back. It uses
        // wifiOption and allOption, so initView must already have bound those views.
        setAutoPlayMode(PodCastPrefs.getInstance().getAutoPlay());
    }

    @Override
    public void initView() {
        setTitle(R.string.watch_setting_txt_auto_play);

        wifiOption = findViewById(R.id.tv_wifi);
        allOption = findViewById(R.id.tv_all);

        wifiOption.setOnClickListener(this);
        allOption.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (clickedId == R.id.tv_wifi) {
            setAutoPlayMode(1);
        } else if (clickedId == R.id.tv_all) {
            setAutoPlayMode(2);
        }
    }

    private void setAutoPlayMode(int autoPlay) {
        PodCastPrefs.getInstance().setAutoPlay(autoPlay);

        Drawable drawable = getResources().getDrawable(R.drawable.common_icon_select);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
        // would have zero size. At most one row gets the icon, and a stored mode other than 1 or 2
        // leaves both rows without it.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        wifiOption.setCompoundDrawables(null, null, autoPlay == 1 ? drawable : null, null);
        allOption.setCompoundDrawables(null, null, autoPlay == 2 ? drawable : null, null);
    }
}
