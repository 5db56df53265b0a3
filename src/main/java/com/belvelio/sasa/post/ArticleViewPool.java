/*
 * Reuses inflated feed item views by keeping them in stacks, one per content kind and forward
 * flag. obtainView chooses the kind from the moment. A forwarded moment whose forwarded content is
 * expired, deleted or offline gets a placeholder view; otherwise the article type of the forwarded
 * or own content selects a stack. An empty stack means a fresh inflation, and the new view is
 * tagged with an ExpireViewTag that carries the forward flag and a type code. recycleView reads
 * that tag back to choose the stack to push onto, so the tag written at inflation decides where a
 * view returns; clear empties every stack.
 */
package com.belvelio.sasa.post;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.belvelio.sasa.post.business.bean.ExpireViewTag;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentState;

import java.util.Stack;

/**
 * @描述：对视图池化
 */
public class ArticleViewPool {
    /**
     * Created eagerly when the class loads, so all callers share one set of pools. Pooled views
     * keep the Context they were inflated with until clear() drops them.
     */
    private static final ArticleViewPool sInstance = new ArticleViewPool();

    public static ArticleViewPool getInstance() {
        return sInstance;
    }

    /**
     * Private, so getInstance() is the only way to reach the pools.
     */
    private ArticleViewPool() {

    }

    /*********视图池部分*******/
    //文本
    private Stack<View> txtPool = new Stack<>();
    //转发文本
    private Stack<View> forwardTxtPool = new Stack<>();

    //图片
    private Stack<View> imgPool = new Stack<>();
    //转发图片
    private Stack<View> forwardImgPool = new Stack<>();

    //视频
    private Stack<View> videoPool = new Stack<>();
    //转发视频
    private Stack<View> forwardVideoPool = new Stack<>();

    //声音
    private Stack<View> voicePool = new Stack<>();
    //转发声音
    private Stack<View> forwardVoicePool = new Stack<>();

    //图文
    private Stack<View> urlPool = new Stack<>();
    //转发图文
    private Stack<View> forwardUrlPool = new Stack<>();

    /**
     * Holds views inflated from item_more_expire_post for article type 100.
     */
    private Stack<View> moreExpirePool = new Stack<>();
    /**
     * Holds views inflated from item_no_expire_post for article type 101.
     */
    private Stack<View> noExpirePool = new Stack<>();

    //转发内容已过期
    private Stack<View> expiredForwardPool = new Stack<>();
    //转发内容已删除或下线
    private Stack<View> deletedForwardPool = new Stack<>();


    /**
     * Returns a detached view for the moment, or null when the article type has no layout. The
     * moment must be non-null because it is dereferenced, and so must its forward bean when
     * isTransArticle() is true. No moment data is bound to the view here; only its layout is
     * chosen.
     */
    public View obtainView(Context context, MomentBean momentBean) {
        boolean forward = momentBean.isTransArticle();
        int type = 0;
        if (forward) {
            MomentBean.ForwardBean forwardBo = momentBean.getTransArticleBo();
            int state = forwardBo.getState();

            // The forwarded content's state is tested against three MomentState codes through
            // MomentState.checkState; delete and offline both count as deleted.
            boolean expired = MomentState.checkState(state, MomentState.EXPIRE.getCode());
            boolean deleted = MomentState.checkState(state, MomentState.DELETE.getCode()) || MomentState.checkState(state, MomentState.OFFLINE.getCode());

            // Expired wins when both tests pass: obtainExpiredForwardView(context, true) yields
            // the expired layout. Only a deleted or offline state that is not also expired reaches
            // the deleted layout.
            if (expired || deleted) {
                return obtainExpiredForwardView(context, expired);
            }

            // For a forward that is still live, the view kind follows the forwarded article's
            // type, not the wrapper's. forward stays true, so the forward layouts are used.
            type = forwardBo.getArticleType();

        } else {
            type = momentBean.getArticleType();
        }

        // Types 0 to 4 have separate forward and own layouts. Types 100 and 101 use one layout
        // each whatever the forward flag, though the flag is still written into the tag.
        switch (type) {
            case 0:
                return obtainTextView(context, type, forward);
            case 1:
                return obtainImageView(context, type, forward);
            case 2:
                return obtainVideoView(context, type, forward);
            case 3:
                return obtainVoiceView(context, type, forward);
            case 4:
                return obtainUrlView(context, type, forward);
            case 100:
                return obtainMoreExpireView(context, type, forward);
            case 101:
                return obtainNoExpireView(context, type, forward);
        }

        // Any other type gets no view, so callers must handle null.
        return null;
    }

