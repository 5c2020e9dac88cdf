/*
 * Describes one subject by name, value and icon, plus a selection flag that callers toggle.
 */
package com.zero.xbzx.api.question;

/**
 * A subject to ask in; selected is local UI state.
 */
public class SubjectInfo {
    private String name;
    private String value;
    private String icon;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Because the flag is transient, Java serialization and Gson's default settings skip it, so a
     * decoded object starts with false.
     */
    private transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
