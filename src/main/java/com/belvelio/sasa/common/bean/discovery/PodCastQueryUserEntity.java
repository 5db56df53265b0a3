package com.belvelio.sasa.common.bean.discovery;

import java.io.Serializable;
import java.util.List;

public class PodCastQueryUserEntity implements Serializable {

    /** the user's interest tags (id and name, as the podcast profile reads them); only their number is read here */
    private List<Object> userTags;

    public List<Object> getUserTags() {
        return userTags;
    }
}
