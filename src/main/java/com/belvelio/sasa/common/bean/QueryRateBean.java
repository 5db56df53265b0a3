/*
 * Serializable holder for a single rate value kept as a string.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class QueryRateBean implements Serializable {

    private String currentRate;//汇率。
}
