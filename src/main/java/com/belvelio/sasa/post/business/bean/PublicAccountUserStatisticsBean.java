/*
 * Holds a user's relation and statistics data: the liked, canMsg, toast, openMsg, followed and
 * type ints and three block ints, plus a nested Count of following, follower and like totals. The
 * int flags treat 1 as on. The boolean helpers isPush, isLike, isCanChat and isOpenMsg return true
 * only for exactly 1, so 0, 2 or -1 all read as false.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

public class PublicAccountUserStatisticsBean implements Serializable {

    /**
     * toast : 0
     * liked : 0
     * canMsg : 1
     * followed : 0
     * type : 0
     * openMsg : 0
     * count : {"following":0,"follower":0,"like":0}
     */

    private int liked;
    private int canMsg;
    //黑名单
    private int blockMoments = 1;

    /**
     * blockMoments starts at 1, unlike every other int field here, which starts at 0, so this
     * getter returns 1 until setBlockMoments is called.
     */
    public int getBlockMoments() {
        return blockMoments;
    }

    public void setBlockMoments(int blockMoments) {
        this.blockMoments = blockMoments;
    }

    private int blockedByTarget;

    public int getBlockedByTarget() {
        return blockedByTarget;
    }

    public void setBlockedByTarget(int blockedByTarget) {
        this.blockedByTarget = blockedByTarget;
    }

    private int blockByMe;

    public int getBlockByMe() {
        return blockByMe;
    }

    public void setBlockByMe(int blockByMe) {
        this.blockByMe = blockByMe;
    }

    //免打扰
    private int toast;
    private int followed;
    private int type;
    private int openMsg;

    /**
     * Reads toast, not a field named push, so toast is the field to change to affect this check.
     */
    public boolean isPush() {
        return toast == 1;
    }

    public boolean isLike() {
        return liked == 1;
    }

    public boolean isCanChat() {
        return canMsg == 1;
    }

    public boolean isOpenMsg() {
        return openMsg == 1;
    }

    public int getOpenMsg() {
        return openMsg;
    }

    public void setOpenMsg(int openMsg) {
        this.openMsg = openMsg;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getCanMsg() {
        return canMsg;
    }

    public void setCanMsg(int canMsg) {
        this.canMsg = canMsg;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * following : 0
     * follower : 0
     * like : 0
     */

    private Count count;

    /**
     * Null until setCount is called, so callers reading the totals must handle a missing Count.
     */
    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    /**
     * Holds the three totals as ints that default to 0; each is set on its own.
     */
    public static class Count implements Serializable {
        private int following;
        private int follower;
        private int like;

        public int getFollowing() {
            return following;
        }

        public void setFollowing(int following) {
            this.following = following;
        }

        public int getFollower() {
            return follower;
        }

        public void setFollower(int follower) {
            this.follower = follower;
        }

        public int getLike() {
            return like;
        }

        public void setLike(int like) {
            this.like = like;
        }
    }
}
