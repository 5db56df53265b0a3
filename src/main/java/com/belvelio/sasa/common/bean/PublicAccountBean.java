/*
 * Describes a public account by head, nick and two int codes, activeType and type; every field is
 * read-only here.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class PublicAccountBean implements Serializable {

    private int activeType;
    private String head;
    private String nick;
    private int type;

    public int getActiveType() {
        return activeType;
    }

    public String getHead() {
        return head;
    }

    public String getNick() {
        return nick;
    }

    public int getType() {
        return type;
    }
}
