/*
 * Recursive node of the label tree: each node carries a name, a value and child nodes of the same
 * type, so levels such as grade and subject nest. Only selected has a setter, so screens mark
 * choices on the nodes themselves.
 */
package com.zero.xbzx.module.login.model;

import java.util.List;

/**
 * A node of the grade/subject label tree; selected != 0 marks a chosen node.
 */
public class UserLabelTreeNode {
    private String labelName;
    private String labelValue;
    private List<UserLabelTreeNode> children;

    public String getLabelName() {
        return labelName;
    }

    public String getLabelValue() {
        return labelValue;
    }

    public List<UserLabelTreeNode> getChildren() {
        return children;
    }

    /**
     * Starts at 0, meaning not chosen, until setSelected changes it.
     */
    private int selected;

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
