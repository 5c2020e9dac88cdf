/*
 * Fills the title, the identity line and the required-materials line from the identity and college
 * flag passed in. The college flag picks a list of three uploads instead of two.
 */
package com.zero.xbzx.module.usercenter.view;

import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

/**
 * 申请认证: the identity being applied for and the photos its certification form asks for.
 */
public class ApplyForCertificatingView extends BaseViewDelegate {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_for_certificating;
    }

    /**
     * identity is concatenated as given, so a null identity shows "认证身份：null".
     */
    public void showIdentity(String identity, boolean college) {
        ((TextView) findViewById(R.id.tv_title)).setText("申请认证");
        ((TextView) findViewById(R.id.tv_certify_identity)).setText("认证身份：" + identity);
        ((TextView) findViewById(R.id.tv_certify_materials)).setText(college
                ? "需上传：学历证书、身份证照片、手持身份证照片"
                : "需上传：教师资格证、身份证照片");
    }
}
