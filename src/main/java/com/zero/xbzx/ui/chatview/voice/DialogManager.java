/*
 * Builds and drives the floating dialog shown while a voice message is recorded.
 * showRecordingDialog() inflates the layout the first time and keeps references to its views.
 * recording(), wantToCancel(), tooShort(), updateVoiceLevel() and updateCountdown() then switch
 * which views are visible and what they show. Each of them does nothing unless the dialog is
 * currently showing. dismissDialog() drops the dialog, so the next show builds a new one.
 */
package com.zero.xbzx.ui.chatview.voice;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;

/**
 * @description 弹窗管理器
 */
public class DialogManager {

    private Context mContext;
    private Dialog mDialog;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLable;
    private TextView mCountdownTv;
    private View mDlgLayout;
    /**
     * Seven volume frames indexed by level, so v1 is shown for the lowest levels and v7 for the
     * highest.
     */
    private int[] volumeRes = {R.drawable.v1, R.drawable.v2, R.drawable.v3, R.drawable.v4, R.drawable.v5,
            R.drawable.v6, R.drawable.v7};

    public DialogManager(Context context) {
        this.mContext = context;
    }

    /**
     * 显示正在录音弹窗
     *
     */
    public void showRecordingDialog() {
        // The dialog and its view references are created once per show-and-dismiss cycle and
        // reused by every state method until dismissDialog().
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.AudioDialog);
            View dlgView = LayoutInflater.from(mContext).inflate(R.layout.dialog_recorder, null);
            mDialog.setContentView(dlgView);
            mDlgLayout = dlgView.findViewById(R.id.id_recorder_dialog_layout);
            mCountdownTv = (TextView) dlgView.findViewById(R.id.tv_recorder_count_down);
            mIcon = (ImageView) dlgView.findViewById(R.id.id_recorder_dialog_icon);
            mVoice = (ImageView) dlgView.findViewById(R.id.id_recorder_dialog_voice);
            mLable = (TextView) dlgView.findViewById(R.id.id_recorder_dialog_label);
        }
        mDialog.show();
    }

    /**
     * 正在录音状态
     */
    public void recording() {
        if (mDialog != null && mDialog.isShowing()) {
            mDlgLayout.setVisibility(View.VISIBLE);
            mCountdownTv.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);
            mIcon.setImageResource(R.drawable.recorder);
            mLable.setText("手指上滑，取消发送");
        }
    }

    /**
     * 松开取消状态
     */
    public void wantToCancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mDlgLayout.setVisibility(View.VISIBLE);
            mCountdownTv.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
            // Hides the volume meter so only the cancel icon and prompt remain.
            mVoice.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);
            mIcon.setImageResource(R.drawable.cancel);
            mLable.setText("松开手指，取消发送");
        }
    }

    /**
     * 录音时间太短
     */
    public void tooShort() {
        if (mDialog != null && mDialog.isShowing()) {
            mDlgLayout.setVisibility(View.VISIBLE);
            mCountdownTv.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);
            mIcon.setImageResource(R.drawable.voice_to_short);
            mLable.setText("录音时间过短");
        }
    }

    /**
     * 关闭弹窗
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // After this the stored view references belong to a closed dialog. The state methods
            // check mDialog first, so those references go unused until the next show.
            mDialog = null;
        }
    }

    /**
     * 实时更新麦克风音量
     *
     * @param level 音量（0-100）
     */
    public void updateVoiceLevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
            mDlgLayout.setVisibility(View.VISIBLE);
            mCountdownTv.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);
            // Unlike the other states, this keeps the current icon image and label text and only
            // swaps the volume frame.
            setVolumeDisplay(level);
        }
    }

    public void updateCountdown(String countdownText) {
        if (mDialog != null && mDialog.isShowing()) {
            // Countdown mode hides the icon layout and label and shows only the countdown text;
            // recording(), wantToCancel(), tooShort() and updateVoiceLevel() switch it back.
            mDlgLayout.setVisibility(View.GONE);
            mLable.setVisibility(View.GONE);
            mCountdownTv.setVisibility(View.VISIBLE);
            mCountdownTv.setText(countdownText);
        }
    }

    private void setVolumeDisplay(int level) {
        // Example: level 50 gives 350 / 100 = 3, the fourth frame. Level 100 gives 7, which is out
        // of range and falls to the last frame. Any level from 0 to 14 gives 0.
        int index = (level * volumeRes.length) / 100;
        if (index >= 0 && index < volumeRes.length) {
            mVoice.setImageResource(volumeRes[index]);
        } else if (index >= volumeRes.length) {
            mVoice.setImageResource(volumeRes[volumeRes.length - 1]);
        } else {
            // Reached only for levels of −15 or below, since integer division truncates toward
            // zero.
            mVoice.setImageResource(volumeRes[0]);
        }
    }
}
