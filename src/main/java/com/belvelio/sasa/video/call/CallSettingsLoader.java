/*
 * Turns stored user preferences plus two bitrate strings into a CallSettings object. loadConfig is
 * the entry point: it substitutes default bitrates when either string is empty, logs the inputs,
 * fetches the app's default SharedPreferences and hands them to buildConfig. buildConfig stores
 * those preferences in a field that the private parse helpers then read, so the helpers must only
 * run after that assignment. Unknown codec names fall back to Opus and VP8 rather than failing.
 */
package com.belvelio.sasa.video.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.twilio.video.AudioCodec;
import com.twilio.video.EncodingParameters;
import com.twilio.video.G722Codec;
import com.twilio.video.H264Codec;
import com.twilio.video.IsacCodec;
import com.twilio.video.OpusCodec;
import com.twilio.video.PcmaCodec;
import com.twilio.video.PcmuCodec;
import com.twilio.video.VideoCodec;
import com.twilio.video.Vp8Codec;
import com.twilio.video.Vp9Codec;

public class CallSettingsLoader {
    /**
     * Index order matters: buildConfig passes entry 0 of the video names (VP8) and entry 1 of the
     * audio names (opus) as the defaults used when no preference is stored.
     */
    private static final String[] videoCodecNames = {"VP8", "H264", "VP9"};
    private static final String[] audioCodecNames = {"isac", "opus", "PCMA", "PCMU", "G722"};

    private SharedPreferences preferences;
    private static CallSettingsLoader instance;

    // Creates a fresh loader on every call
    public static CallSettingsLoader getInstance() {
        return instance = new CallSettingsLoader();
    }

    /**
     * Builds each setting in turn; the bitrate strings must already be decimal integers, because
     * createEncodingParameters parses them with no fallback.
     */
    public CallSettings buildConfig(SharedPreferences defaultPreferences, String maxAudioBitrate, String maxVideoBitrate) {
        preferences = defaultPreferences;
        CallSettings callSettings = new CallSettings();
        callSettings.setAudioCodec(parseAudioCodec("audio_codec", audioCodecNames[1]));
        callSettings.setVideoCodec(parseVideoCodec("video_codec", videoCodecNames[0]));
        callSettings.setAutomaticSubscription(getBooleanPref("enable_automatic_subscription", true));
        callSettings.setEncodingParameters(createEncodingParameters(maxAudioBitrate, maxVideoBitrate));
        return callSettings;
    }

    /**
     * The switch matches the stored name case-sensitively, so a value such as "OPUS" or "pcma"
     * reaches the default branch and yields Opus, the same result as a missing key.
     */
    private AudioCodec parseAudioCodec(String audioCodecKey, String defaultValue) {
        String audiocodec = preferences.getString(audioCodecKey, defaultValue);

        AudioCodec codec;

        switch (audiocodec) {
            case "isac":
                codec = new IsacCodec();
                break;
            case "opus":
                codec = new OpusCodec();
                break;
            case "PCMA":
                codec = new PcmaCodec();
                break;
            case "PCMU":
                codec = new PcmuCodec();
                break;
            case "G722":
                codec = new G722Codec();
                break;
            default:
                codec = new OpusCodec();
        }
        return codec;
    }

    private VideoCodec parseVideoCodec(String videoCodecKey, String defaultValue) {
        String videocodec = preferences.getString(videoCodecKey, defaultValue);
        VideoCodec codec;

        switch (videocodec) {
            case "H264":
                codec = new H264Codec();
                break;
            case "VP8":
                // Simulcast is read only when VP8 is chosen explicitly; the default branch builds
                // VP8 with the no-argument constructor and ignores this preference.
                boolean simulcast = preferences.getBoolean("vp8_simulcast", false);
                codec = new Vp8Codec(simulcast);
                break;
            case "VP9":
                codec = new Vp9Codec();
                break;
            default:
                codec = new Vp8Codec();
        }

        return codec;
    }

    private boolean getBooleanPref(String prefName, boolean defaultValue) {
        return preferences.getBoolean(prefName, defaultValue);
    }

    private EncodingParameters createEncodingParameters(String maxAudioBitrate, String maxVideoBitrate) {
        // A non-numeric value such as "10k" makes Integer.parseInt throw NumberFormatException,
        // which propagates out through buildConfig and loadConfig.
        return new EncodingParameters(Integer.parseInt(maxAudioBitrate), Integer.parseInt(maxVideoBitrate));
    }

    /**
     * 默认最大音频码率 10
     * 默认最大视频码率 1000
     */
    public CallSettings loadConfig(Context context, String m_maxAudioBitrate, String m_maxVideoBitrate) {
        // Setup encoding parameters
        String defaultMaxAudioBitrate;
        String defalutMaxVideoBitrate;
        // Both bitrates are replaced as a pair: audio "" with video "500" yields 10 and 1000, so a
        // lone non-empty video value is discarded.
        if (TextUtils.isEmpty(m_maxAudioBitrate) || TextUtils.isEmpty(m_maxVideoBitrate)) {
            defaultMaxAudioBitrate = "10";
            defalutMaxVideoBitrate = "1000";
        } else {
            defaultMaxAudioBitrate = m_maxAudioBitrate;
            defalutMaxVideoBitrate = m_maxVideoBitrate;
        }

        CallSettings callSettings;
        Log.e("VideoSettingBean", "-----maxAdBitrate---------" + m_maxAudioBitrate + "----maxVdBitrate------" + m_maxVideoBitrate + "====defaultMaxAdBitrate======" + defaultMaxAudioBitrate + "=====defalutMaxVdBitrate=====" + defalutMaxVideoBitrate);
        // Setup streaming preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        callSettings = buildConfig(preferences, defaultMaxAudioBitrate, defalutMaxVideoBitrate);
        return callSettings;
    }


}
