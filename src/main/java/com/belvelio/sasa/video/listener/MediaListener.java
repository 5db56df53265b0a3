/*
 * Callback contract for incoming data-track messages. Text arrives as a String with its label,
 * binary data as a ByteBuffer, each with the RemoteDataTrackHolder it came from.
 */
package com.belvelio.sasa.video.listener;

import androidx.annotation.NonNull;

import com.belvelio.sasa.video.review.RemoteDataTrackHolder;

import java.nio.ByteBuffer;

public interface MediaListener {
    /**
     * 接受文本信息
     */
    void onTextReceived(@NonNull final RemoteDataTrackHolder trackHolder,
                        @NonNull String label,
                        String message);

    /**
     * 接受二进制数据
     */
    void onBinaryReceived(@NonNull final RemoteDataTrackHolder trackHolder,
                          @NonNull ByteBuffer message,
                          String label);
}
