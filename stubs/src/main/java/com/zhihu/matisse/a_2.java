// Stand-in for Matisse under its obfuscated name a (a_2 after decompiling).
package com.zhihu.matisse;

import android.app.Activity;

public class a_2 extends Matisse {

    private a_2(Activity activity) {
        super(activity);
    }
}
