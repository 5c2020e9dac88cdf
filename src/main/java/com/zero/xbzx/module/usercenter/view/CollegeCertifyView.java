/*
 * Drives the student certification form: initView binds the name and ID fields, the three photo
 * slots and the submit button, and attaches watchers that re-check the input on every keystroke.
 * The submit button is enabled only when both texts pass the PhoneUtils checks and the static
 * hasIdCard and hasDiploma flags on HStudentCertificatingActivity are set, and those flags are
 * read at the moment a keystroke arrives. nameValid and identityValid are public so the screen can
 * read them. Every other method depends on initView having run first.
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
import com.zero.xbzx.module.usercenter.certify.HStudentCertificatingActivity;

public class CollegeCertifyView extends BaseViewDelegate {
    private EditText nameEdit, identityEdit;
    private TextView cardErrorText, nameErrorText;
    private ImageView handCardImage, cardImage, diplomaImage;
    private TextView submitButton;
    /**
     * nameValid follows every edit of the name, while identityValid changes only when the ID field
     * holds exactly 18 characters.
     */
    public boolean nameValid = false, identityValid = false;

    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("实名认证");

        nameEdit = (EditText) findViewById(R.id.edit_user_real_name);
        identityEdit = (EditText) findViewById(R.id.edit_user_identity);

        cardErrorText = (TextView) findViewById(R.id.tv_iccard_really);
        nameErrorText = (TextView) findViewById(R.id.tv_name_really);

        handCardImage = (ImageView) findViewById(R.id.iv_identify_card_forhand);
        cardImage = (ImageView) findViewById(R.id.iv_identify_card);
        diplomaImage = (ImageView) findViewById(R.id.iv_diploma_img);
        submitButton = (TextView) findViewById(R.id.btn_submit_certificating_material);

        // Starts disabled so the form cannot be submitted before any text has changed.
        setSubmitEnabled(false);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers apply the same four-part rule, each using its own new text and the
                // other field's current text.
                if (PhoneUtils.isValidName(s.toString()) && PhoneUtils.isValidIdentity(identityEdit.getText().toString())
                        && HStudentCertificatingActivity.hasIdCard && HStudentCertificatingActivity.hasDiploma) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
                // The name error is updated on every change, so it can appear while a name is
                // still being typed.
                if (PhoneUtils.isValidName(s.toString())) {
                    nameErrorText.setVisibility(View.GONE);
                    nameValid = true;
                } else {
                    nameErrorText.setVisibility(View.VISIBLE);
                    nameValid = false;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        identityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (PhoneUtils.isValidIdentity(s.toString()) && PhoneUtils.isValidName(nameEdit.getText().toString())
                        && HStudentCertificatingActivity.hasIdCard && HStudentCertificatingActivity.hasDiploma) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
                // only judge the number once it has the full 18 characters
                if (s.length() == 18) {
                    // At 17 characters nothing here runs, so after one character is deleted from a
                    // full number, the error text and identityValid keep the state they had at 18.
                    if (!PhoneUtils.isValidIdentity(s.toString())) {
                        identityValid = false;
                        cardErrorText.setVisibility(View.VISIBLE);
                    } else {
                        identityValid = true;
                        cardErrorText.setVisibility(View.GONE);
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public String getRealName() {
        return nameEdit.getText().toString();
    }

    public String getIdentity() {
        return identityEdit.getText().toString();
    }

    /**
     * The three load methods put a picked image path into its slot through Glide and leave the
     * submit state untouched.
     */
    public void loadDiplomaImage(String localPath) {
        Glide.with(getContext()).load(localPath).into(diplomaImage);
    }

    public void loadCardImage(String frontImg) {
        Glide.with(getContext()).load(frontImg).into(cardImage);
    }

    public void loadHandCardImage(String handImg) {
        Glide.with(getContext()).load(handImg).into(handCardImage);
    }

    /**
     * The background drawable is swapped along with the enabled flag, so the button looks disabled
     * as well as ignoring taps.
     */
    public void setSubmitEnabled(boolean enable) {
        submitButton.setEnabled(enable);
        submitButton.setBackgroundResource(enable ? R.drawable.common_next_btn_bg_enable : R.drawable.common_next_btn_bg_unable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certificating_layout_college_student_back;
    }
}
