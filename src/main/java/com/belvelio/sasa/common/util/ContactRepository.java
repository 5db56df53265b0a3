package com.belvelio.sasa.common.util;

import java.text.Normalizer;

/**
 * Sort keys of contact and chat names.
 */
public class ContactRepository {

    private static final ContactRepository instance = new ContactRepository();

    public static ContactRepository getInstance() {
        return instance;
    }

    /** The name with accents removed, for sorting and the index bar. */
    public String toPinyin(String name) {
        if (name == null) {
            return "";
        }
        return Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
