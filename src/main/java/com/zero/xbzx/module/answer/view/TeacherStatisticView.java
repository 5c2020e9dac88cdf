package com.zero.xbzx.module.answer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.question.TeacherAnswerInoStatistics;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.greendao.gen.AoAuthenticationDao;
import com.zero.xbzx.greendao.gen.AoStudentAppealDao;
import com.zero.xbzx.greendao.gen.AoTeacherCertificationDao;
import com.zero.xbzx.greendao.gen.PayOrderDao;
import com.zero.xbzx.greendao.gen.SubjectAbilityDao;
import com.zero.xbzx.greendao.gen.SystemNotifyDao;
import com.zero.xbzx.module.answer.model.SystemMessageInfo;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.ui.MaterialDialog;

import java.text.DecimalFormat;

public class TeacherStatisticView extends BaseViewDelegate {


    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private TextView tvIncomeToday;
    private TextView tvIncomeTotal;
    private TextView tvAnswerToday;
    private TextView tvAnswerTotal;
    private TextView tvOnlineTotal;
    private TextView tvAverage;
    private TextView tvEvaluaTimes;
    private TextView tvWorking;
    private TextView tvRest;
    private RatingBar rbLevelResult;
    private int starHeight;
    public boolean accepting;

    private SystemNotifyDao systemNotifyDao;
    private PayOrderDao payOrderDao;
    private AoStudentAppealDao aoStudentAppealDao;
    private AoTeacherCertificationDao aoTeacherCertificationDao;
    private SubjectAbilityDao subjectAbilityDao;
    private AoAuthenticationDao aoAuthenticationDao;

    private RelativeLayout rlGuanfangNotice;
    private TextView tvGuanfangUpdateTime;
    private TextView tvGuanfangLatestMessage;
    private ImageView ivGuanfangNewMsgNumber;

    private RelativeLayout rlRefundNotice;
    private TextView tvRefundUpdateTime;
    private TextView tvRefundLatestMessage;
    private ImageView ivRefundNewMsgNumber;

    private RelativeLayout rlPurseNotice;
    private TextView tvPurseUpdateTime;
    private TextView tvPurseLatestMessage;
    private ImageView ivPurseNewMsgNumber;

    private RelativeLayout rlRealName;
    private TextView tvTeacherAuthUpdateTime;
    private TextView tvTeacherAuthLatestMessage;
    private ImageView ivTeacherAuthNewMsgNumber;
    
    private RelativeLayout rlStudentAuth;
    private TextView tvStudentAuthUpdateTime;
    private TextView tvStudentAuthLatestMessage;
    private ImageView ivStudentAuthNewMsgNumber;

    private RelativeLayout rlTestNotice;
    private TextView tvTestUpdateTime;
    private TextView tvTestLatestMessage;
    private ImageView ivTestNewMsgNumber;

    
    /**
     * The DAOs are held only for their table names, used by the badge-clearing updates.
     */
    public TeacherStatisticView() {
        super();
        systemNotifyDao = GreenDaoManager.getInstance().getDaoSession().getSystemNotifyDao();
        payOrderDao = GreenDaoManager.getInstance().getDaoSession().getPayOrderDao();
        aoStudentAppealDao = GreenDaoManager.getInstance().getDaoSession().getAoStudentAppealDao();
        aoTeacherCertificationDao = GreenDaoManager.getInstance().getDaoSession().getAoTeacherCertificationDao();
        subjectAbilityDao = GreenDaoManager.getInstance().getDaoSession().getSubjectAbilityDao();
        aoAuthenticationDao = GreenDaoManager.getInstance().getDaoSession().getAoAuthenticationDao();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_statistic_layout;
    }