    /**
     * Builds the placeholder for a forward whose content is gone: expire=true picks the expired
     * layout and stack, and false picks the deleted layout and stack.
     */
    private View obtainExpiredForwardView(Context context, boolean expire) {
        View forwardView;

        if (expire) {
            if (expiredForwardPool.empty()) {
                forwardView = View.inflate(context, R.layout.item_expire_forward_expired, null);
                // Tagged as non-forward with code 102, and code 103 for the deleted layout.
                // recycleView pools those codes only in its non-forward branch, so this pairing
                // sends them back to the matching stack.
                forwardView.setTag(new ExpireViewTag(false, 102));
                return forwardView;
            } else {
                forwardView = expiredForwardPool.pop();
                // A popped view that still has a ViewGroup parent is dropped from the pool rather
                // than reused, and the call recurses to try the next view or to inflate a new one.
                // A view with no parent, or with a parent that is not a ViewGroup, is returned.
                // Every obtain method below follows the same rule.
                if (forwardView.getParent() instanceof ViewGroup) {
                    return obtainExpiredForwardView(context, true);
                } else {
                    return forwardView;
                }
            }
        } else {
            if (deletedForwardPool.empty()) {
                forwardView = View.inflate(context, R.layout.item_expire_forward_del, null);
                forwardView.setTag(new ExpireViewTag(false, 103));
                return forwardView;
            } else {
                forwardView = deletedForwardPool.pop();
                if (forwardView.getParent() instanceof ViewGroup) {
                    return obtainExpiredForwardView(context, false);
                } else {
                    return forwardView;
                }
            }
        }
    }

    /**
     * Uses a single stack for type 101. A fresh view's tag records the forward flag passed in by
     * obtainView.
     */
    private View obtainNoExpireView(Context context, int type, boolean forward) {
        View dataView;
        if (noExpirePool.empty()) {
            dataView = View.inflate(context, R.layout.item_no_expire_post, null);
            dataView.setTag(new ExpireViewTag(forward, type));
            return dataView;
        } else {
            dataView = noExpirePool.pop();
            if (dataView.getParent() instanceof ViewGroup) {
                return obtainNoExpireView(context, type, forward);
            } else {
                return dataView;
            }
        }
    }

    /**
     * Uses a single stack for type 100 and builds the view the same way as the type-101 view.
     */
    private View obtainMoreExpireView(Context context, int type, boolean forward) {
        View dataView;
        if (moreExpirePool.empty()) {
            dataView = View.inflate(context, R.layout.item_more_expire_post, null);
            dataView.setTag(new ExpireViewTag(forward, type));
            return dataView;
        } else {
            dataView = moreExpirePool.pop();
            if (dataView.getParent() instanceof ViewGroup) {
                return obtainMoreExpireView(context, type, forward);
            } else {
                return dataView;
            }
        }
    }

    /**
     * Type 4 view: forward and own content use different layouts and stacks, and the tag's forward
     * flag matches the stack the view came from.
     */
    private View obtainUrlView(Context context, int type, boolean forward) {
        View urlView;

        if (forward) {
            if (forwardUrlPool.empty()) {
                urlView = View.inflate(context, R.layout.item_expire_forward_url, null);
                urlView.setTag(new ExpireViewTag(true, type));
                return urlView;
            } else {
                urlView = forwardUrlPool.pop();
                if (urlView.getParent() instanceof ViewGroup) {
                    return obtainUrlView(context, type, true);
                } else {
                    return urlView;
                }
            }
        } else {
            if (urlPool.empty()) {
                urlView = View.inflate(context, R.layout.item_expire_url, null);
                urlView.setTag(new ExpireViewTag(false, type));
                return urlView;
            } else {
                urlView = urlPool.pop();
                if (urlView.getParent() instanceof ViewGroup) {
                    return obtainUrlView(context, type, false);
                } else {
                    return urlView;
                }
            }
        }
    }

