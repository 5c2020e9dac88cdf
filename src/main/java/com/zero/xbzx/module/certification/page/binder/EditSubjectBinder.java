/*
 * Binder for the subject-editing screen; bindView accepts the view and performs no binding.
 */
package com.zero.xbzx.module.certification.page.binder;

import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.certification.page.view.EditSubjectView;

public class EditSubjectBinder implements DataBinder {
    public void bindView(EditSubjectView editSubjectView) {
    }

}
