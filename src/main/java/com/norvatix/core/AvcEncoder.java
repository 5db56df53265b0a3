/*
 * Wraps an Android MediaCodec H.264 encoder and parses SPS and PPS parameter sets out of an
 * encoded byte stream. The constructor stores the requested dimensions and immediately calls
 * startConfigue, which creates, configures and starts the codec. close stops and releases it. find
 * is a byte-sequence search that getSPS_PPS uses twice for each parameter set: once for its header
 * and once for the next start code. The results go into the shared static SPS and PPS arrays.
 */
package com.norvatix.core;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class AvcEncoder {
	public static final String TAG = "AvcEncoder";

	public static final String ENCODING = "h264";

	/**
	 * Holds the last SPS found by getSPS_PPS, starting at its 00 00 00 01 start code; it is
	 * overwritten only when a new one is found.
	 */
	public static byte[] SPS;

	public static byte[] PPS;

	private MediaCodec mMediaCodec;
	
    int m_width;

    int m_height;
    
    byte [] m_info = null;
    
    DataOutputStream out = null;
    
    FileOutputStream stream = null;
    
    int m_nCount = 0;
    
    boolean m_bGetKeyFrame=false;
    
	@SuppressLint("NewApi")
	public AvcEncoder(int width,int height,int framerate,int bitrate)
	{
		m_nWidth=width;
		m_nHeight=height;
		m_nFramerate=framerate;
		m_nBitrate=bitrate;
		
		startConfigue();
	}

	public void startConfigue()
	{
		this.m_bGetKeyFrame=false;
		try {
			// Any exception here is swallowed, so mMediaCodec keeps its previous value.
			mMediaCodec = MediaCodec.createEncoderByType("video/avc");
		} catch (Exception e) {
		}

		MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, m_nWidth, m_nHeight);;
		// Bitrate, frame rate and key-frame interval are fixed here; the constructor's framerate
		// and bitrate are stored but not read.
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 125000);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);

		// MediaCodec requires configure before start; input buffers must match the planar YUV420
		// layout set above.
		mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mMediaCodec.start();
	}


	public void close() {
		try {
			// stop precedes release; failures are only printed, so the caller never sees them.
			mMediaCodec.stop();
			mMediaCodec.release();
		} catch (Exception e){ 
			e.printStackTrace();
		}

	}
	public static int find(byte[] source, byte[] target, int pos) {
		if (source == null || target == null) {
			Log.d(TAG, "ERROR in find : null");
			return -1;
		}
		if (source.length == 0 || target.length == 0) {
			Log.d(TAG, "ERROR in find : length 0");
			return -1;
		}

		int next = target[0];
		int beginIndex = -1;
		int matchIndex = 0;

		int i = pos;
		while (i < source.length) {
			if (next == source[i]) {
				if (matchIndex == 0) beginIndex = i;
				else if (matchIndex == target.length - 1) return beginIndex;
				matchIndex++;
				next = target[matchIndex];
			} else {
				// On a partial mismatch the scan restarts one byte after the partial match began,
				// because of the i++ below. For example, source 0,0,0,0,1 with target 0,0,0,1
				// fails at index 3, restarts at 1 and returns 1.
				if (matchIndex > 0) i = beginIndex;
				matchIndex = 0;
				beginIndex = -1;
				next = target[0];
			}
			i++;
		}
		return -1;
	}

	public static void getSPS_PPS(byte[] buffer, int pos) {
		byte sps[] = { 0, 0, 0, 1, 0x27};
		byte pps[] = { 0, 0, 0, 1, 0x28 };
		byte startCode[] = { 0, 0, 0, 1 };

		int spsStartingIndex = find(buffer, sps, pos);
		Log.d(TAG, "spsStartingIndex: " + spsStartingIndex);
		if (spsStartingIndex >= 0) {
			int distance = find(buffer, startCode, spsStartingIndex + 1);
			int size;
			// The length runs up to the next start code, or to the end of the buffer if there is
			// none. For example, SPS at 0 and the next start code at 12 give a 12-byte copy that
			// includes its own start code.
			if (distance >= 0) size = distance - spsStartingIndex;
			else size = buffer.length - spsStartingIndex;
			if (size > 0) {
				SPS = new byte[size];
				System.arraycopy(buffer, spsStartingIndex, SPS, 0, size);
			}
		}

		int ppsStartingIndex = find(buffer, pps, pos);
		Log.d(TAG, "ppsStartingIndex: " + ppsStartingIndex);
		if (ppsStartingIndex >= 0) {
			int distance = find(buffer, startCode, ppsStartingIndex + 1);
			int size;
			if (distance >= 0) size = distance - ppsStartingIndex;
			else size = buffer.length - ppsStartingIndex;
			if (size > 0) {
				PPS = new byte[size];
				System.arraycopy(buffer, ppsStartingIndex, PPS, 0, size);
			}
		}

	}
    
	int m_nWidth;
	int m_nHeight;
	int m_nFramerate;
	int m_nBitrate;
	@SuppressLint("NewApi")
	public byte[] offerEncoder(byte[] input)
	{
		byte[] outData = null;
		this.m_bGetKeyFrame=false;
		return outData;
		
	}
	
	public void forceKeyFrame()
	{
	}
}
