/*
 * Wraps a single string, dictValue, which is read-only and filled only reflectively.
 */
package com.belvelio.sasa.common.bean.discovery;

import java.io.Serializable;

public class CustomerServiceUserEntity implements Serializable {

    private String dictValue;

    public String getDictValue() {
        return dictValue;
    }
}
