package com.mobile.voip.sdk.model;

/**
 * One line of a bill: billing cycle, item and fee.
 */
public class ImsBillData {
    private String date;
    private String description;
    private String cost;

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
