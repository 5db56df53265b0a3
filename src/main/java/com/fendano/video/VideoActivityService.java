/*
 * Implements IVActivityService with empty init and start methods, so calling either one does
 * nothing.
 */
package com.fendano.video;

import android.content.Context;

import com.belvelio.sasa.common.IVActivityService;

public class VideoActivityService implements IVActivityService {
    @Override
    public void init(Context context) {
    }

    public void start(Context context) {
    }
}
