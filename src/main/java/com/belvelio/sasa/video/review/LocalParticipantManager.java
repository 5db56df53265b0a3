/*
 * Wraps a Twilio LocalParticipant so that tracks held by AudioTrackHolder and VideoTrackHolder can
 * be published and unpublished, encoding parameters set, and publication events relayed.
 * setLocalParticipant must come first: the publish methods return early without a participant, and
 * setTrackListener dereferences it directly. setTrackListener turns each Twilio
 * LocalParticipant.Listener callback into a LocalTrackListener call, wrapping the Twilio objects
 * in this package's holder and publication types. trackPublished records whether this manager last
 * published or unpublished the video track.
 */
package com.belvelio.sasa.video.review;

import androidx.annotation.NonNull;

import com.twilio.video.EncodingParameters;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalAudioTrackPublication;
import com.twilio.video.LocalDataTrack;
import com.twilio.video.LocalDataTrackPublication;
import com.twilio.video.LocalParticipant;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.LocalVideoTrackPublication;
import com.twilio.video.NetworkQualityLevel;
import com.twilio.video.TwilioException;

public class LocalParticipantManager {

    private LocalParticipant localParticipant;

    private boolean trackPublished = false;

    public void setLocalParticipant(LocalParticipant participant){
        localParticipant = participant;
    }

    /**
     * Publishes the audio track first and the video track only when avPublished is true. All
     * checks run before anything is published, so a missing video track blocks the audio publish
     * too; the audio track itself is not checked. Example: with both holders filled and
     * avPublished false, only audio is published and trackPublished is left unchanged.
     */
    public void publishTracks(AudioTrackHolder audioHolder,VideoTrackHolder videoHolder,boolean avPublished){
        if(audioHolder == null){
            return;
        }
        if(videoHolder == null){
            return;
        }
        if(localParticipant == null){
            return;
        }
        if(videoHolder.getVideoTrack() == null){
            return;
        }
        localParticipant.publishTrack(audioHolder.getAudioTrack());
        if (avPublished) {
            trackPublished = true;
            localParticipant.publishTrack(videoHolder.getVideoTrack());
        }
    }

    /**
     * Returns false only when no participant is set. With a participant it returns true whether or
     * not publishTrack asked for publishing. videoHolder is not null-checked, so it must be
     * non-null whenever publishTrack is true.
     */
    public boolean publishVideoTrack(VideoTrackHolder videoHolder,boolean publishTrack){
        if(localParticipant == null){
            return false;
        }
        if (publishTrack) {
            trackPublished = true;
            localParticipant.publishTrack(videoHolder.getVideoTrack());
        }
        return true;
    }

    /**
     * A missing participant, holder or track makes this a no-op that leaves trackPublished as it
     * was.
     */
    public void unpublishVideoTrack(VideoTrackHolder videoHolder){
        if(localParticipant == null){
            return;
        }
        if(videoHolder == null){
            return;
        }
        if(videoHolder.getVideoTrack() == null){
            return;
        }
        trackPublished = false;
        localParticipant.unpublishTrack(videoHolder.getVideoTrack());
    }

    /**
     * Null parameters or a missing participant make this a no-op.
     */
    public void setEncodingParameters(EncodingParameters parameters){
        if(parameters == null){
            return;
        }
        if(localParticipant == null){
            return;
        }
        localParticipant.setEncodingParameters(parameters);
    }

