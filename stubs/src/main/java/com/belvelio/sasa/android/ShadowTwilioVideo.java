// Stand-in for the Twilio Video SDK's native side (media engine and room connection): Robolectric shadows registered for every run.
package com.belvelio.sasa.android;

import android.content.Context;
import android.os.Handler;

import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalAudioTrackPublication;
import com.twilio.video.LocalDataTrack;
import com.twilio.video.LocalDataTrackPublication;
import com.twilio.video.LocalParticipant;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.LocalVideoTrackPublication;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.VideoCapturer;
import com.twilio.video.VideoConstraints;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import standin.server.Calls;

/**
 * The Twilio Video SDK's native side (its media engine and its connection to the video service), for the whole suite
 * (robolectric.properties): the SDK's Java classes run as served; what their native library would do is done here.
 * Local tracks are created (enabled or not, no picture or sound); Video.connect joins the room of the call stand-in
 * (standin.server.Calls) with the options' access token, as the participant that token was issued to; the room's
 * other connected clients are its remote participants, and they come and go as clients join and leave.
 */
public final class ShadowTwilioVideo {

    private static final AtomicLong handles = new AtomicLong(1);

    private ShadowTwilioVideo() {
    }

    /** A ConnectOptions value (its getters are the SDK's own). */
    private static String option(ConnectOptions options, String getter) {
        try {
            Method get = ConnectOptions.class.getDeclaredMethod(getter);
            get.setAccessible(true);
            return (String) get.invoke(options);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Video.connect without loading the native library (ReLinker): a Room, connected as the native side does. */
    @Implements(className = "com.twilio.video.Video", isInAndroidSdk = false)
    public static class Video {
        @Implementation
        protected static synchronized Room connect(Context context, ConnectOptions options, Room.Listener listener) throws Exception {
            Class<?> video = com.twilio.video.Video.class;
            Method proxy = video.getDeclaredMethod("roomListenerProxy", Room.Listener.class);
            proxy.setAccessible(true);
            Method callbackHandler = Class.forName("com.twilio.video.Util").getDeclaredMethod("createCallbackHandler");
            callbackHandler.setAccessible(true);
            Constructor<Room> create = Room.class.getDeclaredConstructor(Context.class, String.class, Handler.class, Room.Listener.class);
            create.setAccessible(true);
            Room room = create.newInstance(context.getApplicationContext(), option(options, "getRoomName"), callbackHandler.invoke(null), proxy.invoke(null, listener));
            Field rooms = video.getDeclaredField("rooms");
            rooms.setAccessible(true);
            @SuppressWarnings("unchecked") Set<Room> all = (Set<Room>) rooms.get(null);
            all.add(room);
            Method connect = Room.class.getDeclaredMethod("connect", ConnectOptions.class);
            connect.setAccessible(true);
            connect.invoke(room, options);
            return room;
        }
    }

    /** The phone's cameras (a front and a back one, as Robolectric's Camera reports them) behind the SDK's camera capturer. */
    @Implements(className = "com.twilio.video.CameraCapturer", isInAndroidSdk = false)
    public static class Camera {
        @Implementation
        protected static boolean isSourceAvailable(@ClassName("com.twilio.video.CameraCapturerFormatProvider") Object provider,
                                                   com.twilio.video.CameraCapturer.CameraSource source) throws Exception {
            // Unlike the SDK, which only reads the device's cameras, this stub adds a front and a
            // back camera to Robolectric's camera list when the list is empty, so a camera source
            // can be reported as available.
            if (android.hardware.Camera.getNumberOfCameras() == 0) {
                for (int facing : new int[]{android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK}) {
                    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                    info.facing = facing;
                    org.robolectric.shadows.ShadowCamera.addCameraInfo(android.hardware.Camera.getNumberOfCameras(), info);
                }
            }
            Method id = provider.getClass().getDeclaredMethod("getCameraId", com.twilio.video.CameraCapturer.CameraSource.class);
            id.setAccessible(true);
            return (int) id.invoke(provider, source) != -1;
        }
    }

    /** The media engine: one factory; tracks are made as the native factory makes them. */
    @Implements(className = "com.twilio.video.MediaFactory", isInAndroidSdk = false)
    public static class MediaFactory {
        private static Object instance;

        @Implementation
        protected static synchronized Object instance(Object owner, Context context) throws Exception {
            if (instance == null) {
                Class<?> factory = Class.forName("com.twilio.video.MediaFactory");
                Constructor<?> create = factory.getDeclaredConstructor(long.class);
                create.setAccessible(true);
                instance = create.newInstance(handles.incrementAndGet());
            }
            return instance;
        }

        @Implementation
        protected LocalAudioTrack createAudioTrack(Context context, boolean enabled, com.twilio.video.AudioOptions options, String name) throws Exception {
            Constructor<LocalAudioTrack> create = LocalAudioTrack.class.getDeclaredConstructor(long.class, String.class, String.class, boolean.class, Context.class);
            create.setAccessible(true);
            long handle = handles.incrementAndGet();
            LocalAudioTrack track = create.newInstance(handle, "audio-" + handle, name, enabled, context);
            ((Track) Shadow.extract(track)).enabled = enabled;
            return track;
        }

        @Implementation
        protected LocalVideoTrack createVideoTrack(Context context, boolean enabled, VideoCapturer capturer, VideoConstraints constraints, String name) throws Exception {
            Constructor<LocalVideoTrack> create = LocalVideoTrack.class.getDeclaredConstructor(long.class, boolean.class, VideoCapturer.class,
                    VideoConstraints.class, tvi.webrtc.VideoTrack.class, String.class, String.class, Context.class);
            create.setAccessible(true);
            long handle = handles.incrementAndGet();
            // This stub passes a null WebRTC track, so the local video track never carries frames;
            // a track made by the SDK's native factory is backed by a real WebRTC track.
            LocalVideoTrack track = create.newInstance(handle, enabled, capturer, constraints, null, "video-" + handle, name, context);
            ((Track) Shadow.extract(track)).enabled = enabled;
            return track;
        }

        @Implementation
        protected LocalDataTrack createDataTrack(Context context, boolean ordered, int maxPacketLifeTime, int maxRetransmits, String name) throws Exception {
            Constructor<LocalDataTrack> create = LocalDataTrack.class.getDeclaredConstructor(long.class, boolean.class, boolean.class, boolean.class,
                    int.class, int.class, String.class, String.class, Context.class);
            create.setAccessible(true);
            long handle = handles.incrementAndGet();
            return create.newInstance(handle, true, ordered, true, maxPacketLifeTime, maxRetransmits, "data-" + handle, name == null ? "" : name, context);
        }

        /**
         * This stub's release does nothing, unlike the SDK's, which frees the native media
         * factory; the one cached instance outlives every room.
         */
        @Implementation
        protected void release(Object owner) {
        }
    }

    /** A local track's on/off switch. */
    public static class Track {
        boolean enabled;

        @Implementation
        protected boolean nativeIsEnabled(long handle) {
            return enabled;
        }

        @Implementation
        protected void nativeEnable(long handle, boolean enabled) {
            this.enabled = enabled;
        }
    }

    @Implements(className = "com.twilio.video.LocalAudioTrack", isInAndroidSdk = false)
    public static class AudioTrack extends Track {
    }

    @Implements(className = "com.twilio.video.LocalVideoTrack", isInAndroidSdk = false)
    public static class VideoTrack extends Track {
    }

    /** Sends go nowhere (no other client reads data tracks). */
    @Implements(className = "com.twilio.video.LocalDataTrack", isInAndroidSdk = false)
    public static class DataTrack {
    }

    /** Publishing succeeds. */
    @Implements(className = "com.twilio.video.LocalParticipant", isInAndroidSdk = false)
    public static class Local {
        /**
         * This stub always reports that publishing succeeded and sends no media, unlike the SDK,
         * which publishes through the native participant to the video service.
         */
        @Implementation
        protected boolean nativePublishAudioTrack(long handle, LocalAudioTrack track, long trackHandle) {
            return true;
        }

        @Implementation
        protected boolean nativePublishVideoTrack(long handle, LocalVideoTrack track, long trackHandle) {
            return true;
        }

        @Implementation
        protected boolean nativePublishDataTrack(long handle, LocalDataTrack track, long trackHandle) {
            return true;
        }
    }

    /** A renderer a track's frames would be drawn into: no frames come. */
    @Implements(className = "tvi.webrtc.VideoRenderer", isInAndroidSdk = false)
    public static class Renderer {
    }

    /** A remote microphone: playback is switched on and off. */
    @Implements(className = "com.twilio.video.RemoteAudioTrack", isInAndroidSdk = false)
    public static class RemoteAudio {
    }

    /** Connected until it leaves the room. */
    @Implements(className = "com.twilio.video.RemoteParticipant", isInAndroidSdk = false)
    public static class Remote {
        boolean connected = true;

        @Implementation
        protected boolean nativeIsConnected(long handle) {
            return connected;
        }
    }

    /** The room's connection to the video service (Calls). */
    @Implements(className = "com.twilio.video.Room", isInAndroidSdk = false)
    public static class RoomConnection implements Calls.Peer {
        @RealObject
        Room room;
        private Room.Listener events;
        private Handler handler;
        private String identity;

        @Implementation
        protected long nativeConnect(ConnectOptions options, Room.Listener events, com.twilio.video.StatsListener stats, long mediaFactory, Handler handler) throws Exception {
            this.events = events;
            this.handler = handler;
            identity = Calls.identity(option(options, "getRoomName"), option(options, "getAccessToken"));
            List<String> present = identity == null ? null : Calls.connect(option(options, "getRoomName"), option(options, "getAccessToken"), this);
            if (present == null) {
                // This stub reports the failure synchronously, before Video.connect returns, while
                // the SDK delivers onConnectFailure later through the room's callback handler.
                events.onConnectFailure(room, newException(53106, "Room not found"));
                return 0;
            }
            long handle = handles.incrementAndGet();
            Constructor<LocalParticipant> local = LocalParticipant.class.getDeclaredConstructor(long.class, String.class, String.class, String.class,
                    List.class, List.class, List.class, Handler.class);
            local.setAccessible(true);
            LocalParticipant me = local.newInstance(handle, "PA" + identity, identity, "gll",
                    new ArrayList<LocalAudioTrackPublication>(), new ArrayList<LocalVideoTrackPublication>(), new ArrayList<LocalDataTrackPublication>(), handler);
            List<RemoteParticipant> remotes = new ArrayList<>();
            for (String other : present) {
                remotes.add(remote(other));
            }
            Method connected = Room.class.getDeclaredMethod("setConnected", String.class, String.class, LocalParticipant.class, List.class);
            connected.setAccessible(true);
            String sid = Calls.sid(option(options, "getRoomName"));
            connected.invoke(room, sid, "gll", me, remotes);
            // This stub calls onConnected and the subscription callbacks on the caller's thread
            // before Video.connect returns, unlike the SDK, where the room is first returned while
            // connecting and the callbacks arrive afterwards on its handler.
            events.onConnected(room);
            for (RemoteParticipant other : remotes) {
                subscribe(other);
            }
            return handle;
        }

        /** Another client in the room, with the microphone track every client publishes. */
        private RemoteParticipant remote(String other) throws Exception {
            Constructor<RemoteAudioTrackPublication> publication = RemoteAudioTrackPublication.class.getDeclaredConstructor(boolean.class,
                    boolean.class, String.class, String.class);
            publication.setAccessible(true);
            List<RemoteAudioTrackPublication> audio = new ArrayList<>();
            // This stub gives every remote participant exactly one audio track named "mic" and no
            // video or data tracks, whatever the other client published; the SDK reports the
            // tracks that were actually published.
            audio.add(publication.newInstance(false, true, "MT" + other, "mic"));
            Constructor<RemoteParticipant> create = RemoteParticipant.class.getDeclaredConstructor(String.class, String.class, List.class, List.class,
                    List.class, Handler.class, long.class);
            create.setAccessible(true);
            return create.newInstance(other, "PA" + other, audio, new ArrayList<RemoteVideoTrackPublication>(),
                    new ArrayList<RemoteDataTrackPublication>(), handler, handles.incrementAndGet());
        }

        /** Subscribes to the participant's microphone, as the room's automatic subscription does. */
        private static void subscribe(RemoteParticipant participant) throws Exception {
            Field proxy = RemoteParticipant.class.getDeclaredField("remoteParticipantListenerProxy");
            proxy.setAccessible(true);
            Constructor<com.twilio.video.RemoteAudioTrack> track = com.twilio.video.RemoteAudioTrack.class.getDeclaredConstructor(long.class,
                    String.class, String.class, boolean.class);
            track.setAccessible(true);
            for (RemoteAudioTrackPublication publication : participant.getRemoteAudioTracks()) {
                ((RemoteParticipant.Listener) proxy.get(participant)).onAudioTrackSubscribed(participant, publication,
                        track.newInstance(handles.incrementAndGet(), publication.getTrackSid(), publication.getTrackName(), true));
            }
        }

        @Override
        public void joined(String other) {
            try {
                RemoteParticipant participant = remote(other);
                events.onParticipantConnected(room, participant);
                subscribe(participant);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void left(String other) {
            for (RemoteParticipant p : room.getRemoteParticipants()) {
                if (p.getIdentity().equals(other)) {
                    ((Remote) Shadow.extract(p)).connected = false;
                    events.onParticipantDisconnected(room, p);
                }
            }
        }

        @Implementation
        protected void nativeDisconnect(long handle) {
            Calls.disconnect(room.getName(), identity);
            // This stub calls onDisconnected at once with a null exception, on the thread that
            // disconnects, while the SDK posts it later through the room's callback handler.
            events.onDisconnected(room, null);
        }

        private static TwilioException newException(int code, String message) throws Exception {
            Constructor<TwilioException> create = TwilioException.class.getDeclaredConstructor(int.class, String.class, String.class);
            create.setAccessible(true);
            return create.newInstance(code, message, null);
        }
    }
}
