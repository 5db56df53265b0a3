// Stand-in for Agora RTM's RtmClient (io.agora.rtm cloud SDK, not served): no network. login
// succeeds locally for a non-empty user id (the token isn't checked), channels are local (see
// RtmChannel), release() logs out and leaves this client's channels. Callbacks run on the
// caller's thread.
package io.agora.rtm;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RtmClient {
    static final int ERR_NOT_LOGGED_IN = 102;
    static final int ERR_INVALID_ARGUMENT = 3;

    private final RtmClientListener listener;
    private final List<RtmChannel> channels = new ArrayList<>();
    private String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId is empty");
        }
        return new RtmClient(listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onFailure(new ErrorInfo(ERR_INVALID_ARGUMENT, "user id is empty"));
            }
            return;
        }
        this.userId = userId;
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        RtmChannel channel = new RtmChannel(this, channelId, channelListener);
        channels.add(channel);
        return channel;
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public void release() {
        for (RtmChannel channel : new ArrayList<>(channels)) {
            channel.leave(null);
        }
        channels.clear();
        userId = null;
    }

    String getUserId() {
        return userId;
    }
}
