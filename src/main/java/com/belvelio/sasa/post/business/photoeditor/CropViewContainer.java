/*
 * A LinearLayout subclass with only the Context constructor and no behaviour of its own.
 */
package com.belvelio.sasa.post.business.photoeditor;

import android.content.Context;
import android.widget.LinearLayout;

public class CropViewContainer extends LinearLayout{
    public CropViewContainer(Context context) {
        super(context);
    }
}
