package com.belvelio.sasa.post.business.ad;

import com.belvelio.sasa.post.business.bean.PostMomentAdBean;

/**
 * Holds the ad campaign draft while the user walks through the campaign screens.
 */
public class AdDraftStore {

    private static final AdDraftStore INSTANCE = new AdDraftStore();

    private PostMomentAdBean draft;

    private AdDraftStore() {
    }

    public static AdDraftStore getInstance() {
        return INSTANCE;
    }

    /** The current draft; a new empty one when none is held. */
    public synchronized PostMomentAdBean getDraft() {
        if (draft == null) {
            draft = new PostMomentAdBean();
        }
        return draft;
    }

    /** Drops the draft, after the campaign is submitted or abandoned. */
    public synchronized void clear() {
        draft = null;
    }
}
