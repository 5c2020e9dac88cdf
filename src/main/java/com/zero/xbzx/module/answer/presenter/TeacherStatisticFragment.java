/*
 * Teacher dashboard that shows statistics, notification badges and certification state, and
 * switches the answering state, all through an AnswerStatusPresenter built in createDataBinder2.
 * Taps either open a detail activity after clearing the matching badge, or call switchAnswerState
 * with the view and a flag. refreshStatistic reloads everything and runs on onResume and whenever
 * the page becomes visible to the user. Three EventBus listeners, registered in onCreate and
 * unregistered in onDestroy, reload only the part named by the event.
 */
package com.zero.xbzx.module.answer.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.answer.delete.AnswerStatusPresenter;
import com.zero.xbzx.module.answer.view.TeacherStatisticView;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.messagecenter.presenter.CommonActivity;
import com.zero.xbzx.module.messagecenter.presenter.SystemCenterActivity;
import com.zero.xbzx.module.messagecenter.presenter.SystemNoticeActivity;
import com.zero.xbzx.module.messagecenter.presenter.TeacherPurseActivity;
import com.zero.xbzx.module.refund.presenter.RefundResultActivity;

public class TeacherStatisticFragment extends BaseFragment {

    @Override
    protected Class<TeacherStatisticView> getViewDelegateClass() {
        return TeacherStatisticView.class;
    }

    @Override
    public DataBinder createDataBinder() {
        return createDataBinder2();
    }

    /**
     * Each call builds a new presenter; every dataBinder cast in this class assumes this type.
     */
    public AnswerStatusPresenter createDataBinder2() {
        return new AnswerStatusPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册订单消息通知
        EventBus.getInstance().register(orderMessageListener);
        // 注册申诉通知
        EventBus.getInstance().register(askRefundListener);
        // 注册刷新首页
        EventBus.getInstance().register(refreshHomeListener);
    }

    /**
     * Ten view ids share one handler, onViewClick, which dispatches on the id.
     */
    @Override
    protected void bindEventListener() {
        ((TeacherStatisticView) viewDelegate).setClickListeners(this::onViewClick,
                R.id.btn_to_answer, R.id.rl_home_system_msg, R.id.rl_guanfang_notice,
                R.id.rl_refund_notice, R.id.rl_purse_notice, R.id.rl_real_name,
                // 跳转进入认证页面
                R.id.rl_student_auth, R.id.rl_test_notice, R.id.tv_rest, R.id.tv_working);

    }

    private void onViewClick(View v) {
        // 跳转系统消息中心界面
        int id = v.getId();
        // Most branches clear a badge on the view first (when it exists) and then start the
        // matching activity.
        if(id == R.id.rl_home_system_msg) {
            startActivity(new Intent(getContext(), SystemCenterActivity.class));
        } else if (id == R.id.btn_to_answer) {
            // 切换答题状态
            ((AnswerStatusPresenter) dataBinder).switchAnswerState((TeacherStatisticView) viewDelegate, !((TeacherStatisticView) viewDelegate).accepting, getActivity());
        } else if (id == R.id.tv_working) {
            // 强制工作
            NetworkUtil.runWhenConnected(this::workingClick);
        } else if (id == R.id.tv_rest) {
            // 立即休息
            NetworkUtil.runWhenConnected(this::restClick);
        } else if (id == R.id.rl_guanfang_notice) {
            // 清空官方通知未读消息
            if (viewDelegate != null) {
                ((TeacherStatisticView) viewDelegate).clearGuanfangBadge();
            }
            // 官方通知
            startActivity(new Intent(getContext(), SystemNoticeActivity.class));
        } else if (id == R.id.rl_refund_notice) {
            // 清空消息通知未读消息
            if (viewDelegate != null) {
                ((TeacherStatisticView) viewDelegate).clearRefundBadge();
            }
            // 退款通知
            startActivity(new Intent(getContext(), RefundResultActivity.class));
        } else if (id == R.id.rl_purse_notice) {
            // 清空钱包通知未读消息
            if (viewDelegate != null) {
                ((TeacherStatisticView) viewDelegate).clearPurseBadge();
            }
            // 钱包通知
            startActivity(new Intent(getContext(), TeacherPurseActivity.class));
        } else if (id == R.id.rl_real_name || id == R.id.rl_student_auth) {
            // 清除学生对应的未读数
            if (viewDelegate != null && dataBinder != null) {
                // Which badge is cleared depends on LoginPrefs.isRealTeacher: the student badge
                // for non-real teachers and the teacher badge for real ones; both ids then open
                // CommonActivity with the same extra.
                if (!LoginPrefs.isRealTeacher()) {
                    ((TeacherStatisticView) viewDelegate).clearStudentAuthBadge();
                } else {
                    ((TeacherStatisticView) viewDelegate).clearTeacherAuthBadge();
                }
            }
            // 点击进入认证界面
            Intent intent = new Intent(getContext(), CommonActivity.class);
            // Both certification entries open CommonActivity with "key_is_real_name" set to true.
            intent.putExtra("key_is_real_name", true);
            startActivity(intent);
        } else if (id == R.id.rl_test_notice) {
            // 清空通知测试消息
            if (viewDelegate != null) {
                ((TeacherStatisticView) viewDelegate).clearTestBadge();
            }
            // 系统测试
            startActivity(new Intent(getContext(), TeacherTestActivity.class));
        }
    }

