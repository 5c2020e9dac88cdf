/*
 * Lists voucher items held by the base adapter and drives a delete flow from each row. A long
 * press opens a small popup under the row, tapping it opens a confirmation dialog, and confirming
 * passes the voucher and its position to the registered VoucherDeleteListener. The adapter removes
 * nothing during that flow; removeVoucher is the separate call that drops a row by index and
 * animates it. At most one confirmation dialog is referenced at a time, through the dialog field
 * that the cancel and confirm handlers dismiss.
 */
package com.zero.xbzx.module.money.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.VoucherInfo;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.common.util.DensityUtil;

import java.text.DecimalFormat;

/**
 * @describe 优惠券列表适配器
 *
 *
 */
public class VoucherAdapter extends BaseAdapter {

    /**
     * The confirmation dialog shown last, or null before the first confirmation; replaced each
     * time a new one is shown.
     */
    private Dialog dialog;
    /**
     * Used to build the confirmation dialog and inflate its layout.
     */
    private Context context;
    private VoucherDeleteListener deleteListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindVoucher((VoucherViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createVoucherViewHolder(parent, viewType);
    }

    public VoucherAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @NonNull
    public VoucherViewHolder createVoucherViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VoucherViewHolder(getInflater().inflate(R.layout.item_voucher_layout, parent, false));
    }

    /**
     * Background depends first on availability (0 means disabled), then on type. The question
     * layout is shown only for type 2, and the info text for every other type.
     */
    public void bindVoucher(@NonNull VoucherViewHolder holder, int position) {
        VoucherInfo info = (VoucherInfo) getItem(position);
        if (info != null) {
            //0-不可用
            if (info.getAvailable() == 0) {
                holder.layoutView.setBackgroundResource(R.drawable.shape_bg_voucher_disable);
            } else {
                if (info.getType() == 1) {
                    holder.layoutView.setBackgroundResource(R.drawable.shape_bg_voucher_enable2);
                } else if (info.getType() == 2) {
                    holder.layoutView.setBackgroundResource(R.drawable.shape_bg_voucher_enable);
                } else {
                    holder.layoutView.setBackgroundResource(R.drawable.shape_bg_voucher_enable);
                }
            }
            holder.questionLayout.setVisibility(info.getType() == 2 ? View.VISIBLE : View.GONE);
            holder.infoView.setVisibility(info.getType() == 2 ? View.GONE : View.VISIBLE);
            holder.nameView.setText(info.getTypeName());
            // One decimal place from cents: 1250 shows as 12.5 and 1200 as 12.0.
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            String amount = decimalFormat.format(info.getAmount() * 1.0 / 100);
            holder.countView.setText(String.valueOf(amount));
            holder.infoView.setText(info.getDescription());
            String periodText = "有效期至：" + DateUtils2.formatTime(info.getExpireTime());
            // Expiry is compared with the current clock in epoch milliseconds; a time at or before
            // now shows the expired label instead of the end date.
            holder.timeView.setText(info.getExpireTime() <= System.currentTimeMillis() ? "已过期" : periodText);
            // The delete listener receives the row's adapter position at the time of the long
            // press.
            holder.itemView.setOnLongClickListener(v -> onVoucherLongClick(holder, info, position, v));
        }
    }

    private boolean onVoucherLongClick(VoucherViewHolder holder, VoucherInfo info, int position, View v) {
        // NO_POSITION means the row is being removed or is not yet laid out, and then no menu
        // appears.
        int current = holder.getAdapterPosition();
        if (current != RecyclerView.NO_POSITION) {
            showDeleteMenu(holder.itemView, info, current);
        }
        // Returning true consumes the long press whether or not a menu was shown.
        return true;
    }

    private void showDeleteMenu(View v, VoucherInfo info, int position) {
        TextView textView = new TextView(v.getContext());
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setText("删除代金券");
        textView.setTextSize(14f);

        LinearLayout layout = new LinearLayout(v.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setMinimumWidth(DensityUtil.dpToPx(120f));
        layout.setBackgroundResource(R.drawable.common_popup_bg);

        int padding = DensityUtil.dpToPx(8f);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(textView, params);

        layout.setElevation(DensityUtil.dpToPx(8f));
        PopupWindow window = new PopupWindow(v.getContext());
        window.setContentView(layout);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty drawable gives the PopupWindow a background, which it needs for outside touches
        // to dismiss it, while drawing nothing over the layout's own background.
        window.setBackgroundDrawable(new BitmapDrawable(v.getResources(), (Bitmap) null));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        // Anchored below the row, shifted to half the screen width minus 20dp and raised by 10dp
        // so it overlaps the row's lower edge.
        window.showAsDropDown(v, DensityUtil.getScreenWidth() / 2 - DensityUtil.dpToPx(20f), DensityUtil.dpToPx(-10f), Gravity.START);
        // The whole layout takes the tap, not just its text, and the position passed on is the one
        // read at the long press.
        layout.setOnClickListener(v1 -> onDeleteMenuClick(info, position, window, v1));
    }

    private void onDeleteMenuClick(VoucherInfo info, int position, PopupWindow window, View v) {
        showDeleteConfirm(info, position);
        window.dismiss();
    }

    private void showDeleteConfirm(VoucherInfo info, int position) {
        // Any earlier dialog is closed first so that none is left on screen without a reference.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(context, R.style.custom_dialog2);

        // Inflated with no parent because the dialog supplies its own window.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_voucher_reminder, null, false);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this::dismissDialog);
        view.findViewById(R.id.tv_sure).setOnClickListener(v -> confirmDelete(info, position, v));

        dialog.setContentView(view);
        // With both cancel flags off, back presses and outside taps do nothing, so only the two
        // buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void dismissDialog(View v) {
        // The field is always set here, because the button that calls this exists only inside a
        // dialog built by showDeleteConfirm.
        dialog.dismiss();
    }

    private void confirmDelete(VoucherInfo info, int position, View v) {
        // The dialog closes whether or not a listener is set; with none, confirming only dismisses
        // it.
        if (deleteListener != null) {
            deleteListener.deleteItem(info, position);
        }
        dialog.dismiss();
    }

    /**
     * Removes by index through List.remove(int) and animates it; later rows' positions drop by
     * one, e.g. removing 2 of 5 makes old row 3 the new row 2.
     */
    public void removeVoucher(int position) {
        getItems().remove(position);
        notifyItemRemoved(position);
    }

    public void setDeleteListener(VoucherDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Views of one voucher row; bindVoucher shows either the question layout or the info text
     * depending on type.
     */
    class VoucherViewHolder extends RecyclerView.ViewHolder {

        private View layoutView;
        private TextView nameView;
        private TextView countView;
        private TextView timeView;
        private TextView infoView;
        private View questionLayout;

        VoucherViewHolder(@NonNull View view) {
            super(view);
            layoutView = view.findViewById(R.id.layout_voucher);
            nameView = view.findViewById(R.id.tv_voucher_name);
            countView = view.findViewById(R.id.tv_voucher_count);
            timeView = view.findViewById(R.id.tv_voucher_time);
            questionLayout = view.findViewById(R.id.layout_question_voucher);
            infoView = view.findViewById(R.id.tv_charge_voucher_info);
        }
    }

    /**
     * Called only after the user confirms, with the voucher and the position read at the long
     * press.
     */
    public interface VoucherDeleteListener {

        void deleteItem(VoucherInfo info, int position);
    }
}
