/*
 * Stores moment drafts and posts in a LitePal table and hands results back through LitePal
 * callbacks. List fields are flattened to JSON strings before saving. Every query splits rows by
 * isDraft and by the public-account flag, and for failed posts that flag comes from PostPrefs'
 * business mode. saveMoment updates a row by id and falls back to inserting. saveOrUpdateDraft
 * instead matches on isDraft plus saveTime, and markPostsFailed relies on that key to flag each
 * sent post as failed.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.user.PostPrefs;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * 朋友圈草稿 数据库管理
 */
public class PostMomentDao {
    private static class SingletonHolder {
        private static final PostMomentDao INSTANCE = new PostMomentDao();
    }

    public static PostMomentDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Copies each stored column into ContentValues so an existing row can be overwritten by id;
     * saveTime is not among them, so an update keeps the original save time.
     */
    public void saveMoment(PostMomentBean bean, SaveCallback callback) {
        ContentValues values = new ContentValues();
        values.put("articleType", bean.getArticleType());
        values.put("articleContent", bean.getArticleContent());
        values.put("hintUserListString", bean.getHintUserListString());
        values.put("labelListString", bean.getLabelListString());
        values.put("articleInfoString", bean.getArticleInfoString());
        values.put("longitude", bean.getLongitude());
        values.put("latitude", bean.getLatitude());
        values.put("locationName", bean.getLocationName());
        values.put("viewable", bean.getViewable());
        values.put("showTime", bean.getShowTime());
        values.put("expectSend", bean.getExpectSend());
        values.put("moneyInfo", bean.getMoneyInfo());
        values.put("isForward", bean.getIsForward());
        values.put("uploadFileIndexBeansString", bean.getUploadFileIndexBeansString());
        values.put("fileType", bean.getFileType());
        values.put("postSettingViewableString", bean.getPostSettingViewableString());
        values.put("postSettingPrivacyString", bean.getPostSettingPrivacyString());
        values.put("toArticleId", bean.getToArticleId());
        values.put("forwardBeanString", bean.getForwardBeanString());
        values.put("feelingBeanString", bean.getFeelingBeanString());
        values.put("postTagUserListBeanString", bean.getPostTagUserListBeanString());
        values.put("isPublicAccountManage", bean.isPublicAccountManage());
        LitePal.updateAllAsync(PostMomentBean.class, values, "id=?", String.valueOf(bean.getId()))
                .listen(new UpdateOrDeleteCallback() {
                    @Override
                    public void onFinish(int rowsAffected) {
                        // Zero rows updated means no row has this id yet, so the bean is stamped
                        // with the current time and inserted. The update path calls the callback
                        // directly, so callback must not be null there.
                        if (rowsAffected <= 0) {
                            bean.setSaveTime(System.currentTimeMillis());
                            bean.saveAsync().listen(callback);
                        } else {
                            callback.onFinish(true);
                        }
                    }
                });
    }

    public void findLastDraft(FindCallback<PostMomentBean> callback, boolean isPublicAccountManage) {
        // Returns the last draft row of the requested mode; personal and public-account drafts are
        // filtered apart by the flag.
        LitePal.where("isDraft=? and isPublicAccountManage=?", String.valueOf(1), isPublicAccountManage ? "1" : "0")
                .findLastAsync(PostMomentBean.class)
                .listen(callback);
    }

    /**
     * 查找发表失败的记录
     *
     * @param callback 回调
     */
    public void findFailedPosts(FindMultiCallback<PostMomentBean> callback) {
        // 根据当前是否为商户来查询不同类型的数据
        boolean isPublicAccountMode = PostPrefs.getInstance().isBusinessUser();
        // Failed posts are non-draft rows with isPostFail 1 in the current mode, with the newest
        // saveTime first.
        LitePal
                .where("isDraft=? and isPostFail = ? and isPublicAccountManage=?",
                        String.valueOf(0), String.valueOf(1), isPublicAccountMode ? "1" : "0")
                .order("saveTime desc")
                .findAsync(PostMomentBean.class)
                .listen(callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveDraft(PostMomentBean bean, SaveCallback callback) {
        List<PostMomentBean.AtPart> hintUserList = bean.getHintUserList();
        // Lists are stored as JSON strings, and a null or empty list becomes an empty string
        // rather than "[]".
        if (hintUserList != null && hintUserList.size() > 0) {
            bean.setHintUserListString(GsonProvider.getGson().toJson(hintUserList));
        } else {
            bean.setHintUserListString("");
        }

        List<PostMomentBean.LabelPart> labelList = bean.getLabelList();
        if (labelList != null && labelList.size() > 0) {
            bean.setLabelListString(GsonProvider.getGson().toJson(labelList));
        } else {
            bean.setLabelListString("");
        }

        // saveTime is refreshed on every save, which also changes the key that saveOrUpdateDraft
        // would later match on.
        bean.setSaveTime(System.currentTimeMillis());
        bean.saveAsync().listen(callback);
    }

    /**
     * 根据朋友圈显示模式来删除列表数据
     *
     * @param callback             回调
     * @param isPublicAccountLevel true 为商户模式 false 为个人模式
     */
    public void deleteDrafts(UpdateOrDeleteCallback callback, boolean isPublicAccountLevel) {
        // Removes every draft of one mode in a single statement, and the callback receives the
        // deleted row count.
        LitePal.deleteAllAsync(PostMomentBean.class, "isDraft=? and isPublicAccountManage=?", String.valueOf(1), isPublicAccountLevel ? "1" : "0").
                listen(callback);
    }

    /**
     * 删除数据
     *
     * @param bean 实体类
     */
    public void deleteMoment(PostMomentBean bean) {
        // Deletes by primary id; the row count is not acted on.
        LitePal.deleteAsync(PostMomentBean.class, bean.getId()).listen(new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {

            }
        });
    }

    /**
     * isDraft and saveTime together act as the row identity. A bean with isDraft 0 and saveTime
     * 5000 updates the row holding that pair, or is inserted if no row does. Rows that share both
     * values are all updated together.
     */
    public void saveOrUpdateDraft(PostMomentBean bean) {
        // 草稿状态,由isDraft和saveTime来区分
        bean.saveOrUpdateAsync("isDraft=? and saveTime = ?", String.valueOf(bean.getIsDraft()), String.valueOf(bean.getSaveTime())).listen(new SaveCallback() {
            @Override
            public void onFinish(boolean success) {
            }
        });
    }

    /**
     * 将所有已发动态设置为发送失败
     */
    public void markPostsFailed() {
        // Loads every non-draft row, sets isPostFail to 1 on each and writes each one back through
        // the isDraft and saveTime key; an empty result changes nothing.
        LitePal.where("isDraft=?", String.valueOf(0)).order("saveTime desc").findAsync(PostMomentBean.class).listen(new FindMultiCallback<PostMomentBean>() {
            @Override
            public void onFinish(List<PostMomentBean> postMomentBeanList) {
                for (PostMomentBean bean : postMomentBeanList) {
                    bean.setIsPostFail(1);
                    getInstance().saveOrUpdateDraft(bean);
                }
            }
        });
    }
}
