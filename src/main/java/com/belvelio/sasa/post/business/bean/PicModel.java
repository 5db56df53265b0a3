/*
 * Holds a picture's int id and path string as public mutable fields.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

public class PicModel implements Serializable {
    public int id;
    public String path;
}
