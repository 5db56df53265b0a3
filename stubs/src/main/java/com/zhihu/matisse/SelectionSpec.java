// Stand-in for Matisse's SelectionSpec (not served): the options of the selection being made.
package com.zhihu.matisse;

import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class SelectionSpec {
    private static SelectionSpec current = new SelectionSpec();

    public Set<MimeType> mimeTypes = EnumSet.allOf(MimeType.class);
    public boolean mediaTypeExclusive = true;
    public int maxSelectable = 1;
    public final List<Filter> filters = new ArrayList<>();
    public String saveDir;
    public int defaultTab;

    static SelectionSpec newInstance() {
        current = new SelectionSpec();
        return current;
    }

    public static SelectionSpec getInstance() {
        return current;
    }
}
