/*
 * Parses and serializes a decoder configuration record held in a ByteBuffer. The record has four
 * header bytes, a bit-packed length-size byte, counted lists of length-prefixed SPS and PPS NAL
 * units, and, for profiles 100, 110, 122 and 144, an extension block with chroma format, bit
 * depths and SPS extension units. The ByteBuffer constructor fills the public fields, write emits
 * them in the same order, and getSize gives the byte count write produces, so the three must
 * change together. Padding bits are stored as read, so a parsed record is written back unchanged.
 */
package com.ralleria.config;

import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.IsoTypeWriter;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.BitReaderBuffer;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.BitWriterBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * AVCConfigurationBox     MetaData SPS PPS
 */
public class AvcDecoderConfigurationRecord {
    public int     configurationVersion;
    public int     avcProfileIndication;
    public int     profileCompatibility;
    public int     avcLevelIndication;
    public int lengthSizeMinusOne;
    public List<byte[]> sequenceParameterSets = new ArrayList<byte[]>();
    public List<byte[]> pictureParameterSets = new ArrayList<byte[]>();
    /**
     * Cleared by the parser when fewer than four bytes follow the PPS list. write and getSize emit
     * extensions only when it is true and the profile is one of the four listed.
     */
    public boolean hasExts = true;
    /**
     * Extension values; the parser sets all three to -1 when it reads no extension block.
     */
    public int chromaFormat = 1;
    public int bitDepthLumaMinus8 = 0;
    public int bitDepthChromaMinus8 = 0;
    public List<byte[]> sequenceParameterSetExts = new ArrayList<byte[]>();
    /**
     * Defaults for records built in code: 63 and 7 fill their 6-bit and 3-bit slots with ones.
     */
    public int lengthSizeMinusOnePaddingBits = 63;
    public int numberOfSequenceParameterSetsPaddingBits = 7;
    public int chromaFormatPaddingBits = 31;
    public int bitDepthLumaMinus8PaddingBits = 31;
    public int bitDepthChromaMinus8PaddingBits = 31;
    /**
     * An empty record for building in code; fill the header fields and lists before calling write.
     */
    public AvcDecoderConfigurationRecord()
    {

    }

    public AvcDecoderConfigurationRecord(ByteBuffer bb) {
        configurationVersion = IsoTypeReader.readUInt8(bb);
        avcProfileIndication = IsoTypeReader.readUInt8(bb);
        profileCompatibility = IsoTypeReader.readUInt8(bb);
        avcLevelIndication = IsoTypeReader.readUInt8(bb);
        // This byte holds 6 padding bits and lengthSizeMinusOne. The next holds 3 padding bits and
        // the SPS count, so at most 31 SPS units are read.
        BitReaderBuffer in = new BitReaderBuffer(bb);
        lengthSizeMinusOnePaddingBits = in.readBits(6);
        lengthSizeMinusOne = in.readBits(2);
        numberOfSequenceParameterSetsPaddingBits = in.readBits(3);
        int numberOfSequenceParameterSets = in.readBits(5);
        for (int i = 0; i < numberOfSequenceParameterSets; i++) {
            // Each unit is a 16-bit length followed by that many bytes; a buffer that runs short
            // makes bb.get throw BufferUnderflowException.
            byte[] sequenceParameterSetNALUnit = new byte[IsoTypeReader.readUInt16(bb)];
            bb.get(sequenceParameterSetNALUnit);
            sequenceParameterSets.add(sequenceParameterSetNALUnit);
        }
        long numberOfPictureParameterSets = IsoTypeReader.readUInt8(bb);
        for (int i = 0; i < numberOfPictureParameterSets; i++) {
            byte[] pictureParameterSetNALUnit = new byte[IsoTypeReader.readUInt16(bb)];
            bb.get(pictureParameterSetNALUnit);
            pictureParameterSets.add(pictureParameterSetNALUnit);
        }
        // Fewer than 4 bytes cannot hold the three bit-packed bytes plus the count byte, so
        // extensions are skipped. For example, 3 trailing bytes on a profile 100 record leave
        // chromaFormat at -1.
        if(bb.remaining() < 4) {
            hasExts = false;
        }
        // The extension block only exists for the High profiles
        if (hasExts && (avcProfileIndication == 100 || avcProfileIndication == 110 || avcProfileIndication == 122 || avcProfileIndication == 144)) {
            BitReaderBuffer inExt = new BitReaderBuffer(bb);
            chromaFormatPaddingBits = inExt.readBits(6);
            chromaFormat = inExt.readBits(2);
            bitDepthLumaMinus8PaddingBits = inExt.readBits(5);
            bitDepthLumaMinus8 = inExt.readBits(3);
            bitDepthChromaMinus8PaddingBits = inExt.readBits(5);
            bitDepthChromaMinus8 = inExt.readBits(3);
            long numOfSequenceParameterSetExts = IsoTypeReader.readUInt8(bb);
            for (int i = 0; i < numOfSequenceParameterSetExts; i++) {
                byte[] sequenceParameterSetExtNALUnit = new byte[IsoTypeReader.readUInt16(bb)];
                bb.get(sequenceParameterSetExtNALUnit);
                sequenceParameterSetExts.add(sequenceParameterSetExtNALUnit);
            }
        }else {
            // A record parsed this way never writes these -1 values back, because write emits
            // extensions only under the same two conditions.
            chromaFormat = -1;
            bitDepthLumaMinus8 = -1;
            bitDepthChromaMinus8 = -1;
        }
    }

