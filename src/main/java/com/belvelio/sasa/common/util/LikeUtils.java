/*
 * Keeps one locally stored LikeRecord for each post and user pair. The key is the MD5 of postId
 * followed directly by userId, and LitePal stores the latest operation type under it.
 */
package com.belvelio.sasa.common.util;

import android.text.TextUtils;

import com.belvelio.sasa.common.bean.LikeRecord;

import org.litepal.LitePal;

public class LikeUtils {
    public static String buildLikeId(String  postId, String userId) {
        return MD5Utils.md5(postId+userId);
    }

    /**
     * Returns true when a record is created or its opType changes. It returns false for an empty
     * id or an unchanged opType, so callers can tell whether anything was written.
     */
    public static boolean saveLikeOpType(String postId, String userId, int opType) {
        if(TextUtils.isEmpty(postId) || TextUtils.isEmpty(userId)) {
            return false;
        }
        String likeId = buildLikeId(postId, userId);
        LikeRecord likeRecord = LitePal.where("likeId=?", likeId).findFirst(LikeRecord.class);
        //如果不存在记录，则创建一条记录
        if(likeRecord == null) {
            likeRecord = new LikeRecord();
            likeRecord.setLikeId(likeId);
            likeRecord.setOpType(opType);
            likeRecord.save();
            return true;
        }

        if(likeRecord.getOpType() == opType) {
            // 数据不变，不更新
            return false;
        }

        likeRecord.setOpType(opType);
        likeRecord.save();
        return true;
    }
}