    public void initViews() {
        tvIncomeToday = (TextView) findViewById(R.id.tv_income_today);
        tvIncomeTotal = (TextView) findViewById(R.id.tv_income_total);
        tvAnswerToday = (TextView) findViewById(R.id.tv_answer_today);
        tvAnswerTotal = (TextView) findViewById(R.id.tv_answer_total);
        tvOnlineTotal = (TextView) findViewById(R.id.tv_online_total);
        tvAverage = (TextView) findViewById(R.id.tv_average);
        tvEvaluaTimes = (TextView) findViewById(R.id.tv_evalua_times);
        tvRest = (TextView) findViewById(R.id.tv_rest);
        tvWorking = (TextView) findViewById(R.id.tv_working);
        rbLevelResult = (RatingBar) findViewById(R.id.rb_level_result);
        initStarSize();

        rlGuanfangNotice = (RelativeLayout) findViewById(R.id.rl_guanfang_notice);
        tvGuanfangUpdateTime = (TextView) findViewById(R.id.tv_update_time);
        tvGuanfangLatestMessage = (TextView) findViewById(R.id.tv_latest_message);
        ivGuanfangNewMsgNumber = (ImageView) findViewById(R.id.tv_new_msg_number_com);

        rlRefundNotice = (RelativeLayout) findViewById(R.id.rl_refund_notice);
        tvRefundUpdateTime = (TextView) findViewById(R.id.tv_update_time_refund);
        tvRefundLatestMessage = (TextView) findViewById(R.id.tv_latest_message_refund);
        ivRefundNewMsgNumber = (ImageView) findViewById(R.id.tv_new_msg_number_refund);

        rlPurseNotice = (RelativeLayout) findViewById(R.id.rl_purse_notice);
        tvPurseUpdateTime = (TextView) findViewById(R.id.tv_update_time_purse);
        tvPurseLatestMessage = (TextView) findViewById(R.id.tv_latest_message_purse);
        ivPurseNewMsgNumber = (ImageView) findViewById(R.id.tv_new_msg_number_purse);

        rlRealName = (RelativeLayout) findViewById(R.id.rl_real_name);
        tvTeacherAuthUpdateTime = (TextView) findViewById(R.id.tv_teacher_auth_update_time);
        tvTeacherAuthLatestMessage = (TextView) findViewById(R.id.tv_teacher_auth_latest_message);
        ivTeacherAuthNewMsgNumber = (ImageView) findViewById(R.id.tv_teacher_auth_new_msg_number);
        
        rlStudentAuth = (RelativeLayout) findViewById(R.id.rl_student_auth);
        tvStudentAuthUpdateTime = (TextView) findViewById(R.id.tv_student_auth_update_time);
        tvStudentAuthLatestMessage = (TextView) findViewById(R.id.tv_student_auth_latest_message);
        ivStudentAuthNewMsgNumber = (ImageView) findViewById(R.id.tv_student_auth_new_msg_number);

        rlTestNotice = (RelativeLayout) findViewById(R.id.rl_test_notice);
        tvTestUpdateTime = (TextView) findViewById(R.id.tv_update_time_test);
        tvTestLatestMessage = (TextView) findViewById(R.id.tv_latest_message_test);
        ivTestNewMsgNumber = (ImageView) findViewById(R.id.tv_new_msg_number_test);
    }

    /**
     * Minutes use integer division and truncate, e.g. 150000 ms shows "2".
     */
    public void showStatistics(TeacherAnswerInoStatistics ataass) {
        tvOnlineTotal.setText((int) ataass.getStatistics().getTodayDuration() / 60000 + "");// 今日在线时长(分钟)
        tvAverage.setText(ataass.getEvaluation().getAverage() + "");
        tvEvaluaTimes.setText(AppInstance.getInstance().getContext().getString(R.string.text_evalua_size, ataass
                .getEvaluation().getTimes()));
        rbLevelResult.setRating((float) ataass.getEvaluation().getAverage());
        // Income arrives in cents; the 1.0 factor forces floating division, so 1234 shows "12.34"
        // instead of "12.00".
        tvIncomeToday.setText(decimalFormat.format(ataass.getStatistics().getTodayIncome() * 1.0 / 100));
        tvAnswerToday.setText(getContext().getString(R.string.text_answer_today, ataass.getStatistics()
                .getTodayAnswer()));
    }

    /**
     * The two labels trade styles: the white checked background marks one tab, while the other
     * gets a fully transparent background and light text.
     */
    public void setAccepting(boolean working) {
        this.accepting = working;
        if (working) {
            tvWorking.setBackgroundColor(Color.parseColor("#00000000"));
            tvWorking.setTextColor(Color.parseColor("#eeffffff"));
            tvWorking.setText("开始答题");
            tvRest.setBackgroundResource(R.drawable.shape_checked_white_bg);
            tvRest.setTextColor(Color.parseColor("#ee363636"));
            tvRest.setText("休息中");
        } else {
            tvWorking.setBackgroundResource(R.drawable.shape_checked_white_bg);
            tvWorking.setTextColor(Color.parseColor("#007AFF"));
            tvWorking.setText("接单中");
            tvRest.setBackgroundColor(Color.parseColor("#00000000"));
            tvRest.setTextColor(Color.parseColor("#eeffffff"));

            tvRest.setText("休息一会");
        }
    }

