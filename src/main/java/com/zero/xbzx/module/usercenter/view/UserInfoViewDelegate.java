/*
 * Runs the personal-info editing screen. It shows rows by app flavor, fills them from a UserInfo,
 * and opens a shared bottom panel where a single EditText edits one field at a time. showEditMode
 * configures the panel and its length limit for the chosen field, getInputText reads the result,
 * and hideInput closes the panel. The counter watcher and the length filter share maxLength. The
 * inputMethodManager field doubles as an "open" flag: it is non-null only between showEditMode and
 * hideInput.
 */
package com.zero.xbzx.module.usercenter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.login.model.UserInfo;

public class UserInfoViewDelegate extends BaseViewDelegate {

    public View bottomLayout;

    private TextView editTitleText;
    private TextView editDescText;
    private TextView textCountText;
    private EditText editInput;
    /**
     * Shared by the text watcher and the length filter. Each showEditMode type sets it, except
     * type 3, which keeps the limit left by the previous edit.
     */
    private int maxLength = 30;//默认30

    /**
     * Null means the panel is closed. showEditMode creates it, and hideInput clears it again.
     */
    private InputMethodManager inputMethodManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info_editing_new;
    }

    public void loadViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("个人信息");

        // The student app edits the signature (mark) row and hides grade. Other flavors hide the
        // mark row, and show the grade row unless this is the parent app.
        if (AppConfig.isStudentApp()) {
            findViewById(R.id.rl_teacher_user_mark).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_student_user_grade).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_teacher_user_mark).setVisibility(View.GONE);
            if (!AppConfig.isParentApp()) {
                findViewById(R.id.rl_student_user_grade).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rl_student_user_grade).setVisibility(View.GONE);
            }
        }

        bottomLayout = findViewById(R.id.bottom_layout_edit);
        editTitleText = (TextView) findViewById(R.id.tv_edit_title);
        editDescText = (TextView) findViewById(R.id.tv_edit_desc);
        textCountText = (TextView) findViewById(R.id.tv_text_count);
        editInput = (EditText) findViewById(R.id.edit_input_content);
        // Keeps the remaining-characters label in step with the current maxLength. For example,
        // with limit 30 and 12 characters, it shows 18 remaining. When the length equals the
        // limit, it shows a toast instead, so the counter keeps its previous value; with limit 10,
        // typing the tenth character leaves "1" showing.
        editInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length > 0) {
                    if (length == maxLength) {
                        ToastUtil.showShortToast("输入文字不能超过" + maxLength + "字");
                    } else {
                        textCountText.setText(getContext().getString(R.string.text_editing_count_down, maxLength - length));
                    }
                } else if (length == 0) {
                    textCountText.setText(getContext().getString(R.string.text_editing_count_down, maxLength));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Gender value 1 shows 男 and every other value shows 女. Region and age are written only when
     * the user has a non-empty region or a positive birthday; otherwise those rows keep their
     * existing text.
     */
    public void showUserInfo(UserInfo user) {
        ImageView userAvatarImage = (ImageView) findViewById(R.id.iv_user_avatar);
        if (!PhoneUtils.isEmpty((CharSequence) user.getAvatar())) {
            Glide.with(getContext())
                    .load(user.getAvatar())
                    .into(userAvatarImage);
        }
        TextView nicknameText = (TextView) findViewById(R.id.edit_user_nick_name);
        nicknameText.setText(user.getNickname());

        TextView gradeText = (TextView) findViewById(R.id.tv_student_grade);
        gradeText.setText(user.getGrade());

        TextView signText = (TextView) findViewById(R.id.tv_teacher_mark);
        signText.setText(user.getSignature());

        TextView genderText = (TextView) findViewById(R.id.tv_user_gender);
        genderText.setText(user.getGender() == 1 ? "男" : "女");

        TextView regionText = (TextView) findViewById(R.id.edit_user_region);
        if (!TextUtils.isEmpty(user.getRegion())) {
            regionText.setText(user.getRegion());
        }

        TextView ageText = (TextView) findViewById(R.id.edit_user_age);
        if (user.getBirthday() > 0) {
            // The age row displays the birthday as a date string, not a computed age.
            ageText.setText(DateUtils.format("yyyy-MM-dd", user.getBirthday()));
        }
    }

    public void setAvatar(Bitmap avatar) {
        ImageView userAvatarImage = (ImageView) findViewById(R.id.iv_user_avatar);
        userAvatarImage.setImageBitmap(avatar);
    }

    /**
     * Lists the row and button ids, including both the mark and grade rows whichever of them is
     * visible, plus the panel's OK and cancel buttons.
     */
    public int[] getClickableIds() {
        return new int[]{R.id.iv_navigate_icon,
                R.id.rl_user_avatar,
                R.id.rl_edit_nickname,
                R.id.rl_student_user_grade,
                R.id.rl_teacher_user_mark,
                R.id.rl_edit_user_gender,
                R.id.rl_edit_user_district,
                R.id.rl_user_age,
                R.id.tv_text_ok,
                R.id.tv_text_cancel};
    }

    public void showEditMode(UserInfo userInfo, int editingType) {
        bottomLayout.setVisibility(View.VISIBLE);
        editInput.requestFocus();
        editInput.setCursorVisible(true);
        // Filters are cleared before any setText because TextView.setText runs them. Without this,
        // a shorter old limit, such as 3 from the age edit, would cut a prefilled 10-character
        // nickname down to 3.
        editInput.setFilters(new InputFilter[0]);
        // Clearing the text fires the watcher while the previous maxLength is still set.
        editInput.setText("");
        // The keyboard is toggled only when the panel is not already open. A second call while
        // open therefore does not toggle the keyboard back off.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        switch (editingType) {
            // In each case, maxLength is set before the prefill so the watcher uses the new limit.
            // The fixed counter label set afterwards then replaces what the watcher wrote. Types 3
            // and 5 leave the input empty, and any other type keeps the labels from the previous
            // edit.
            case 0:
                maxLength = 10;
                editInput.setText(userInfo.getNickname());
                editDescText.setText("为自己起个好听的名字");
                textCountText.setText("(剩余10字)");
                editTitleText.setText("请输入您的昵称");
                break;
            case 1:
                maxLength = 30;
                editInput.setText(userInfo.getSignature());
                editDescText.setText("设计您的个性签名");
                textCountText.setText("(剩余30字)");
                editTitleText.setText("请输入个性签名");
                break;
            case 2:
                maxLength = 30;
                editInput.setText(userInfo.getGrade());
                editDescText.setText("请输入您的年级");
                textCountText.setText("(剩余30字)");
                editTitleText.setText("填写年级");
                break;
            case 3:
                editDescText.setText("填写您的性别");
                textCountText.setText("(剩余30字)");
                editTitleText.setText("请输入性别");
                break;
            case 4:
                maxLength = 30;
                editInput.setText(userInfo.getRegion());
                editDescText.setText("填写您所在的地区");
                textCountText.setText("(剩余30字)");
                editTitleText.setText("请输入地区");
                break;
            case 5:
                maxLength = 3;
                editDescText.setText("填写您的年龄");
                textCountText.setText("(剩余3字)");
                editTitleText.setText("请输入年龄");
                break;
            default:
                break;
        }
        // Places the cursor after any prefilled text.
        editInput.setSelection(editInput.getText().length());
        // The new limit is installed only after the prefill, so it constrains later typing.
        editInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public String getInputText() {
        return editInput.getText().toString();
    }

    /**
     * Does nothing unless showEditMode opened the panel. Resetting the manager to null lets the
     * next showEditMode toggle the keyboard again.
     */
    public void hideInput(View view) {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            bottomLayout.setVisibility(View.GONE);
            inputMethodManager = null;
        }
    }
}
