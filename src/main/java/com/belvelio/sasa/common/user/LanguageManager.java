package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

import java.util.Locale;

/**
 * The app language and the version of each downloaded language file.
 */
public class LanguageManager extends PrefsBase {

    private static final String KEY_LANGUAGE = "app_language";
    private static final String KEY_VERSION = "language_version_";

    private static LanguageManager instance;

    private LanguageManager(Context context) {
        super(context, "Language");
    }

    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /** The chosen language code; the device language until one is chosen. */
    public String getLanguage() {
        return getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public String getLanguageCode() {
        return getLanguage();
    }

    public void setLanguage(String language) {
        putString2(KEY_LANGUAGE, language);
    }

    /** Version of the stored strings file of a language; 0 when none was downloaded. */
    public int getLanguageVersion(String language) {
        return getInt(KEY_VERSION + language, 0);
    }

    public void saveLanguageVersion(String language, int version) {
        putInt2(KEY_VERSION + language, version);
    }

    public int getVersion(String language) {
        return getLanguageVersion(language);
    }

    public void setVersion(String language, int version) {
        saveLanguageVersion(language, version);
    }
}
