/*
 * Shows a dialog anchored to the bottom of the screen with four fixed amounts as single-choice
 * tags, each labelled with a 学豆 suffix. Confirming passes the chosen raw amount string to an
 * OnQuotationSelectListener. selectedQuotation is shared by the adapter, which highlights the
 * matching tag, and by the confirm handler. Each time the dialog is shown, the choice is reset and
 * confirm is disabled until a tag is picked.
 */
package com.zero.xbzx.module.chat.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.ui.flowlayout.FlowLayout;
import com.zero.xbzx.ui.flowlayout.TagAdapter;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class QuotationSelectDialog extends Dialog{
    private TagFlowLayout quotationLayout;
    /**
     * Raw amount of the picked tag, e.g. "10" without the suffix. It is null again after every
     * show until a tag is tapped.
     */
    private String selectedQuotation;
    private TagAdapter tagAdapter;
    private OnQuotationSelectListener listener;
    /**
     * Kept so the tag views can read their text colors.
     */
    private Context context;

    public QuotationSelectDialog(@NonNull Context context) {
        super(context, R.style.DialogMenu);
        this.context = context;
        setContentView(getLayoutInflater().inflate(R.layout.dialog_teacher_select_quotation, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quotationLayout = (TagFlowLayout) findViewById(R.id.layout_quotation);

        findViewById(R.id.iv_exit).setOnClickListener(v -> {
            onCancelClick(v);
        });

        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            onConfirmClick(v);
        });

        // Dialog.show runs onCreate before the show listener fires, so tagAdapter is already bound
        // below when handleShow first uses it.
        setOnShowListener(dialog -> {
            handleShow(dialog);
        });

        List<String> quotations = new ArrayList<>();
        quotations.add("20");
        quotations.add("10");
        quotations.add("5");
        quotations.add("1");
        bindQuotations(quotations);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * This does not dismiss; closing is left to the listener or the exit button. Confirm is
     * enabled only after a tap sets selectedQuotation, so the listener receives one of the listed
     * amounts.
     */
    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onQuotationSelect(selectedQuotation);
        }
    }

    /**
     * Clears the previous choice and redraws, so no tag stays highlighted when the dialog is
     * opened again.
     */
    private void handleShow(DialogInterface dialog) {
        selectedQuotation = null;
        findViewById(R.id.btn_ok).setEnabled(false);
        tagAdapter.notifyDataChanged();
    }

    private void bindQuotations(List<String> quotations) {
        tagAdapter = new TagAdapter<String>(quotations) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                return createView(parent, position, s);
            }

            public View createView(FlowLayout parent, int position, String s) {
                TextView quotationView = (TextView) LayoutInflater.from(AppInstance.getInstance().getContext())
                        .inflate(R.layout.flow_layout_item_quotation, quotationLayout, false);
                quotationView.setText(s + "学豆");
                // Matching is by string value: the tag equal to selectedQuotation gets the blue
                // outline and default share color, and every other tag is gray.
                if (s.equals(selectedQuotation)) {
                    quotationView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                    quotationView.setTextColor(context.getResources().getColor(R.color.share_color_default));
                } else {
                    quotationView.setBackgroundResource(R.drawable.shape_flow_item_gray_bg);
                    quotationView.setTextColor(context.getResources().getColor(R.color.common_text_gray_color));
                }
                return quotationView;
            }

            // Single choice: a tap replaces selectedQuotation, enables confirm and redraws, so
            // only that tag is highlighted.
            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                selectedQuotation = quotations.get(position);
                findViewById(R.id.btn_ok).setEnabled(true);

                tagAdapter.notifyDataChanged();
            }
        };

        quotationLayout.setAdapter(tagAdapter);
    }

    public void setOnSelectListener(OnQuotationSelectListener listener) {
        this.listener = listener;
    }

    public interface OnQuotationSelectListener {
        void onQuotationSelect(String quotation);
    }
}
