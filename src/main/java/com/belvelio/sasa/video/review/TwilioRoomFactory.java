/*
 * Process-wide singleton that creates local audio and video tracks under fixed names, builds
 * Twilio connect options from room info and call settings, and connects to a room. connect wraps
 * the caller's listener in a RoomListenerAdapter, calls Video.connect, wraps the returned room and
 * registers that wrapper as VideoRoomManager's current room before returning it. It also chooses a
 * camera source, favouring the front camera, and reports whether a camera configuration uses the
 * back camera.
 */
package com.belvelio.sasa.video.review;

import android.content.Context;

import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.video.call.CallSettings;
import com.belvelio.sasa.video.call.CameraConfig;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalDataTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.NetworkQualityConfiguration;
import com.twilio.video.NetworkQualityVerbosity;
import com.twilio.video.Room;
import com.twilio.video.Video;
import com.twilio.video.VideoCapturer;

import java.util.Collections;

public class TwilioRoomFactory {
    private final String micTrackName = "mic";
    private final String cameraTrackName = "camera";
    private static TwilioRoomFactory instance;

    private TwilioRoomFactory() {

    }

    /**
     * synchronized so that concurrent first calls still create exactly one instance.
     */
    public static synchronized TwilioRoomFactory getInstance() {
        if (null == instance) {
            instance = new TwilioRoomFactory();
        }
        return instance;
    }

    public LocalAudioTrack createAudioTrack(Context context, boolean enabled) {
        return LocalAudioTrack.create(context, enabled, micTrackName);
    }

    public LocalVideoTrack createVideoTrack(Context context, boolean enabled, VideoCapturer videoCapturer) {
        return LocalVideoTrack.create(context, enabled, videoCapturer, cameraTrackName);
    }

    /**
     * Returns the builder rather than built options, so callers can add further options before
     * calling build; connect builds it directly.
     */
    public ConnectOptions.Builder buildConnectOptions(VideoRoomBean roomInfo, CallSettings callSettings, LocalDataTrack dataTrack) {
        NetworkQualityVerbosity minNetworkQualityVerbosity;
        NetworkQualityVerbosity maxNetworkQualityVerbosity;
        {
            // Both verbosity arguments passed to NetworkQualityConfiguration are the minimal
            // level.
            minNetworkQualityVerbosity =
                    NetworkQualityVerbosity.NETWORK_QUALITY_VERBOSITY_MINIMAL;
            maxNetworkQualityVerbosity =
                    NetworkQualityVerbosity.NETWORK_QUALITY_VERBOSITY_MINIMAL;
        }

        NetworkQualityConfiguration networkQualityConfiguration =
                new NetworkQualityConfiguration(
                        minNetworkQualityVerbosity,
                        maxNetworkQualityVerbosity);
        /*
         * Build the connection options and enable network quality.
         */
        ConnectOptions.Builder builder = new ConnectOptions.Builder(roomInfo.getAccessToken())
                .roomName(roomInfo.getUniqueName())
                .enableNetworkQuality(true)
                .networkQualityConfiguration(networkQualityConfiguration);

        // The data track is attached only when given; connect passes its hangup track here.
        if (null != dataTrack) {
            builder.dataTracks(Collections.singletonList(dataTrack));
        }

        // Each preference list holds a single codec taken from the call settings.
        builder.preferAudioCodecs(Collections.singletonList(callSettings.getAudioCodec()));
        builder.preferVideoCodecs(Collections.singletonList(callSettings.getVideoCodec()));
        builder.encodingParameters(callSettings.getEncodingParameters());
        // When automatic subscription is off, remote tracks stay unsubscribed, and
        // RemoteParticipantWrapper.attachFirstVideoRenderer then attaches nothing.
        builder.enableAutomaticSubscription(callSettings.getAutomaticSubscription());

        return builder;
    }

    public RoomWrapper connect(Context context, VideoRoomBean roomInfo, CallSettings callSettings, LocalDataTrack hangupTrack, RoomEventListener eventListener) {
        RoomListenerAdapter listenerAdapter = new RoomListenerAdapter(eventListener);
        Room. Listener listener = listenerAdapter. getListener();
        // Video.connect returns the room at once and reports the outcome later through the
        // listener.
        Room twRoom = Video.connect(context, buildConnectOptions(roomInfo, callSettings, hangupTrack).build(), listener);
          RoomWrapper roomWrapper = new RoomWrapper(twRoom);
          // The wrapper becomes the current room before the connection completes, so its
          // isConnected stays false until Twilio reaches CONNECTED.
          VideoRoomManager.getInstance().setCurrentRoom(roomWrapper);
          return roomWrapper;
    }

    public CameraCapturer.CameraSource getPreferredCameraSource(){
        // Falls back to the back camera whenever the front one is unavailable, without checking
        // that the back camera exists.
        if (CameraCapturer.isSourceAvailable(CameraCapturer.CameraSource.FRONT_CAMERA)) {
            return CameraCapturer.CameraSource.FRONT_CAMERA;
        } else {
            return CameraCapturer.CameraSource.BACK_CAMERA;
        }
    }

    public boolean isBackCamera(CameraConfig cameraConfig){
        // True only for the back camera; a null cameraConfig throws NullPointerException.
        if (cameraConfig.getCameraSource() == CameraCapturer.CameraSource.BACK_CAMERA) {
            return true;
        } else {
            return false;
        }
    }
}
