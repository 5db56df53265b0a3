/*
 * Marks a label inside post text by start and end positions, id and name.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;

public class PostLabelBean implements Serializable {

    /**
     * As with the mention markers, start and end are stored as given, with no range or order
     * check.
     */
    private int end;
    private String id;
    private String name;
    private int start;

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
