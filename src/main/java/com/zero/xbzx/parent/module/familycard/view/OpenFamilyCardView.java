/*
 * Drives the screen for opening a family card: it shows the child, enables the open button only
 * while an amount is typed, and reads that amount. showResult then swaps the input area for the
 * result area. bindChild must run before getInputText or showResult, because it looks up every
 * view they use.
 */
package com.zero.xbzx.parent.module.familycard.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.ui.RoundImageView;

/**
 * 开通亲属卡
 */
public class OpenFamilyCardView extends BaseViewDelegate {
    private LinearLayout openView;
    private RelativeLayout resultView;
    private EditText inputEdit;
    private TextView openButton;
    private TextView moneyView, childNameView;
    private RoundImageView avatarView;

    public void bindChild(BindingChild child) {
        ((TextView) findView(R.id.tv_title)).setText("开通亲属卡");
        inputEdit = (EditText) findView(R.id.tv_recharge_family);
        openButton = (TextView) findView(R.id.open_family_card);
        moneyView = (TextView) findView(R.id.iv_open_money);
        openView = (LinearLayout) findView(R.id.ll_open_view);
        resultView = (RelativeLayout) findView(R.id.ll_open_result_view);
        childNameView = (TextView) findView(R.id.child_name);
        avatarView = (RoundImageView) findView(R.id.rv_child_pic);
        // With a null child, the avatar and name keep whatever the layout shows.
        if (child != null) {
            ImageLoader.with(AppInstance.getInstance().getContext()).load(child.getAvatar()).into(avatarView);
            childNameView.setText(child.getChildname());
            // The remark, when non-empty, wins over the nickname. Either one replaces the child
            // name set just above.
            String name = TextUtils.isEmpty(child.getRemark()) ? child.getNickname() : child.getRemark();
            childNameView.setText(name);
        }
        // Only clickability is set at first; the button's colour changes only once the text
        // changes.
        openButton.setClickable(false);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even spaces, enables the button, although getInputText trims
                // it.
                if (s != null && s.length() != 0) {
                    openButton.setClickable(true);
                    openButton.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    openButton.setClickable(false);
                    openButton.setTextColor(Color.parseColor("#62cafc"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Trimmed, so "  50 " reads as "50"; an empty field gives an empty string.
     */
    public String getInputText() {
        return inputEdit.getText().toString().trim();
    }

    @SuppressLint("SetTextI18n")
    public void showResult() {
        resultView.setVisibility(View.VISIBLE);
        openView.setVisibility(View.GONE);
        // "050" shows as "50学豆". The pay dialog closes before the payment ends, so the input may
        // have been cleared since; then the amount text is left as it is.
        try {
            moneyView.setText(Integer.parseInt(getInputText()) + "学豆");
        } catch (NumberFormatException e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.open_family_card_layout;
    }
}
