/*
 * Holds six byte-sized video settings, filled either through the six-argument constructor or one
 * setter at a time, for passing to the network layer.
 */
package com.norvatix.core;

/**
 * <p>
 * Description 视频参数类，用于上传到网络层，实现对服务器的控制
 */
public class VideoParam {

	public VideoParam() {
		super();
	}

	/**
	 * The arguments are all bytes, so swapping two still compiles; the order is size, codec, frame
	 * rate, quality, deinterlace, denoising.
	 */
	public VideoParam(byte ucVideoSize, byte ucCodec, byte ucFrameRate, byte ucVideoQuality,
			byte ucDeinterlace, byte ucDenoising) {
		super();
		this.ucVideoSize = ucVideoSize;
		this.ucCodec = ucCodec;
		this.ucFrameRate = ucFrameRate;
		this.ucVideoQuality = ucVideoQuality;
		this.ucDeinterlace = ucDeinterlace;
		this.ucDenoising = ucDenoising;
	}

	/**
	 * Each setting is a signed byte, so values range from -128 to 127; the trailing comments name
	 * the code sets each one uses.
	 */
	private byte ucVideoSize;// 视频尺寸， SizeCode
	private byte ucCodec;// 编码器，EncodeCode
	private byte ucFrameRate;// 帧率，FrameCode
	private byte ucVideoQuality;// 视频质量，Quality
	private byte ucDeinterlace;// 解隔行，0，1
	private byte ucDenoising; // 去噪， 0，1

	public byte getUcVideoSize() {
		return ucVideoSize;
	}

	public void setUcVideoSize(byte ucVideoSize) {
		this.ucVideoSize = ucVideoSize;
	}

	public byte getUcCodec() {
		return ucCodec;
	}

	public void setUcCodec(byte ucCodec) {
		this.ucCodec = ucCodec;
	}

	public byte getUcFrameRate() {
		return ucFrameRate;
	}

	public void setUcFrameRate(byte ucFrameRate) {
		this.ucFrameRate = ucFrameRate;
	}

	public byte getUcVideoQuality() {
		return ucVideoQuality;
	}

	public void setUcVideoQuality(byte ucVideoQuality) {
		this.ucVideoQuality = ucVideoQuality;
	}

	public byte getUcDeinterlace() {
		return ucDeinterlace;
	}

	public void setUcDeinterlace(byte ucDeinterlace) {
		this.ucDeinterlace = ucDeinterlace;
	}

	public byte getUcDenoising() {
		return ucDenoising;
	}

	public void setUcDenoising(byte ucDenoising) {
		this.ucDenoising = ucDenoising;
	}

}