    /**
     * Type 3 view, split into forward and own stacks like the other content types.
     */
    private View obtainVoiceView(Context context, int type, boolean forward) {
        View voiceView;
        if (forward) {
            if (forwardVoicePool.empty()) {
                voiceView = View.inflate(context, R.layout.item_expire_forward_voice, null);
                voiceView.setTag(new ExpireViewTag(true, type));
                return voiceView;
            } else {
                voiceView = forwardVoicePool.pop();
                if (voiceView.getParent() instanceof ViewGroup) {
                    return obtainVoiceView(context, type, true);
                } else {
                    return voiceView;
                }
            }
        } else {
            if (voicePool.empty()) {
                voiceView = View.inflate(context, R.layout.item_expire_voice, null);
                voiceView.setTag(new ExpireViewTag(false, type));
                return voiceView;
            } else {
                voiceView = voicePool.pop();
                if (voiceView.getParent() instanceof ViewGroup) {
                    return obtainVoiceView(context, type, false);
                } else {
                    return voiceView;
                }
            }
        }
    }

    /**
     * Type 2 view: the forward flag picks item_expire_forward_video or item_expire_video, along
     * with the matching stack.
     */
    private View obtainVideoView(Context context, int type, boolean forward) {
        View videoView;
        if (forward) {
            if (forwardVideoPool.empty()) {
                videoView = View.inflate(context, R.layout.item_expire_forward_video, null);
                videoView.setTag(new ExpireViewTag(true, type));
                return videoView;
            } else {
                videoView = forwardVideoPool.pop();
                if (videoView.getParent() instanceof ViewGroup) {
                    return obtainVideoView(context, type, true);
                } else {
                    return videoView;
                }
            }
        } else {
            if (videoPool.empty()) {
                videoView = View.inflate(context, R.layout.item_expire_video, null);
                videoView.setTag(new ExpireViewTag(false, type));
                return videoView;
            } else {
                videoView = videoPool.pop();
                if (videoView.getParent() instanceof ViewGroup) {
                    return obtainVideoView(context, type, false);
                } else {
                    return videoView;
                }
            }
        }
    }

    /**
     * Type 1 view: forward and own images come from separate stacks, so a forward layout is never
     * handed out for own content.
     */
    private View obtainImageView(Context context, int type, boolean forward) {
        View imageView;
        if (forward) {
            if (forwardImgPool.empty()) {
                imageView = View.inflate(context, R.layout.item_expire_forward_img, null);
                imageView.setTag(new ExpireViewTag(true, type));
                return imageView;
            } else {
                imageView = forwardImgPool.pop();
                if (imageView.getParent() instanceof ViewGroup) {
                    return obtainImageView(context, type, true);
                } else {
                    return imageView;
                }
            }
        } else {
            if (imgPool.empty()) {
                imageView = View.inflate(context, R.layout.item_expire_image, null);
                imageView.setTag(new ExpireViewTag(false, type));
                return imageView;
            } else {
                imageView = imgPool.pop();
                if (imageView.getParent() instanceof ViewGroup) {
                    return obtainImageView(context, type, false);
                } else {
                    return imageView;
                }
            }
        }
    }

