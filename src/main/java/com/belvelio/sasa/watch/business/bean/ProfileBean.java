/*
 * Holds a user profile as a Serializable, Cloneable bean whose JSON keys differ from several field
 * names; @SerializedName binds id, name, head, signature, subcgyList and isRead to userId,
 * userName, image, sign, tagList and read. clone returns a shallow copy, so scalar fields on the
 * copy can change without touching the original. toString prints the identity, follow and tag
 * fields and leaves out read, isFollow, subscribeCount and both status fields.
 */
package com.belvelio.sasa.watch.business.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileBean implements Serializable, Cloneable {
    /**
     * Gson reads and writes this field under the key id. Changing the annotation value breaks that
     * binding, while renaming the field does not.
     */
    @SerializedName(value = "id")
    private String userId;
    @SerializedName(value = "name")
    private String userName;
    @SerializedName(value = "head")
    private String image;
    @SerializedName(value = "signature")
    private String sign;
    private int follows;
    private int followsMe;
    private int sex;
    /**
     * The tag list binds to the subcgyList key and is typed as ArrayList rather than List, so
     * callers get the concrete class.
     */
    @SerializedName(value = "subcgyList")
    private ArrayList<CategoryResultEntity> tagList;

    /**
     * The JSON key isRead binds to read, which is an int flag rather than a boolean.
     */
    @SerializedName(value = "isRead")
    private int read;
    /**
     * isFollow, subscribeCount, userStatus and userStatusMessage have no annotation, so Gson binds
     * them by their field names.
     */
    private int isFollow;
    private int subscribeCount;         //订阅数
    private int userStatus;
    private String userStatusMessage;

    public String getUserStatusMessage() {
        return userStatusMessage;
    }

    public void setUserStatusMessage(String userStatusMessage) {
        this.userStatusMessage = userStatusMessage;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    @Override
    public ProfileBean clone() {
        ProfileBean profileBean;
        try {
            // Object.clone copies field by field, so the copy shares the same tagList instance and
            // a change to that list shows through both beans.
            profileBean = (ProfileBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // The class implements Cloneable, so Object.clone does not throw here; if this branch
            // ran it would return this same instance, not a copy.
            profileBean = this;
        }
        return profileBean;
    }

    @Override
    public String toString() {
        return "ProfileBean{" + "userId='" + userId + '\'' + ", userName='" + userName + '\'' + ", image='" + image + '\'' + ", sex=" + sex + ", sign='" + sign + '\'' + ", follows=" + follows + ", followsMe=" + followsMe + ", tagList=" + tagList + '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public int getFollowsMe() {
        return followsMe;
    }

    public void setFollowsMe(int followsMe) {
        this.followsMe = followsMe;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public ArrayList<CategoryResultEntity> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<CategoryResultEntity> tagList) {
        this.tagList = tagList;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }
}
