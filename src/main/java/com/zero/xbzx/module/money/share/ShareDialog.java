/*
 * Shows a bottom sheet of share targets, filling the width and anchored to the bottom of the
 * screen. The constructor inflates the layout and hides the moments and QQ zone entries and their
 * spacers, the copy link entry, or both, according to its flags. onCreate attaches click handlers
 * that notify the listener, if one is set, and then dismiss the dialog. Cancel only dismisses.
 */
package com.zero.xbzx.module.money.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zero.xbzx.R;

public class ShareDialog extends Dialog {
    private ShareListener shareListener;

    public ShareDialog(@NonNull Context context, boolean shareMoment, boolean shareCopyLink) {
        super(context, R.style.DialogMenu);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_share_layout, null);
        // The content is set in the constructor, so the view lookups in onCreate find these
        // children when the dialog is first shown.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window width is set to match the parent, overriding the usual dialog width so
            // the sheet spans the screen.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        if (!shareMoment) {
            view.findViewById(R.id.tv_share_wei_moment).setVisibility(View.GONE);
            view.findViewById(R.id.tv_share_qq_zone).setVisibility(View.GONE);
            view.findViewById(R.id.space_wei_moment).setVisibility(View.GONE);
            view.findViewById(R.id.space_qq_zone).setVisibility(View.GONE);
        }
        
        if (!shareCopyLink) {
            view.findViewById(R.id.tv_copy_link).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handlers are attached even to hidden entries. A hidden view cannot be clicked, so those
        // handlers never fire.
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.tv_share_qq).setOnClickListener(this::onQqClick);
        findViewById(R.id.tv_share_weixin).setOnClickListener(this::onWeixinClick);
        findViewById(R.id.tv_share_wei_moment).setOnClickListener(this::onMomentClick);
        findViewById(R.id.tv_share_qq_zone).setOnClickListener(this::onQqZoneClick);
        findViewById(R.id.tv_copy_link).setOnClickListener(this::onCopyLinkClick);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onQqClick(View view) {
        if (shareListener != null) {
            shareListener.onQqShare();
        }
        // The dialog is dismissed after the callback, whether or not a listener is set.
        dismiss();
    }

    private void onWeixinClick(View view) {
        if (shareListener != null) {
            shareListener.onWeixinShare();
        }
        dismiss();
    }

    private void onMomentClick(View view) {
        if (shareListener != null) {
            shareListener.onMomentShare();
        }
        dismiss();
    }

    private void onQqZoneClick(View view) {
        if (shareListener != null) {
            shareListener.onQqZoneShare();
        }
        dismiss();
    }
    
    private void onCopyLinkClick(View view) {
        if (shareListener != null) {
            shareListener.onCopyLink();
        }
        dismiss();
    }

    public void setShareListener(ShareListener listener) {
        // May be called at any time. A null listener makes each share entry just dismiss the
        // dialog.
        shareListener = listener;
    }

    public interface ShareListener {
        void onQqShare();

        void onQqZoneShare();

        void onMomentShare();

        void onWeixinShare();
        
        void onCopyLink();
    }
    
    /**
     * Implements every callback as a no-op, so a caller can subclass it and override only the
     * targets it handles.
     */
    public static class EmptyShareListener implements ShareListener {
        @Override
        public void onQqShare() {
            
        }
        
        @Override
        public void onQqZoneShare() {
            
        }
        
        @Override
        public void onMomentShare() {
            
        }
        
        @Override
        public void onWeixinShare() {
            
        }
        
        @Override
        public void onCopyLink() {
            
        }
    }
}
