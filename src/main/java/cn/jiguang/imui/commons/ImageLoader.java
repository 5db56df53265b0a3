package cn.jiguang.imui.commons;

import android.widget.ImageView;

/**
 * Loads the pictures of the message list (avatars, photos, video covers).
 */
public interface ImageLoader {

    void loadAvatarImage(ImageView imageView, String string);

    void loadImage(ImageView imageView, String string);

    void loadVideo(ImageView imageView, String string);
}
