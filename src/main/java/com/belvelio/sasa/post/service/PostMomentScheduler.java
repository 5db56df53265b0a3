/*
 * Stores a moment or moment-ad as JSON in PostWorkPrefs under the current time in milliseconds,
 * then queues a one-time WorkManager job whose input data holds only that time as a long. The
 * worker uses the time to read the JSON back, so the full bean never travels through WorkManager's
 * Data. Each job is tagged with the post's id, or with the article request's id for ads, so
 * cancelByTag can cancel it by that id string.
 */
package com.belvelio.sasa.post.service;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.user.PostWorkPrefs;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;

/**
 * 说说的上传调度
 */
public class PostMomentScheduler {

    /**
     * A null context or bean returns at once: nothing is stored and nothing is queued.
     */
    public static void enqueuePostMoment(Context context, PostMomentBean postMomentBean) {
        if (context == null || postMomentBean == null) return;

        long currentTime = System.currentTimeMillis();
        PostWorkPrefs.getInstance().setWork(currentTime, GsonProvider.getGson().toJson(postMomentBean));

        //传入缓存时间，作为读取说说数据的 key
        Data inputData = new Data.Builder()
                .putLong("PostMomentBean", currentTime)
                .build();

        // Tagging with the id lets a caller cancel this upload later by passing the same id string
        // to cancelByTag.
        OneTimeWorkRequest postWorkRequest =
                new OneTimeWorkRequest.Builder(PostMomentWorker.class)
                        .setInputData(inputData)
                        .addTag(String.valueOf(postMomentBean.getId()))
                        .build();

        WorkManager.getInstance(context).enqueue(postWorkRequest);

    }

    /**
     * Cancels every queued or running request that carries this tag. The worker's onStopped then
     * tears down whatever stage it is in.
     */
    public static void cancelByTag(Context context, String tag) {
        WorkManager.getInstance(context).cancelAllWorkByTag(tag);
    }

    public static void enqueuePostMomentAd(Context context, PostMomentAdBean postMomentAdBean) {
        if (context == null || postMomentAdBean == null) return;
        long currentTime = System.currentTimeMillis();
        PostWorkPrefs.getInstance().setWork(currentTime, GsonProvider.getGson().toJson(postMomentAdBean));
        Data inputData = new Data.Builder()
                .putLong("PostMomentAdBean", currentTime)
                .build();
        // The tag comes from the nested articles request, so getArticlesRequest() must not be
        // null.
        OneTimeWorkRequest postWorkRequest =
                new OneTimeWorkRequest.Builder(PostMomentAdWorker.class)
                        .setInputData(inputData)
                        .addTag(String.valueOf(postMomentAdBean.getArticlesRequest().getId()))
                        .build();

        WorkManager.getInstance(context).enqueue(postWorkRequest);
    }


}
