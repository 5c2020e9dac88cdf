/*
 * Drives the teacher certification form. initView binds the name and ID card inputs, the two photo
 * slots and the submit button, then attaches a watcher to each input. Each watcher recomputes the
 * submit state from both inputs plus the static hasIdCard and hasCertCard flags on
 * TeacherCertificatingActivity, and updates its own error hint and validity flag. The photo
 * methods load a chosen image path with Glide, and getName and getIdCard return the raw input
 * text.
 */
package com.zero.xbzx.module.usercenter.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.module.usercenter.certify.TeacherCertificatingActivity;

/**
 * 描述：老师认证页view
 */

public class TeacherCertificationFragment extends BaseViewDelegate {

    private ImageView idCardFrontImage;//我的身份证
    private ImageView certificateImage;//教师资格证上传入口
    private TextView submitButton;//提交按钮
    private TextView picTipView;//教师资格证的图上的字
    private TextView nameErrorView;
    private TextView idCardErrorView;
    private EditText nameInput;
    private EditText idCardInput;

    /**
     * Public flags that the watchers update; they change only on text edits.
     */
    public boolean nameValid = false;
    public boolean idCardValid = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certificating_layout_teacher;
    }

    public void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("教师认证");
        nameInput = findViewById(R.id.edit_user_real_name);
        idCardInput = findViewById(R.id.edit_user_identity);
        idCardFrontImage = findViewById(R.id.iv_identify_card);
        certificateImage = findViewById(R.id.iv_teacher_certification_card);
        picTipView = findViewById(R.id.tv_pic_tip);
        idCardErrorView = findViewById(R.id.tv_iccard_really);
        nameErrorView = findViewById(R.id.tv_name_really);
        submitButton = findViewById(R.id.btn_submit_certificating_material);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                // Submit is enabled only when the name and the ID card both pass the PhoneUtils
                // checks and both photo flags are set; any failing condition disables it.
                if (PhoneUtils.isValidName(name) && PhoneUtils.isValidIdCard(idCardInput.getText().toString())
                        && TeacherCertificatingActivity.hasIdCard
                        && TeacherCertificatingActivity.hasCertCard) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }

                // The name hint is re-evaluated on every keystroke, so it appears as soon as the
                // text fails isValidName.
                if (PhoneUtils.isValidName(name)) {
                    nameErrorView.setVisibility(View.GONE);
                    nameValid = true;
                } else {
                    nameErrorView.setVisibility(View.VISIBLE);
                    nameValid = false;
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cardNumber = s.toString();
                // Same condition as in the name watcher, so editing either field refreshes the
                // button.
                if (PhoneUtils.isValidIdCard(cardNumber) && PhoneUtils.isValidName(nameInput.getText().toString())
                        && TeacherCertificatingActivity.hasIdCard
                        && TeacherCertificatingActivity.hasCertCard) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }

                // The ID card hint and idCardValid change only when exactly 18 characters are
                // entered; at 17 or 19 characters both keep their previous values.
                if (s.length() == 18) {
                    if (!PhoneUtils.isValidIdCard(cardNumber)) {
                        idCardValid = false;
                        idCardErrorView.setVisibility(View.VISIBLE);
                    } else {
                        idCardValid = true;
                        idCardErrorView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    public String getName() {
        return nameInput.getText().toString();
    }

    public String getIdCard() {
        return idCardInput.getText().toString();
    }


    public void showCertificatePhoto(String path) {
        Glide.with(getContext())
                .load(path)
                .into(certificateImage);
        // Hides the tip text over the certificate slot once a photo is shown there.
        picTipView.setVisibility(View.GONE);
    }

    /**
     * Does not touch the submit state: the photo flags are read only when an input changes, so
     * callers can use setSubmitEnabled after a photo is picked.
     */
    public void showIdCardPhoto(String path) {
        Glide.with(getContext())
                .load(path)
                .into(idCardFrontImage);
    }

    /**
     * Also swaps the background drawable, so the button's look matches its enabled state.
     */
    public void setSubmitEnabled(boolean enable) {
        submitButton.setEnabled(enable);
        submitButton.setBackgroundResource(
                enable ? R.drawable.common_next_btn_bg_enable : R.drawable.common_next_btn_bg_unable);
    }


}