    /**
     * Exactly one of the two auth rows is visible at a time, chosen by the teacher flag.
     */
    public void updateAuthVisibility() {
        if (!LoginPrefs.isRealTeacher()) {
            rlStudentAuth.setVisibility(View.VISIBLE);
            rlRealName.setVisibility(View.GONE);
        } else {
            rlStudentAuth.setVisibility(View.GONE);
            rlRealName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only while both the row and its badge are visible, so repeat calls skip the database
     * write. The UPDATE clears unread on every row of the table, not just the shown message.
     */
    public void clearGuanfangBadge() {
        if (rlGuanfangNotice.getVisibility() == View.VISIBLE && ivGuanfangNewMsgNumber.getVisibility() == View.VISIBLE) {
            GreenDaoManager.getInstance().getDaoSession().getDatabase().execSQL("UPDATE " + systemNotifyDao.getTablename() + " SET " + SystemNotifyDao.Properties.Unread.columnName + " =  0");
            ivGuanfangNewMsgNumber.setVisibility(View.GONE);
        }
    }

    public void clearTestBadge() {
        if (rlTestNotice.getVisibility() == View.VISIBLE && ivTestNewMsgNumber.getVisibility() == View.VISIBLE) {
            GreenDaoManager.getInstance().getDaoSession().getDatabase().execSQL("UPDATE " + subjectAbilityDao.getTablename() + " SET " + SubjectAbilityDao.Properties.Unread.columnName + " =  0");
            ivTestNewMsgNumber.setVisibility(View.GONE);
        }
    }

    public void clearTeacherAuthBadge() {
        if (rlRealName.getVisibility() == View.VISIBLE && ivTeacherAuthNewMsgNumber.getVisibility() == View.VISIBLE) {
            GreenDaoManager.getInstance().getDaoSession().getDatabase().execSQL("UPDATE " + aoTeacherCertificationDao.getTablename() + " SET " + AoTeacherCertificationDao.Properties.Unread.columnName + " =  0");
            ivTeacherAuthNewMsgNumber.setVisibility(View.GONE);
        }
    }

    public void clearStudentAuthBadge() {
        if (rlStudentAuth.getVisibility() == View.VISIBLE && ivStudentAuthNewMsgNumber.getVisibility() == View.VISIBLE) {
            GreenDaoManager.getInstance().getDaoSession().getDatabase().execSQL("UPDATE " + aoAuthenticationDao.getTablename() + " SET " + AoAuthenticationDao.Properties.Unread.columnName + " =  0");
            ivStudentAuthNewMsgNumber.setVisibility(View.GONE);
        }
    }

    public void clearRefundBadge() {
        if (rlRefundNotice.getVisibility() == View.VISIBLE && ivRefundNewMsgNumber.getVisibility() == View.VISIBLE) {
            GreenDaoManager.getInstance().getDaoSession().getDatabase().execSQL("UPDATE " + aoStudentAppealDao.getTablename() + " SET " + AoStudentAppealDao.Properties.Unread.columnName + " =  0");
            ivRefundNewMsgNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Besides clearing unread, strips the leading bracketed prefix from the shown text.
     */
    public void clearPurseBadge() {
        if (rlPurseNotice.getVisibility() == View.VISIBLE && ivPurseNewMsgNumber.getVisibility() == View.VISIBLE) {
            GreenDaoManager.getInstance().getDaoSession().getDatabase().execSQL("UPDATE " + payOrderDao.getTablename() + " SET " + PayOrderDao.Properties.Unread.columnName + " =  0");
            ivPurseNewMsgNumber.setVisibility(View.GONE);
            String val = tvPurseLatestMessage.getText().toString().trim();
            if (!TextUtils.isEmpty(val)) {
                // Keeps the text after the first "]", e.g. "[2]paid" becomes "paid". With no "]",
                // indexOf gives -1 and the whole text stays.
                tvPurseLatestMessage.setText(val.substring(val.indexOf("]") + 1));
            }

        }
    }

    /**
     * With no info, this row stays visible and only the time falls back to the first main-view
     * time. The badge and message keep their old values.
     */
    public void showGuanfangNotice(SystemMessageInfo newInfo) {
        if (newInfo != null) {
            ivGuanfangNewMsgNumber.setVisibility(newInfo.getNewMessageCount() > 0 ? View.VISIBLE : View.GONE);
            tvGuanfangUpdateTime.setText(DateUtils2.formatTime(newInfo.getLatestMessageTime()));
            tvGuanfangLatestMessage.setText(newInfo.getLatestMessageInfo());
        } else {
            tvGuanfangUpdateTime.setText(DateUtils2.formatTime(LoginPrefs.getFirstTimeInMainview()));
        }
    }

    /**
     * Unlike the official, teacher-auth and student-auth rows, this row is hidden when there is no
     * info.
     */
    public void showPurseNotice(SystemMessageInfo newInfo) {
        rlPurseNotice.setVisibility(newInfo == null ? View.GONE : View.VISIBLE);
        if (newInfo != null) {
            ivPurseNewMsgNumber.setVisibility(newInfo.getNewMessageCount() > 0 ? View.VISIBLE : View.GONE);
            tvPurseUpdateTime.setText(DateUtils2.formatTime(newInfo.getLatestMessageTime()));
            // With new messages, the text is built from a format string that includes the count.
            // clearPurseBadge later cuts this down to the text after the first "]".
            if (newInfo.getNewMessageCount() > 0) {
                tvPurseLatestMessage.setText(getContext().getString(R.string.system_purse_new_message, newInfo
                        .getNewMessageCount(), newInfo.getLatestMessageInfo()));
            } else {
                tvPurseLatestMessage.setText(newInfo.getLatestMessageInfo());
            }
        } else {
            tvPurseUpdateTime.setText(DateUtils2.formatTime(LoginPrefs.getFirstTimeInMainview()));
        }
    }

    /**
     * Row hidden on null; the fallback time is set on the hidden row.
     */
    public void showRefundNotice(SystemMessageInfo newInfo) {
        rlRefundNotice.setVisibility(newInfo == null ? View.GONE : View.VISIBLE);
        if (newInfo != null) {
            ivRefundNewMsgNumber.setVisibility(newInfo.getNewMessageCount() > 0 ? View.VISIBLE : View.GONE);
            tvRefundUpdateTime.setText(DateUtils2.formatTime(newInfo.getLatestMessageTime()));
            tvRefundLatestMessage.setText(newInfo.getLatestMessageInfo());
        } else {
            tvRefundUpdateTime.setText(DateUtils2.formatTime(LoginPrefs.getFirstTimeInMainview()));
        }
    }

    /**
     * Same null handling as the refund row.
     */
    public void showTestNotice(SystemMessageInfo newInfo) {
        rlTestNotice.setVisibility(newInfo == null ? View.GONE : View.VISIBLE);
        if (newInfo != null) {
            ivTestNewMsgNumber.setVisibility(newInfo.getNewMessageCount() > 0 ? View.VISIBLE : View.GONE);
            tvTestUpdateTime.setText(DateUtils2.formatTime(newInfo.getLatestMessageTime()));
            tvTestLatestMessage.setText(newInfo.getLatestMessageInfo());
        } else {
            tvTestUpdateTime.setText(DateUtils2.formatTime(LoginPrefs.getFirstTimeInMainview()));
        }
    }

    public void showTeacherAuthNotice(SystemMessageInfo newInfo) {
        if (newInfo != null) {
            ivTeacherAuthNewMsgNumber.setVisibility(newInfo.getNewMessageCount() > 0 ? View.VISIBLE : View.GONE);
            tvTeacherAuthUpdateTime.setText(DateUtils2.formatTime(newInfo.getLatestMessageTime()));
            tvTeacherAuthLatestMessage.setText(newInfo.getLatestMessageInfo());
        } else {
            tvTeacherAuthUpdateTime.setText(DateUtils2.formatTime(LoginPrefs.getFirstTimeInMainview()));
        }
    }

    public void showStudentAuthNotice(SystemMessageInfo newInfo) {
        if (newInfo != null) {
            ivStudentAuthNewMsgNumber.setVisibility(newInfo.getNewMessageCount() > 0 ? View.VISIBLE : View.GONE);
            tvStudentAuthUpdateTime.setText(DateUtils2.formatTime(newInfo.getLatestMessageTime()));
            tvStudentAuthLatestMessage.setText(newInfo.getLatestMessageInfo());
        } else {
            tvStudentAuthUpdateTime.setText(DateUtils2.formatTime(LoginPrefs.getFirstTimeInMainview()));
        }
    }

    /**
     * The rating bar is sized to the star drawable's height so the stars are not scaled. If
     * decoding throws, starHeight keeps its prior value (0 on first call). The cast requires the
     * bar's parent to be a LinearLayout.
     */
    private void initStarSize() {
        try {
            Bitmap src = BitmapFactory.decodeResource(AppInstance.getInstance().getContext().getResources(), R
                    .drawable.checked_star);
            starHeight = src.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rbLevelResult
                .getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = starHeight;
        rbLevelResult.setLayoutParams(params);
    }

    /**
     * Cancelable both by back and by touching outside; the only button just dismisses.
     */
    public void showDialog(Context context, String message) {
        final MaterialDialog unionSettingDialog = new MaterialDialog(context);
        unionSettingDialog.setTitle("提示");
        unionSettingDialog.setMessage(message);
        unionSettingDialog.setPositiveButton("好的", v -> unionSettingDialog.dismiss());
        unionSettingDialog.setCancelable(true);
        unionSettingDialog.setCanceledOnTouchOutside(true);
        unionSettingDialog.show();
    }
}