    public void write(ByteBuffer os) {
        IsoTypeWriter.writeUInt8(os, configurationVersion);
        IsoTypeWriter.writeUInt8(os, avcProfileIndication);
        IsoTypeWriter.writeUInt8(os, profileCompatibility);
        IsoTypeWriter.writeUInt8(os, avcLevelIndication );
        // Must mirror the constructor bit for bit. The SPS count gets 5 bits, so more than 31
        // units do not fit, and each unit length must fit in 16 bits.
        BitWriterBuffer out = new BitWriterBuffer(os);
        out.writeBits(lengthSizeMinusOnePaddingBits, 6);
        out.writeBits(lengthSizeMinusOne, 2);
        out.writeBits(numberOfSequenceParameterSetsPaddingBits, 3);
        out.writeBits(sequenceParameterSets.size(), 5);
        for (byte[] sequenceParameterSetNALUnit : sequenceParameterSets) {
            IsoTypeWriter.writeUInt16(os, sequenceParameterSetNALUnit.length);
            os.put(sequenceParameterSetNALUnit);
        }
        // The PPS count is one whole byte, so the list can hold at most 255 units.
        IsoTypeWriter.writeUInt8(os, pictureParameterSets.size());

        for (byte[] pictureParameterSetNALUnit : pictureParameterSets) {
            IsoTypeWriter.writeUInt16(os, pictureParameterSetNALUnit.length);
            os.put(pictureParameterSetNALUnit);
        }

        if (hasExts) {
            // The empty branch skips non-High profiles, matching the parser, which reads no
            // extension bytes for them.
            if (avcProfileIndication != 100 && avcProfileIndication != 110 && avcProfileIndication != 122 && avcProfileIndication != 144) {
            } else {
                BitWriterBuffer outExt = new BitWriterBuffer(os);
                outExt.writeBits(chromaFormatPaddingBits, 6);
                outExt.writeBits(chromaFormat, 2);
                outExt.writeBits(bitDepthLumaMinus8PaddingBits, 5);
                outExt.writeBits(bitDepthLumaMinus8, 3);
                outExt.writeBits(bitDepthChromaMinus8PaddingBits, 5);
                outExt.writeBits(bitDepthChromaMinus8, 3);
                IsoTypeWriter.writeUInt8(os, sequenceParameterSetExts.size());
                for (byte[] sequenceParameterSetExtNALUnit : sequenceParameterSetExts) {
                    IsoTypeWriter.writeUInt16(os, sequenceParameterSetExtNALUnit.length);
                    os.put(sequenceParameterSetExtNALUnit);
                }
            }
        }
    }

    /**
     * Counts bytes as write lays them out: 6 for the four header bytes, the length-size byte and
     * the SPS count; 2 plus the length for each unit; 1 for the PPS count; and 4 for the three
     * packed extension bytes plus their count. One 25-byte SPS and one 4-byte PPS at profile 66
     * give 6 + 27 + 1 + 6 = 40.
     */
    public long getSize() {
        long size = 6;
        for (byte[] sequenceParameterSetNALUnit : sequenceParameterSets) {
            size += 2 + sequenceParameterSetNALUnit.length;
        }
        size++;
        for (byte[] pictureParameterSetNALUnit : pictureParameterSets) {
            size += 2 + pictureParameterSetNALUnit.length;
        }

        if (hasExts) {
            if (avcProfileIndication != 100 && avcProfileIndication != 110 && avcProfileIndication != 122 && avcProfileIndication != 144) {
            } else {
                size += 4;
                for (byte[] sequenceParameterSetExtNALUnit : sequenceParameterSetExts) {
                    size += 2 + sequenceParameterSetExtNALUnit.length;
                }
            }
        }
        return size;
    }

    @Override
    public String toString() {
        // Lists the header and extension fields only; the parameter-set lists are left out.
        return "AvcDecoderConfigurationRecord{" +
                "configurationVersion=" + configurationVersion +
                ", avcProfileIndication=" + avcProfileIndication +
                ", profileCompatibility=" + profileCompatibility +
                ", avcLevelIndication=" + avcLevelIndication +
                ", lengthSizeMinusOne=" + lengthSizeMinusOne +
                ", hasExts=" + hasExts +
                ", chromaFormat=" + chromaFormat +
                ", bitDepthLumaMinus8=" + bitDepthLumaMinus8 +
                ", bitDepthChromaMinus8=" + bitDepthChromaMinus8 +
                ", lengthSizeMinusOnePaddingBits=" + lengthSizeMinusOnePaddingBits +
                ", numberOfSequenceParameterSetsPaddingBits=" + numberOfSequenceParameterSetsPaddingBits +
                ", chromaFormatPaddingBits=" + chromaFormatPaddingBits +
                ", bitDepthLumaMinus8PaddingBits=" + bitDepthLumaMinus8PaddingBits +
                ", bitDepthChromaMinus8PaddingBits=" + bitDepthChromaMinus8PaddingBits +
                '}';
    }
}
