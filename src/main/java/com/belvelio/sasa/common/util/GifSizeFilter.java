package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.Point;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.R;
import com.zhihu.matisse.b.a;
import com.zhihu.matisse.internal.a.d;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.b;

import java.util.HashSet;
import java.util.Set;

public class GifSizeFilter extends a {

  private int minWidth;
  private int minHeight;
  private int maxSize;

  @Override
  public Set<MimeType> a() {
    return new HashSet<MimeType>() {{
      add(MimeType.GIF);
    }};
  }

  @Override
  public b a(Context context, Item item) {
    if (!b(context, item)) {
      return null;
    }

    Point size = d.a(context.getContentResolver(), item.getContentUri());
    if (size.x < minWidth || size.y < minHeight || (maxSize > 0 && item.size > maxSize)) {
      return new b(1, StringUtils2.formatString(
          R.string.error_gif,
          minWidth,
          String.valueOf(d.a(maxSize))));
    }
    return null;
  }
}
