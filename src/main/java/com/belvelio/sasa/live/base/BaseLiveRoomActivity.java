package com.belvelio.sasa.live.base;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base of the anchor and audience live rooms: the screen stays on while a room is open.
 */
public abstract class BaseLiveRoomActivity<T extends BaseLiveViewModel> extends BaseLiveActivity<T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
