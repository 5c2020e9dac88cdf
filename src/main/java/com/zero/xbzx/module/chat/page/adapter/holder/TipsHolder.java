/*
 * Binds a system tip row, turning the first #-delimited phrase of the text into a blue,
 * non-underlined link. Tapping the link reports a numeric type code to the listener. typeCodes
 * maps each known phrase to its code and is filled in the constructor before any bind.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;

import java.util.HashMap;
import java.util.Map;

class TipsHolder extends BaseHolder {

    private TextView tipsView;
    private Map<String, Integer> typeCodes = new HashMap<>();

    TipsHolder(View itemView) {
        super(itemView);
        tipsView = (TextView) itemView.findViewById(R.id.tips_text_view);
        initTypeCodes();
    }

    private void initTypeCodes() {
        typeCodes.put("《用户协议》", 0);

        typeCodes.put("评价学生", 1);
        typeCodes.put("评价老师", 2);
        typeCodes.put("客服反馈", 3);
        typeCodes.put("客服咨询", 4);
        typeCodes.put("《退款协议》", 5);
        typeCodes.put("增加问题赏金", 6);
    }

    @Override
    void bind(AoMessage message, MessageActionListener listener, int position) {

        // A creation time of zero or less hides the date view.
        if (message.getCreateTime() <= 0) {
            dateView.setVisibility(View.GONE);
        }
        String msg = message.getMessage();
        if (TextUtils.isEmpty(msg)) {
            tipsView.setText("");
            return;
        }

        // An equal first and last index means the text has zero or one '#', so it is shown as is.
        if (msg.indexOf("#") == msg.lastIndexOf("#")) {
            tipsView.setText(message.getMessage());
        } else {
            int indexStart = msg.indexOf("#");
            int indexEnd = msg.indexOf("#", indexStart + 1);
            String typeText = msg.substring(indexStart + 1, indexEnd);
            // All '#' are removed, and since none precede indexStart, the phrase starts there and
            // ends before indexEnd - 1. Example: "a#bc#d" gives indexStart 1, indexEnd 4, typeText
            // "bc", displayed text "abcd" and span [1,3).
            SpannableString spannableString = new SpannableString(msg.replaceAll("#", ""));

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (null != listener) {
                        listener.onMessageClickAt(message, getTypeCode(typeText));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#3395FF"));
                }
            }, indexStart, indexEnd - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());  //点击事件
            tipsView.setText(spannableString);
        }


    }

    /**
     * Unknown phrases yield Integer.MIN_VALUE rather than a real code.
     */
    private int getTypeCode(String typeText) {
        if (typeCodes.containsKey(typeText)) {
            return typeCodes.get(typeText);
        }
        return Integer.MIN_VALUE;
    }


}