    /**
     * Passes false whatever LoginPrefs.isRealTeacher returns; it runs through
     * NetworkUtil.runWhenConnected, not directly from the click.
     */
    private void workingClick() {
        // 无论老师学生都走下方逻辑
        if (LoginPrefs.isRealTeacher()) {
            ((AnswerStatusPresenter) dataBinder).switchAnswerState((TeacherStatisticView) viewDelegate, false, getActivity());
        } else {
            ((AnswerStatusPresenter) dataBinder).switchAnswerState((TeacherStatisticView) viewDelegate, false, getActivity());
        }
    }

    /**
     * Same switchAnswerState call as workingClick, but with true.
     */
    private void restClick() {
        // 切换答题状态
        ((AnswerStatusPresenter) dataBinder).switchAnswerState((TeacherStatisticView) viewDelegate, true, getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TeacherStatisticView) viewDelegate).initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from any of the opened activities shows fresh
        // counts.
        refreshStatistic();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads when the page becomes visible again; together with onResume this can load twice
        // in a row.
        if (isVisibleToUser) {
            refreshStatistic();
        }
    }

    /**
     * Loads statistics and system notices, then exactly one certification source chosen by
     * isRealTeacher, and last refreshes which auth layout is shown.
     */
    private void refreshStatistic() {
        // 加载统计信息
        ((AnswerStatusPresenter) dataBinder).loadStatistics((TeacherStatisticView) viewDelegate);
        // 加载系统通知
        ((AnswerStatusPresenter) dataBinder).loadSystemNotify((TeacherStatisticView) viewDelegate);

        // 获取认证信息
        if(!LoginPrefs.isRealTeacher()) {
            ((AnswerStatusPresenter) dataBinder).loadAuthentication((TeacherStatisticView) viewDelegate);
        } else {
            ((AnswerStatusPresenter) dataBinder).loadTeacherCertification((TeacherStatisticView) viewDelegate);
        }
        // 变更显示父布局
        ((TeacherStatisticView) viewDelegate).updateAuthVisibility();
    }

    /**
     * The presenter is detached before super.onDestroy, and the three listeners are unregistered
     * after it.
     */
    @Override
    public void onDestroy() {
        ((AnswerStatusPresenter) dataBinder).detachView();
        super.onDestroy();
        // 反注册
        EventBus.getInstance().unregister(orderMessageListener);
        EventBus.getInstance().unregister(askRefundListener);
        // 反注册首页刷新
        EventBus.getInstance().unregister(refreshHomeListener);
    }

    /**
     * Requires at least one event argument but never reads it; any such event reloads only the
     * pay-order section.
     */
    private EventSubscriber orderMessageListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "order_message";
        }

        @Override
        public void onEvent(Event event) {
            if (event == null || event.getArgs().length <= 0) {
                return;
            }

            // Skips the reload when there is no presenter or no view.
            if (dataBinder != null && viewDelegate != null) {
                ((AnswerStatusPresenter) dataBinder).loadPayOrder((TeacherStatisticView) viewDelegate);
            }
        }
    };

    /**
     * 申诉通知 - 学生申诉最新进度
     */
    private EventSubscriber askRefundListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "ask_refund_about";
        }

        @Override
        public void onEvent(Event event) {
            // As with the order listener, the arguments are checked but not read; only the student
            // appeal section is reloaded.
            if (event == null || event.getArgs().length <= 0) {
                return;
            }

            if (dataBinder != null && viewDelegate != null) {
                ((AnswerStatusPresenter) dataBinder).loadStudentAppeal((TeacherStatisticView) viewDelegate);
            }
        }
    };

    /**
     * 刷新首页状态
     */
    private EventSubscriber refreshHomeListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "refresh_teacher_home";
        }

        @Override
        public void onEvent(Event event) {
            // The first argument must be an Integer flag choosing which section to reload.
            if (event == null || viewDelegate == null || dataBinder == null || event.getArgs().length <= 0) {
                return;
            }
            int flag = (int) event.getArgs()[0];
            switch (flag) {
                // Flag 1 reloads student authentication and career certification, then refreshes
                // which auth layout is shown.
                case 1:
                    ((AnswerStatusPresenter) dataBinder).loadAuthentication((TeacherStatisticView) viewDelegate);
                    // 加载职业认证
                    ((AnswerStatusPresenter) dataBinder).loadCareerCertification();
                    // 变更显示父布局
                    ((TeacherStatisticView) viewDelegate).updateAuthVisibility();
                    break;
                // Flag 2 reloads only the system notices.
                case 2:
                    // 加载系统通知
                    ((AnswerStatusPresenter) dataBinder).loadSystemNotify((TeacherStatisticView) viewDelegate);
                    break;
                // Flag 3 reloads only the student appeal progress.
                case 3:
                    ((AnswerStatusPresenter) dataBinder).loadStudentAppeal((TeacherStatisticView) viewDelegate);
                    break;
                // Flag 4 reloads teacher and college certification, then refreshes which auth
                // layout is shown.
                case 4:
                    // 加载老师认证
                    ((AnswerStatusPresenter) dataBinder).loadTeacherCertification((TeacherStatisticView) viewDelegate);
                    ((AnswerStatusPresenter) dataBinder).loadCollegeCertification();
                    // 变更显示父布局
                    ((TeacherStatisticView) viewDelegate).updateAuthVisibility();
                    break;
                // Flag 5 reloads subject ability and college certification, without changing
                // layout visibility.
                case 5:
                    // 加载学科能力
                    ((AnswerStatusPresenter) dataBinder).loadSubjectAbility((TeacherStatisticView) viewDelegate);
                    // 加载院校信息
                    ((AnswerStatusPresenter) dataBinder).loadCollegeCertification();
                    break;
                // Any other flag, for example 0 or 7, falls back to the full refreshStatistic
                // reload.
                default:
                    refreshStatistic();
                    break;
            }
        }
    };

}
