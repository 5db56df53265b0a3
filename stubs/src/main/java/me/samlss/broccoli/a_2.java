// Stand-in for Broccoli under the obfuscated name a (a_2 after decompiling) the adapters use:
// a(parent, ids) adds placeholders, c()=show, b()=remove, a()=clear.
package me.samlss.broccoli;

import android.view.ViewGroup;

public class a_2 extends Broccoli {

    public a_2 a(ViewGroup parent, int[] ids) {
        addPlaceholders(parent, ids);
        return this;
    }
}
