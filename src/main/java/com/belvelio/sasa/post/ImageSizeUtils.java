package com.belvelio.sasa.post;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Sizes of moment images in the feed and forward cards.
 */
public class ImageSizeUtils {

    private ImageSizeUtils() {
    }

    /** a / b rounded half-up to scale decimals; 0 when b is 0. */
    public static double divideDecimal(double a, double b, int scale) {
        if (b == 0) {
            return 0;
        }
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** Height that keeps the picture's aspect ratio at the given width; width when the size is unknown. */
    public static int widthForRatio(int width, int picWidth, int picHeight) {
        if (picWidth <= 0 || picHeight <= 0) {
            return width;
        }
        return (int) ((long) width * picHeight / picWidth);
    }

    /**
     * Height for a row of pictures: the first picture's height at the given width, capped at
     * maxHeight. An empty list or unknown size gives maxHeight.
     */
    public static int limitHeightByFirstImage(List<PostArticleInfoBean> pics, int width, int maxHeight) {
        if (pics == null || pics.isEmpty()) {
            return maxHeight;
        }
        PostArticleInfoBean first = pics.get(0);
        if (first.getWidth() <= 0 || first.getHeight() <= 0) {
            return maxHeight;
        }
        return Math.min(widthForRatio(width, first.getWidth(), first.getHeight()), maxHeight);
    }
}
