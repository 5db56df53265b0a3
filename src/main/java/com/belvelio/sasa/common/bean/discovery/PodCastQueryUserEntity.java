package com.belvelio.sasa.common.bean.discovery;

import java.io.Serializable;
import java.util.List;

public class PodCastQueryUserEntity implements Serializable {

    private List<String> userTags;

    public List<String> getUserTags() {
        return userTags;
    }
}
