package com.belvelio.sasa.common.user;

/**
 * Moment preferences (the "PostSp" file); the values live in PostPrefs.
 */
public class PostSp {

    public static PostPrefs getInstance() {
        return PostPrefs.getInstance();
    }
}
