package com.zero.xbzx.module.login.view.profile;

import com.zero.xbzx.module.login.model.UserLabelTreeNode;

/**
 * A view that lists the degree (education stage) level of the label tree; see GradeSubjectView.
 */
public interface DegreeView {
    void showDegrees(UserLabelTreeNode labelNode);
}