    /**
     * This replaces any listener already set on the participant. Every callback creates a new
     * LocalParticipantManager around the callback's participant, so the manager the listener
     * receives is not this instance and starts with trackPublished false.
     */
    public void setTrackListener(@NonNull LocalTrackListener listener) {
        localParticipant.setListener(new LocalParticipant.Listener() {
            @Override
            public void onAudioTrackPublished(@NonNull LocalParticipant localParticipant, @NonNull LocalAudioTrackPublication localAudioTrackPublication) {
                LocalParticipantManager participantManager = new LocalParticipantManager();
                participantManager.setLocalParticipant(localParticipant);
                LocalAudioPublication localAudioPublication = new LocalAudioPublication(localAudioTrackPublication);
                listener.audioPublished(participantManager,localAudioPublication);
            }

            @Override
            public void onAudioTrackPublicationFailed(@NonNull LocalParticipant localParticipant, @NonNull LocalAudioTrack localAudioTrack, @NonNull TwilioException e) {
                LocalParticipantManager participantManager = new LocalParticipantManager();
                participantManager.setLocalParticipant(localParticipant);
                // The failed track is put into a new holder with setAudioTrack, not
                // createAudioTrack, so no track is created or released here.
                AudioTrackHolder audioTrackHolder = new AudioTrackHolder();
                audioTrackHolder.setAudioTrack(localAudioTrack);
                TwilioExceptionWrapper exceptionWrapper = new TwilioExceptionWrapper(e);
                listener.audioPublicationFailed(participantManager,audioTrackHolder,exceptionWrapper);
            }

            @Override
            public void onVideoTrackPublished(@NonNull LocalParticipant localParticipant, @NonNull LocalVideoTrackPublication localVideoTrackPublication) {
                LocalParticipantManager participantManager = new LocalParticipantManager();
                participantManager.setLocalParticipant(localParticipant);
                LocalVideoPublication publication = new LocalVideoPublication(localVideoTrackPublication);
                listener.videoPublished(participantManager,publication);
            }

            @Override
            public void onVideoTrackPublicationFailed(@NonNull LocalParticipant localParticipant, @NonNull LocalVideoTrack localVideoTrack, @NonNull TwilioException twilioException) {
                LocalParticipantManager participantManager = new LocalParticipantManager();
                participantManager.setLocalParticipant(localParticipant);
                // As with audio, setVideoTrack only stores the failed track in a new holder;
                // nothing is created or released.
                VideoTrackHolder videoTrackHolder = new VideoTrackHolder();
                videoTrackHolder.setVideoTrack(localVideoTrack);
                TwilioExceptionWrapper exceptionWrapper = new TwilioExceptionWrapper(twilioException);
                listener.videoPublicationFailed(participantManager,videoTrackHolder,exceptionWrapper);
            }

            @Override
            public void onDataTrackPublished(@NonNull LocalParticipant localParticipant, @NonNull LocalDataTrackPublication localDataTrackPublication) {
                LocalParticipantManager participantManager = new LocalParticipantManager();
                participantManager.setLocalParticipant(localParticipant);
                LocalDataPublication publication = new LocalDataPublication(localDataTrackPublication);
                listener.dataPublished(participantManager,publication);
            }

            @Override
            public void onDataTrackPublicationFailed(@NonNull LocalParticipant localParticipant, @NonNull LocalDataTrack localDataTrack, @NonNull TwilioException e) {
                LocalParticipantManager participantManager = new LocalParticipantManager();
                participantManager.setLocalParticipant(localParticipant);
                // The failed data track is only stored in a new holder through setDataTrack.
                DataTrackHolder dataTrackHolder = new DataTrackHolder();
                dataTrackHolder.setDataTrack(localDataTrack);
                TwilioExceptionWrapper exceptionWrapper = new TwilioExceptionWrapper(e);
                listener.dataPublicationFailed(participantManager,dataTrackHolder,exceptionWrapper);
            }

            @Override
            public void onNetworkQualityLevelChanged(@NonNull LocalParticipant localParticipant, @NonNull NetworkQualityLevel networkQualityLevel) {
                LocalParticipantManager participantManager = new LocalParticipantManager();
                participantManager.setLocalParticipant(localParticipant);
                // The quality level reaches the listener wrapped in a NetworkQualityHolder.
                NetworkQualityHolder qualityHolder = new NetworkQualityHolder(networkQualityLevel);
                listener.networkQualityChanged(participantManager,qualityHolder);
            }
        });
    }

    /**
     * Implementers must handle all seven events, and each manager passed in is a fresh wrapper
     * around the Twilio participant.
     */
    public interface  LocalTrackListener{
        void audioPublished(LocalParticipantManager manager,LocalAudioPublication publication);

        void videoPublished(@NonNull LocalParticipantManager manager,@NonNull LocalVideoPublication publication);

        void videoPublicationFailed(@NonNull LocalParticipantManager manager,@NonNull VideoTrackHolder track, @NonNull TwilioExceptionWrapper twilioException);

        void audioPublicationFailed(@NonNull LocalParticipantManager manager,@NonNull AudioTrackHolder track,@NonNull TwilioExceptionWrapper twilioException);

        void dataPublished(@NonNull LocalParticipantManager manager,@NonNull LocalDataPublication publication);

        void dataPublicationFailed(@NonNull LocalParticipantManager manager,@NonNull DataTrackHolder track, @NonNull TwilioExceptionWrapper twilioException);

        void networkQualityChanged(@NonNull LocalParticipantManager localParticipant,@NonNull NetworkQualityHolder networkQualityLevel);
    }
}
