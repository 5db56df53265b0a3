/*
 * Lets the user pick one of two auto-play modes and marks the chosen row with a check icon. The
 * stored mode is read from WatchSp when the screen is created, and each tap on a row writes the
 * new mode back and redraws both rows through setAutoPlay, so storage and display stay in step.
 */
package com.belvelio.sasa.watch.business.profile.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;

public class AutoPlayActivity extends BaseWatchActivity<BaseWatchViewModel> {
    private TextView wifiTv;
    private TextView allTv;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AutoPlayActivity.class));
    }

    @Override
    public int getLayoutId() {
        return  R.layout.activity_auto_play;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setAutoPlay touches wifiTv and allTv, so both must be bound before this call; it also
        // writes the loaded value back unchanged.
        setAutoPlay(WatchSp.getInstance().getAutoPlay());
    }

    @Override
    public void initViews() {
        setTitle(R.string.watch_setting_txt_auto_play);

        wifiTv = findViewById(R.id.tv_wifi);
        allTv = findViewById(R.id.tv_all);

        wifiTv.setOnClickListener(this);
        allTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // clickedViewId is kept by the base activity
        if (clickedViewId == R.id.tv_wifi) {
            setAutoPlay(1);
        } else if (clickedViewId == R.id.tv_all) {
            setAutoPlay(2);
        }
    }

    private void setAutoPlay(int autoPlay) {
        WatchSp.getInstance().setAutoPlay(autoPlay);

        Drawable drawable = getResources().getDrawable(R.drawable.common_icon_select);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size; a value other than 1 or 2 leaves both rows without the icon.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        wifiTv.setCompoundDrawables(null, null, (autoPlay == 1 ? drawable : null), null);
        allTv.setCompoundDrawables(null, null, (autoPlay == 2 ? drawable : null), null);
    }
}
