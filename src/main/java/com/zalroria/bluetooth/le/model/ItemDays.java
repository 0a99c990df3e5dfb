package com.zalroria.bluetooth.le.model;

/**
 * One weekday of a schedule: short name ("MON"), full name ("MONDAY") and its "0"/"1" flag.
 */
public class ItemDays {
    String name;
    String fullname;
    /**
     * "1" when the day is chosen, "0" when not, kept as text.
     */
    String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
