/*
 * Plain mutable holder for one filter parameter being edited, with a getter and setter per field
 * and no logic of its own. A new instance starts with sequence -1, type 1, display type 0, both
 * flags false and every string null. Callers fill it field by field, so nothing here checks that
 * the values fit together.
 */
package com.fendatix.systemi.client.servlet.helper;

/**
 * A parameter of a report-wizard filter (one SI_FILTER_PARAMETERS row while it is edited).
 * A sequence of -1 marks a parameter not stored yet.
 */
public class ReportFilterParameter {

    private String name;

    private String descripton;

    /**
     * Only setSeq changes this value, so any code reading it can tell a parameter that has been
     * given a sequence from one that still has the default.
     */
    private int seq = -1;

    /**
     * Starts at 1 rather than 0; this class assigns no other value itself.
     */
    private int type = 1;

    private String value;

    private String sourceInfolet;

    private String sourceDisplay;

    private String sourceMetric;

    /** 1 when the values are offered in a drop-down. */
    private int displayType;

    private boolean mandatory;

    /**
     * Only a flag: setting it removes nothing, so the parameter object stays where it is held.
     */
    private boolean deleted;


    public ReportFilterParameter() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescripton() {
        return descripton;
    }

    public void setDescripton(String descripton) {
        this.descripton = descripton;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSourceInfolet() {
        return sourceInfolet;
    }

    public void setSourceInfolet(String sourceInfolet) {
        this.sourceInfolet = sourceInfolet;
    }

    public String getSourceDisplay() {
        return sourceDisplay;
    }

    public void setSourceDisplay(String sourceDisplay) {
        this.sourceDisplay = sourceDisplay;
    }

    public String getSourceMetric() {
        return sourceMetric;
    }

    public void setSourceMetric(String sourceMetric) {
        this.sourceMetric = sourceMetric;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
