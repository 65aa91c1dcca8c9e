package com.fendatix.systemi.client.util;

import java.io.Serializable;

/**
 * Guards a form against a second submit: one flag per transaction id (the form field
 * #transaction_number); the first submit finds it new and clears it.
 */
public class TransactionFlag implements Serializable {

    private final String id;

    private boolean isNew = true;

    public TransactionFlag(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String toString() {
        return id + (isNew ? " (new)" : " (used)");
    }
}
