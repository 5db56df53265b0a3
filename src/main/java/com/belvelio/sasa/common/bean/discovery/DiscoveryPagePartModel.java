/*
 * Describes one discovery-page entry by icon, mchId and name. All three are read-only strings with
 * no setters.
 */
package com.belvelio.sasa.common.bean.discovery;

import java.io.Serializable;

public class DiscoveryPagePartModel implements Serializable {

    private String icon;
    private String mchId;
    private String name;

    public String getIcon() {
        return icon;
    }

    public String getMchId() {
        return mchId;
    }

    public String getName() {
        return name;
    }
}
