/*
 * Holds one chat target (type, id, name, image and a private flag) as a Parcelable, so it can be
 * passed between Android components inside an Intent or Bundle. Its constructor and writeToParcel
 * must handle the fields in the same order.
 */
package com.belvelio.sasa.common;

import android.os.Parcel;
import android.os.Parcelable;

public class AvProcessChat implements Parcelable {
    public int targetType;
    public String targetId;
    public String targetName;
    public String targetImage;

    public boolean isPrivate;


    public AvProcessChat() {
    }

    /**
     * getFriendType, getTop and getMute ignore every field and always return 0, whatever the
     * object holds.
     */
    public int getFriendType() {
        return 0;
    }

    public int getTop() {
        return 0;
    }

    public int getMute() {
        return 0;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetImage() {
        return targetImage;
    }

    public void setTargetImage(String targetImage) {
        this.targetImage = targetImage;
    }


    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; if only one side is
     * reordered, every later field is read from the wrong slot.
     */
    protected AvProcessChat(Parcel in) {
        targetType = in.readInt();
        targetId = in.readString();
        targetName = in.readString();
        targetImage = in.readString();
        isPrivate = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(targetType);
        dest.writeString(targetId);
        dest.writeString(targetName);
        dest.writeString(targetImage);
        // The flag is written as byte 1 or 0 because the constructor reads it back with readByte()
        // != 0.
        dest.writeByte((byte) (isPrivate ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild objects from a Parcel; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<AvProcessChat> CREATOR =
            new Creator<AvProcessChat>() {
                @Override
                public AvProcessChat createFromParcel(Parcel source) {
                    return new AvProcessChat(source);
                }

                @Override
                public AvProcessChat[] newArray(int size) {
                    return new AvProcessChat[size];
                }
            };
}
