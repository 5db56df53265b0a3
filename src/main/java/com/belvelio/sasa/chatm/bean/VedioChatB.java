/*
 * Carries a name, a time string, a second string field and two flags across a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so both must change
 * together when a field is added. Booleans travel as one byte each: 1 for true, 0 for false.
 */
package com.belvelio.sasa.chatm.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VedioChatB implements Parcelable{
    public String name;
    public String videoTime;
    public boolean isMySelf = false;
    public String wifiWeark;
    public boolean isVoiceOn;
    public VedioChatB() {
    }

    protected VedioChatB(Parcel in) {
        name = in.readString();
        videoTime = in.readString();
        isMySelf = in.readByte() != 0;
        wifiWeark = in.readString();
        isVoiceOn = in.readByte() != 0;
    }

    public static final Creator<VedioChatB> CREATOR = new Creator<VedioChatB>() {
        @Override
        public VedioChatB createFromParcel(Parcel in) {
            return new VedioChatB(in);
        }

        @Override
        public VedioChatB[] newArray(int size) {
            return new VedioChatB[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(videoTime);
        parcel.writeByte((byte) (isMySelf ? 1 : 0));
        parcel.writeString(wifiWeark);
        parcel.writeByte((byte) (isVoiceOn ? 1 : 0));
    }
}
