/*
 * Matisse filter for GIF items only. It rejects a GIF narrower than minWidth or shorter than
 * minHeight pixels, or one larger than maxSize bytes when maxSize is positive; needFiltering lets
 * other MIME types pass unchecked.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.Point;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.R;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

public class GifSizeFilter extends Filter {

  private int minWidth;
  private int minHeight;
  private int maxSize;

  @Override
  public Set<MimeType> constraintTypes() {
    return new HashSet<MimeType>() {{
      add(MimeType.GIF);
    }};
  }

  @Override
  public IncapableCause filter(Context context, Item item) {
    if (!needFiltering(context, item)) {
      return null;
    }

    Point size = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
    // A maxSize of zero or less turns the byte limit off, while both dimension checks always run;
    // returning null accepts the item.
    if (size.x < minWidth || size.y < minHeight || (maxSize > 0 && item.size > maxSize)) {
      return new IncapableCause(1, StringUtils2.formatString(
          R.string.error_gif,
          minWidth,
          String.valueOf(PhotoMetadataUtils.getSizeInMB(maxSize))));
    }
    return null;
  }
}
