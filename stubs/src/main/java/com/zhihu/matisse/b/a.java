// Stand-in for Matisse's Filter under its obfuscated name b.a: a()=constraintTypes,
// a(context, item)=filter, b(context, item)=needFiltering.
package com.zhihu.matisse.b;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.b;

import java.util.Set;

public abstract class a {

    protected abstract Set<MimeType> a();

    /** Null accepts the item; a cause rejects it and its message is shown. */
    public abstract b a(Context context, Item item);

    /** True when the item is of a type this filter checks. */
    public boolean b(Context context, Item item) {
        for (MimeType type : a()) {
            if (type.toString().equals(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
