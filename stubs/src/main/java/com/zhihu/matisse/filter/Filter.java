// Stand-in for Matisse's Filter (not served by Maven Central).
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.b;

import java.util.Set;

public abstract class Filter extends com.zhihu.matisse.b.a {

    protected abstract Set<MimeType> constraintTypes();

    public abstract IncapableCause filter(Context context, Item item);

    @Override
    protected Set<MimeType> a() {
        return constraintTypes();
    }

    @Override
    public b a(Context context, Item item) {
        return filter(context, item);
    }
}