    /**
     * Type 0 view, with the same pop-or-inflate pattern over the forward and own text stacks.
     */
    private View obtainTextView(Context context, int type, boolean forward) {
        View txtView;
        if (forward) {
            if (forwardTxtPool.empty()) {
                txtView = View.inflate(context, R.layout.item_expire_forward_txt, null);
                txtView.setTag(new ExpireViewTag(true, type));
                return txtView;
            } else {
                txtView = forwardTxtPool.pop();
                if (txtView.getParent() instanceof ViewGroup) {
                    return obtainTextView(context, type, true);
                } else {
                    return txtView;
                }
            }
        } else {
            if (txtPool.empty()) {
                txtView = View.inflate(context, R.layout.item_expire_txt, null);
                txtView.setTag(new ExpireViewTag(false, type));
                return txtView;
            } else {
                txtView = txtPool.pop();
                if (txtView.getParent() instanceof ViewGroup) {
                    return obtainTextView(context, type, false);
                } else {
                    return txtView;
                }
            }
        }
    }

    /**
     * Returns a view to the stack named by its ExpireViewTag. Views without such a tag are left
     * out of every pool, and so are tag combinations that the switches do not list. Nothing here
     * detaches the view from its parent; the obtain methods skip any view that still has one.
     */
    public void recycleView(View child) {
        Object tag = child.getTag();
        if (tag instanceof ExpireViewTag) {
            ExpireViewTag expireViewTag = (ExpireViewTag) tag;
            // Logs each tag being recycled at info level.
            Log.i("mmm",expireViewTag.toString());
            boolean transArticle = expireViewTag.isTransArticle();
            int viewType = expireViewTag.getViewType();


            // The forward branch pools only content types 0 to 4.
            if (transArticle) {
                switch (viewType) {
                    case 0:
                        // contains() keeps a view from being pushed twice, so a single view is
                        // never handed out twice from the same stack. The check is a linear scan
                        // of the stack.
                        if (!forwardTxtPool.contains(child)) {
                            forwardTxtPool.push(child);
                        }
                        break;
                    case 1:
                        if (!forwardImgPool.contains(child)) {
                            forwardImgPool.push(child);
                        }
                        break;
                    case 2:
                        if (!forwardVideoPool.contains(child)) {
                            forwardVideoPool.push(child);
                        }
                        break;
                    case 3:
                        if (!forwardVoicePool.contains(child)) {
                            forwardVoicePool.push(child);
                        }
                        break;
                    case 4:
                        if (!forwardUrlPool.contains(child)) {
                            forwardUrlPool.push(child);
                        }
                        break;
                }
            } else {
                // The non-forward branch also takes codes 100 and 101, plus the placeholder codes
                // 102 and 103.
                switch (viewType) {
                    case 0:
                        if (!txtPool.contains(child)) {
                            txtPool.push(child);
                        }
                        break;
                    case 1:
                        if (!imgPool.contains(child)) {
                            imgPool.push(child);
                        }
                        break;
                    case 2:
                        if (!videoPool.contains(child)) {
                            videoPool.push(child);
                        }
                        break;
                    case 3:
                        if (!voicePool.contains(child)) {
                            voicePool.push(child);
                        }
                        break;
                    case 4:
                        if (!urlPool.contains(child)) {
                            urlPool.push(child);
                        }
                        break;
                    case 100:
                        if (!moreExpirePool.contains(child)) {
                            moreExpirePool.push(child);
                        }
                        break;
                    case 101:
                        if (!noExpirePool.contains(child)) {
                            noExpirePool.push(child);
                        }
                        break;
                    case 102:
                        if (!expiredForwardPool.contains(child)) {
                            expiredForwardPool.push(child);
                        }
                        break;
                    case 103:
                        if (!deletedForwardPool.contains(child)) {
                            deletedForwardPool.push(child);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Drops every pooled view reference without detaching or otherwise touching the views. The
     * pools refill through later recycleView calls.
     */
    public void clear() {
        txtPool.clear();
        forwardTxtPool.clear();

        imgPool.clear();
        forwardImgPool.clear();

        videoPool.clear();
        forwardVideoPool.clear();

        voicePool.clear();
        forwardVoicePool.clear();

        urlPool.clear();
        forwardUrlPool.clear();

        moreExpirePool.clear();
        noExpirePool.clear();

        deletedForwardPool.clear();
        expiredForwardPool.clear();
    }
}
