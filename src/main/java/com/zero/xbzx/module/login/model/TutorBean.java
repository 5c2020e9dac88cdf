/*
 * Serializable, getter-only holder for a tutor label's name, value and two icon URLs.
 */
package com.zero.xbzx.module.login.model;

import java.io.Serializable;

/**
 * A tutor type label with its checked/unchecked icon URLs.
 */
public class TutorBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String value;
    private String checked;
    private String unchecked;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getChecked() {
        return checked;
    }

    public String getUnchecked() {
        return unchecked;
    }
}
