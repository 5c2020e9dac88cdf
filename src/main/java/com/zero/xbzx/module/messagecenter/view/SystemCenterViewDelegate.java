/*
 * Renders the refund and purse rows of the system center and clears their unread state.
 * markRefundRead and markPurseRead each run one UPDATE that sets the Unread column to 0 in the
 * matching table, then hide the badge. showPurseNotice and showRefundNotice hide a row and its
 * separator when given null; otherwise they fill in the count, time and latest text. initViews has
 * to run before any other method, because every view field starts out null.
 */
package com.zero.xbzx.module.messagecenter.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.greendao.gen.AoStudentAppealDao;
import com.zero.xbzx.greendao.gen.PayOrderDao;
import com.zero.xbzx.module.answer.model.SystemMessageInfo;

public class SystemCenterViewDelegate extends BaseViewDelegate {
    /**
     * Both DAOs are fetched when the delegate is constructed, so the GreenDao session must already
     * be available then.
     */
    private PayOrderDao payOrderDao = GreenDaoManager.getInstance().getDaoSession().getPayOrderDao();
    private AoStudentAppealDao appealDao = GreenDaoManager.getInstance().getDaoSession().getAoStudentAppealDao();

    private RelativeLayout rl_guanfang_notice, rl_refund_notice, rl_purse_notice, rl_real_name, rl_test_notice;
    private TextView tv_update_time_refund, tv_latest_message_refund, tv_new_msg_number_refund;
    private View view_refund_separator;
    private TextView tv_update_time_purse, tv_latest_message_purse, tv_new_msg_number_purse;
    private View view_purse_separator;


    @Override
    protected int getLayoutId() {
        return  R.layout.activity_system_center;
    }

    public void initViews(){
        ((TextView) findViewById(R.id.tv_title)).setText("系统消息");

        rl_guanfang_notice = (RelativeLayout) findViewById(R.id.rl_guanfang_notice);

        rl_refund_notice = (RelativeLayout) findViewById(R.id.rl_refund_notice);
        tv_update_time_refund = (TextView) findViewById(R.id.tv_update_time_refund);
        tv_latest_message_refund = (TextView) findViewById(R.id.tv_latest_message_refund);
        tv_new_msg_number_refund = (TextView) findViewById(R.id.tv_new_msg_number_refund);
        view_refund_separator = findViewById(R.id.view_refund_separator);

        rl_purse_notice = (RelativeLayout) findViewById(R.id.rl_purse_notice);
        tv_update_time_purse = (TextView) findViewById(R.id.tv_update_time_purse);
        tv_latest_message_purse = (TextView) findViewById(R.id.tv_latest_message_purse);
        tv_new_msg_number_purse = (TextView) findViewById(R.id.tv_new_msg_number_purse);
        view_purse_separator = findViewById(R.id.view_purse_separator);

        rl_real_name = (RelativeLayout) findViewById(R.id.rl_real_name);

        rl_test_notice = (RelativeLayout) findViewById(R.id.rl_test_notice);
    }

    public void markRefundRead() {
        // The write runs only when both the row and its badge are visible, so a click with no
        // unread badge skips the database.
        if (rl_refund_notice.getVisibility() == View.VISIBLE && tv_new_msg_number_refund.getVisibility() == View.VISIBLE) {
            // The statement has no WHERE clause, so every row of the appeal table is marked read.
            String sql = "UPDATE " + appealDao.getTablename() + " SET " + AoStudentAppealDao.Properties.Unread.columnName + " =  0";
            GreenDaoManager.getInstance().getDaoSession().getDatabase().execSQL(sql);
            tv_new_msg_number_refund.setVisibility(View.GONE);
        }
    }

    public void markPurseRead() {
        if (rl_purse_notice.getVisibility() == View.VISIBLE && tv_new_msg_number_purse.getVisibility() == View.VISIBLE) {
            String sql = "UPDATE " + payOrderDao.getTablename() + " SET " + PayOrderDao.Properties.Unread.columnName + " =  0";
            GreenDaoManager.getInstance().getDaoSession().getDatabase().execSQL(sql);
            tv_new_msg_number_purse.setVisibility(View.GONE);
            String content = tv_latest_message_purse.getText().toString().trim();
            // The trim runs before the empty check, so whitespace-only text is skipped; if the
            // text has no "]", indexOf returns -1 and substring(0) keeps it whole.
            if (!TextUtils.isEmpty(content)) {
                // cut off the new-message prefix that ends with "]"
                tv_latest_message_purse.setText(content.substring(content.indexOf("]") + 1));
            }
        }
    }

    public void showPurseNotice(SystemMessageInfo systemMessageInfo){
        rl_purse_notice.setVisibility(systemMessageInfo==null?View.GONE:View.VISIBLE);
        view_purse_separator.setVisibility(systemMessageInfo==null?View.GONE:View.VISIBLE);
        if (systemMessageInfo!=null) {
            // The badge is shown only for a positive count, but its text is always set; a count of
            // 0 puts "0" on a hidden badge.
            tv_new_msg_number_purse.setVisibility(systemMessageInfo.getNewMessageCount() > 0 ? View.VISIBLE : View.GONE);
            tv_new_msg_number_purse.setText(String.valueOf(systemMessageInfo.getNewMessageCount()));
            tv_update_time_purse.setText(DateUtils2.formatTime(systemMessageInfo.getLatestMessageTime()));
            // With new messages, the text comes from the system_purse_new_message resource
            // formatted with the count and the latest message; this is the text markPurseRead
            // later trims up to its first "]".
            if (systemMessageInfo.getNewMessageCount() > 0){
                tv_latest_message_purse.setText(getContext().getString(
                        R.string.system_purse_new_message, systemMessageInfo.getNewMessageCount()
                        , systemMessageInfo.getLatestMessageInfo()));
            }else {
                tv_latest_message_purse.setText(systemMessageInfo.getLatestMessageInfo());
            }
        }
    }

    public void showRefundNotice(SystemMessageInfo systemMessageInfo){
        // Passing null hides the row and separator but leaves the old texts in the views.
        rl_refund_notice.setVisibility(systemMessageInfo==null?View.GONE:View.VISIBLE);
        view_refund_separator.setVisibility(systemMessageInfo==null?View.GONE:View.VISIBLE);
        if (systemMessageInfo!=null) {
            tv_new_msg_number_refund.setVisibility(systemMessageInfo.getNewMessageCount() > 0 ? View.VISIBLE : View.GONE);
            tv_new_msg_number_refund.setText(String.valueOf(systemMessageInfo.getNewMessageCount()));
            tv_update_time_refund.setText(DateUtils2.formatTime(systemMessageInfo.getLatestMessageTime()));
            // Refund text is shown as received, without the count formatting used for the purse
            // row.
            tv_latest_message_refund.setText(systemMessageInfo.getLatestMessageInfo());
        }
    }
}
