/*
 * Binds and fills the parent profile header. bindViews looks up the avatar and name views and
 * reveals the family card entry. showUserInfo renders a UserInfo into those views, so bindViews
 * must run before showUserInfo.
 */
package com.zero.xbzx.parent.module.mycenter.b;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.parent.R;

/**
 * 我的界面-用户信息界面
 */
public class UserInfoViewDelegate extends BaseViewDelegate {
    public ImageView avatarView;
    private TextView nameView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parent_my_info;
    }

    public void bindViews() {
        avatarView = findViewById(R.id.user_profile_avatar);
        nameView = findViewById(R.id.tv_user_name);

        //家长我的家庭卡
        View card = findViewById(R.id.ll_my_family_card);
        card.setVisibility(View.VISIBLE);
    }

    /**
     * 显示用户信息
     */
    public void showUserInfo(UserInfo userInfo) {
        // An empty avatar URL skips loading and leaves whatever image the view already holds.
        if (!PhoneUtils.isEmpty(userInfo.getAvatar())) {
            ImageLoader
                    .with(getContext())
                    .load(userInfo.getAvatar())
                    .placeholder(R.drawable.user_photo)
                    .into(avatarView);
        }
        nameView.setText(userInfo.getNickname());
    }
}
