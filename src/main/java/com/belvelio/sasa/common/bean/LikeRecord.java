/*
 * Stores one moment interaction in LitePal under the server-issued likeId, with opType telling
 * which action it was. The unique column means a second row with the same likeId cannot be stored
 * alongside the first.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 用于记录用户在朋友圈的点赞、点 “略微”、评论这些点动作
 */
public class LikeRecord extends LitePalSupport implements Serializable {


    /**
     * 点赞后服务器返回的ID
     */
    @Column(unique = true)
    private String likeId;

    private int opType;      //0:赞（评论页面）  1：略微  2：评论    3: 取消赞

    public String getLikeId() {
        return likeId;
    }

    public void setLikeId(String likeId) {
        this.likeId = likeId;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }
}
