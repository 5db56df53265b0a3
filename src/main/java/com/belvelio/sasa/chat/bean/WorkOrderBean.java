package com.belvelio.sasa.chat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of customer-service work orders. current and pages are the page numbers as text.
 */
public class WorkOrderBean implements Serializable {

    private List<WorkListRecord> records;
    private String current;
    private String pages;

    public List<WorkListRecord> getRecords() {
        return records;
    }

    public String getCurrent() {
        return current;
    }

    public String getPages() {
        return pages;
    }
}
