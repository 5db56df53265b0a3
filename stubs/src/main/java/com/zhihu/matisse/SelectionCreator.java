// Stand-in for Matisse's SelectionCreator (not served), with the obfuscated names the app calls:
// a(Set[, boolean])=choose, a(boolean)=countable, a(int)=maxSelectable, a(Filter)=addFilter,
// a(String)=save directory (fork), a(CaptureStrategy), a(float)=thumbnailScale, a(ImageEngine),
// b(int)=restrictOrientation, c(int)=gridExpectedSize, e(int)=first media tab (fork: 0 all,
// 1 video, 2 image), d(int)=forResult. b/c/d/e(boolean) switch options of Matisse's own grid UI
// (capture, crop, original, preview); the stand-in picks with the system picker, which has none.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.EnumSet;
import java.util.Set;

public class SelectionCreator {
    private final Matisse matisse;
    private final SelectionSpec spec;

    SelectionCreator(Matisse matisse) {
        this.matisse = matisse;
        this.spec = SelectionSpec.newInstance();
    }

    public SelectionCreator a(Set<MimeType> mimeTypes) {
        return a(mimeTypes, true);
    }

    public SelectionCreator a(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        spec.mimeTypes = EnumSet.copyOf(mimeTypes);
        spec.mediaTypeExclusive = mediaTypeExclusive;
        return this;
    }

    public SelectionCreator a(boolean countable) {
        return this;
    }

    public SelectionCreator a(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        spec.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator a(com.zhihu.matisse.b.a filter) {
        spec.filters.add(filter);
        return this;
    }

    public SelectionCreator a(String saveDir) {
        spec.saveDir = saveDir;
        return this;
    }

    public SelectionCreator a(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator a(float thumbnailScale) {
        return this;
    }

    public SelectionCreator a(com.zhihu.matisse.a.a_2 imageEngine) {
        return this;
    }

    public SelectionCreator b(boolean enable) {
        return this;
    }

    public SelectionCreator c(boolean enable) {
        return this;
    }

    public SelectionCreator d(boolean enable) {
        return this;
    }

    public SelectionCreator e(boolean enable) {
        return this;
    }

    public SelectionCreator b(int orientation) {
        return this;
    }

    public SelectionCreator c(int gridExpectedSize) {
        return this;
    }

    public SelectionCreator e(int defaultTab) {
        spec.defaultTab = defaultTab;
        return this;
    }

    public void d(int requestCode) {
        Activity activity = matisse.activity.get();
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }
}
