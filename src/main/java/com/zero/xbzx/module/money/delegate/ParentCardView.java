/*
 * Shows the parent card screen, toggling between an empty layout and a detail layout. The detail
 * layout shows the card amount in hundredths with a unit suffix. It also loads the avatar and
 * opens a share dialog that is built lazily.
 */
package com.zero.xbzx.module.money.delegate;

import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.money.share.ShareDialog;
import com.zero.xbzx.ui.CircleImageView;

import java.text.DecimalFormat;

public class ParentCardView extends BaseViewDelegate {

    /**
     * Created on the first showShareDialog call and reused afterwards.
     */
    private ShareDialog shareDialog;
    /**
     * Assigned in setupView, so loadAvatar must run after setupView.
     */
    private CircleImageView avatarView;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_parent_card;
    }

    public void setupView(boolean isOpen) {
        TextView titleView = getViewById(R.id.tv_title);
        titleView.setText("亲属卡");
        avatarView = getViewById(R.id.parent_card_avatar);
        updateCardVisibility(isOpen);
    }

    public void showParentCard(AccountInfo data) {
        if (data != null) {
            // Any non-zero flag counts as open. A closed card only swaps layouts and leaves the
            // amount text as it was.
            updateCardVisibility(data.getIsOpenParentCard() != 0);
            if (data.getIsOpenParentCard() != 0) {
                TextView moneyView = getViewById(R.id.tv_parent_card_money);
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // Example: a parent card amount of 5000 becomes 50.00 followed by the unit.
                String money = decimalFormat.format(data.getParentCardAmount() * 1.0 / 100) + "学豆";
                moneyView.setText(money);
            }
        } else {
            updateCardVisibility(false);
        }
    }

    /**
     * Exactly one of the two layouts is visible at a time.
     */
    private void updateCardVisibility(boolean isOpen) {
        getViewById(R.id.layout_empty_parent_card).setVisibility(isOpen ? View.GONE : View.VISIBLE);
        getViewById(R.id.layout_parent_card_detail).setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    public void showShareDialog(ShareDialog.ShareListener shareListener) {
        if (shareDialog == null) {
            // The dialog is built without the moments and QQ zone options but with copy link.
            shareDialog = new ShareDialog(getContext(), false, true);
            // The listener is attached only when the dialog is created, so later calls reuse the
            // first listener and ignore the new argument.
            shareDialog.setShareListener(shareListener);
        }

        shareDialog.show();
    }

    public void loadAvatar(String avatarUrl) {
        // Uses the application context rather than the screen's. The same student icon serves as
        // placeholder while loading and as fallback on failure.
        ImageLoader.with(AppInstance.getInstance().getContext())
                .load(avatarUrl)
                .placeholder(R.drawable.ic_identity_student)
                .error(R.drawable.ic_identity_student)
                .into(avatarView);
    }
}
