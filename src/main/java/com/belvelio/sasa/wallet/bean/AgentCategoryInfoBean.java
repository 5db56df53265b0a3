package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * Result of an agent or merchant code lookup: code "200" means found.
 */
public class AgentCategoryInfoBean implements Serializable {

    private String code;
    private String message;
    private String name;
    private String uniqueCode;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }
}
