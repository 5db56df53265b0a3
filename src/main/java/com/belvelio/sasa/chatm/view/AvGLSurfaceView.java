/*
 * A SurfaceView that holds a CameraHelper; the one- and two-argument constructors create it
 * through initCamera, while the three-argument constructor skips that call and leaves the field
 * null.
 */
package com.belvelio.sasa.chatm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.norvatix.core.CameraHelper;

public class AvGLSurfaceView extends SurfaceView {
    CameraHelper cameraHelper;

    public AvGLSurfaceView(Context context) {
        super(context);
        initCamera();
    }

    public AvGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCamera();
    }

    public AvGLSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private void initCamera() {
        cameraHelper = new CameraHelper();
    }

}
