/*
 * Serializable holder for a balance check result. It keeps a type and, for each of the dayly,
 * weekly and monthly periods, a remaining amount and an invalid date. All values are Strings with
 * plain getters and setters and no checks.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class CheckBalanceBean implements Serializable {

    /**
     * Any string is accepted, and the field stays null until it is set.
     */
    private String type;
    private String daylyInvalidDate;
    /**
     * Amounts and dates are kept as text, so callers must parse them before comparing or doing
     * arithmetic.
     */
    private String daylyRemaining;
    private String weeklyInvalidDate;
    private String weeklyRemaining;
    private String monthlyInvalidDate;
    private String monthlyRemaining;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDaylyInvalidDate() {
        return daylyInvalidDate;
    }

    public void setDaylyInvalidDate(String daylyInvalidDate) {
        this.daylyInvalidDate = daylyInvalidDate;
    }

    public String getDaylyRemaining() {
        return daylyRemaining;
    }

    public void setDaylyRemaining(String daylyRemaining) {
        this.daylyRemaining = daylyRemaining;
    }

    public String getWeeklyInvalidDate() {
        return weeklyInvalidDate;
    }

    public void setWeeklyInvalidDate(String weeklyInvalidDate) {
        this.weeklyInvalidDate = weeklyInvalidDate;
    }

    public String getWeeklyRemaining() {
        return weeklyRemaining;
    }

    public void setWeeklyRemaining(String weeklyRemaining) {
        this.weeklyRemaining = weeklyRemaining;
    }

    public String getMonthlyInvalidDate() {
        return monthlyInvalidDate;
    }

    public void setMonthlyInvalidDate(String monthlyInvalidDate) {
        this.monthlyInvalidDate = monthlyInvalidDate;
    }

    public String getMonthlyRemaining() {
        return monthlyRemaining;
    }

    public void setMonthlyRemaining(String monthlyRemaining) {
        this.monthlyRemaining = monthlyRemaining;
    }
}
