// Stand-in for Agora RTM's RtmChannel (io.agora.rtm cloud SDK, not served): a channel inside this
// process. join/leave need a logged-in client; members are the joined local channels of the same
// id, which get onMemberJoined/onMemberLeft and onMemberCountUpdated. sendMessage delivers the
// message to the other joined local channels of that id (the sender, as with the SDK, gets no copy).
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmChannel {
    private static final Map<String, List<RtmChannel>> JOINED = new HashMap<>();

    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private RtmChannelMember self;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which answers later from its own thread, this stub calls the callback and
     * the other local channels' onMemberJoined and onMemberCountUpdated synchronously on the
     * caller's thread, before join returns. Only channels in this process count as members;
     * members on other devices never appear.
     */
    public void join(ResultCallback<Void> callback) {
        String userId = client.getUserId();
        if (userId == null) {
            fail(callback, RtmClient.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<RtmChannel> others;
        int count;
        synchronized (JOINED) {
            List<RtmChannel> joined = JOINED.get(channelId);
            if (joined == null) {
                joined = new ArrayList<>();
                JOINED.put(channelId, joined);
            }
            if (!joined.contains(this)) {
                joined.add(this);
            }
            self = new RtmChannelMember(userId);
            others = new ArrayList<>(joined);
            others.remove(this);
            count = joined.size();
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
        for (RtmChannel other : others) {
            if (other.listener != null) {
                other.listener.onMemberJoined(self);
            }
        }
        notifyCount(others, count);
    }

    public void leave(ResultCallback<Void> callback) {
        List<RtmChannel> others;
        int count;
        RtmChannelMember left;
        synchronized (JOINED) {
            List<RtmChannel> joined = JOINED.get(channelId);
            if (joined == null || !joined.remove(this)) {
                others = null;
                count = 0;
            } else {
                others = new ArrayList<>(joined);
                count = joined.size();
                if (joined.isEmpty()) {
                    JOINED.remove(channelId);
                }
            }
            left = self;
            self = null;
        }
        if (others == null) {
            fail(callback, RtmClient.ERR_NOT_LOGGED_IN, "not in channel " + channelId);
            return;
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
        for (RtmChannel other : others) {
            if (other.listener != null) {
                other.listener.onMemberLeft(left);
            }
        }
        notifyCount(others, count);
    }

    /**
     * Delivery here is synchronous and reaches only channels of this id joined in this process,
     * whereas the SDK sends through its servers to members on any device and answers
     * asynchronously.
     */
    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        RtmChannelMember from;
        List<RtmChannel> others;
        synchronized (JOINED) {
            from = self;
            List<RtmChannel> joined = JOINED.get(channelId);
            others = joined == null ? new ArrayList<>() : new ArrayList<>(joined);
        }
        if (from == null) {
            fail(callback, RtmClient.ERR_NOT_LOGGED_IN, "not in channel " + channelId);
            return;
        }
        others.remove(this);
        for (RtmChannel other : others) {
            if (other.listener != null) {
                other.listener.onMessageReceived(message, from);
            }
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        List<RtmChannelMember> members = new ArrayList<>();
        synchronized (JOINED) {
            if (self == null) {
                members = null;
            } else {
                for (RtmChannel channel : JOINED.get(channelId)) {
                    members.add(channel.self);
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (members == null) {
            callback.onFailure(new ErrorInfo(RtmClient.ERR_NOT_LOGGED_IN, "not in channel " + channelId));
        } else {
            callback.onSuccess(members);
        }
    }

    private void notifyCount(List<RtmChannel> others, int count) {
        if (self != null && listener != null) {
            listener.onMemberCountUpdated(count);
        }
        for (RtmChannel other : others) {
            if (other.listener != null) {
                other.listener.onMemberCountUpdated(count);
            }
        }
    }

    private static void fail(ResultCallback<Void> callback, int code, String description) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(code, description));
        }
    }
}
