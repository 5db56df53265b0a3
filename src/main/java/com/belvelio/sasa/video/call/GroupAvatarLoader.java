/*
 * Shows a group's avatar by combining up to four members' images into one bitmap, using the JSON
 * member list as both the view tag and the cache key. A cached bitmap is shown at once while the
 * combined image is rebuilt in the background with signed request headers; an empty or "[]" list,
 * or an exception while setting up the builder, shows the default group icon instead.
 */
package com.belvelio.sasa.video.call;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.helper.Builder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupAvatarLoader {
    public static void loadGroupAvatar(ImageView imageView, String imagesJson) {
        if (!TextUtils.isEmpty(imagesJson) && !"[]".equals(imagesJson)) {
            // The tag lets the asynchronous callback check that a recycled ImageView still shows
            // this same group before writing to it.
            imageView.setTag(R.id.tag_group_image, imagesJson);
            final Bitmap cachedBitmap = ImageUtils.getCachedBitmap(imagesJson);
            if (cachedBitmap != null)
                imageView.setImageBitmap(cachedBitmap);

            String[] urls;
            try {
                JSONArray jsonArray = new JSONArray(imagesJson);
                // Caps the grid at four images: a six-member array yields four URLs, a two-member
                // array yields two.
                int length = jsonArray.length() <= 4 ? jsonArray.length() : 4;
                urls = new String[length];
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    urls[i] = ImageUtils.resolveUrl(jsonObject.getString("userId"), jsonObject.getString("image"));
                }
            } catch (Exception e) {
                // Any malformed entry discards every parsed URL and leaves a single empty URL, so
                // the builder still runs.
                urls = new String[]{""};
            }

            try {
                // Entries 1 and 2 of the signature array become the param and sign headers; entry
                // 0 is not sent.
                final String signParams[] = SignatureUtils.getSignParams();
                Builder builder = CombineBitmap.init(BaseApplication.getInstance());
                builder.setLayoutManager(new com.othershe.combinebitmap.layout.WechatLayoutManager())
                        .addHeader("h_open_uid", UserCookies.getUserInfo().getUserId())
                        .addHeader("param", signParams[1])
                        .addHeader("sign", signParams[2])
                        .setSize(180).setGap(2)
                        .setUrls(urls)
                        .setPlaceholder(ImageUtils.colorLineLight)
                        .setOnProgressListener(new com.othershe.combinebitmap.listener.OnProgressListener() {
                            @Override
                            public void onComplete(Bitmap bitmap) {
                                if (imageView.getTag(R.id.tag_group_image) != null && imageView.getTag(R.id.tag_group_image).equals(imagesJson)) {
                                    // When a cached bitmap was already displayed it stays on
                                    // screen, but the fresh bitmap still replaces the cache entry.
                                    if (cachedBitmap == null)
                                        imageView.setImageBitmap(bitmap);
                                    ImageUtils.cacheBitmap(bitmap, imagesJson);
                                }
                            }

                            @Override
                            public void onStart() {

                            }
                        }).build();
            } catch (Exception e) {
                ImageUtils.loadResource(imageView, R.drawable.common_icon_default_group);
            }
        } else {
            ImageUtils.loadResource(imageView, R.drawable.common_icon_default_group);
        }
    }
}
