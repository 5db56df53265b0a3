package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * Biller found by its biller code: display name, service id and payment notes.
 */
public class BillerInfo implements Serializable {

    private String name;
    private String serviceId;
    private String information;

    public String getName() {
        return name;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getInformation() {
        return information;
    }
}
