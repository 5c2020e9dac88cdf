/*
 * Runs the teacher side of a question chat as a set of RxJava server requests: fetching the group,
 * checking video state and submitting the answer, loading chat history, sending a quotation,
 * grabbing a question and giving it up. Each request is kept in its own Disposable field, which
 * also acts as an in-flight guard: a call does nothing while its field is non-null, and the
 * success and error callbacks set it back to null. Work is subscribed on the io scheduler and
 * results come back on the Android main thread. There they update the shared group field, the
 * presenter or view, the group cache in ChatMessageManager and the GreenDao tables. disposeAll
 * cancels the pending requests it tracks, for example when the screen goes away.
 */
package com.zero.xbzx.module.chat.page.binder;

import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.question.TeacherAnswerApi;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.greendao.gen.AoGroupDao;
import com.zero.xbzx.greendao.gen.AoMessageDao;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.listener.GroupEvaluationHelper;
import com.zero.xbzx.module.chat.page.presenter.TeacherChatPresenter2;
import com.zero.xbzx.module.chat.page.question.TeacherChatView;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TeacherChatDataBinder implements DataBinder {
    /**
     * Each Disposable below is non-null only while its request is running; a second call during
     * that time is dropped rather than queued.
     */
    private Disposable answerRequest;
    private Disposable chatMessagesRequest;
    private Disposable giveUpQuotationRequest;
    private Disposable giveUpRequest;
    /**
     * Latest known state of the group, replaced by each server reply that carries a group; error
     * paths also read it, so it must be set before those requests fail.
     */
    private AoGroup group;
    private Disposable groupInfoRequest;
    private Disposable quotationRequest;
    /**
     * Makes the message-store load for a group with status 3 or higher happen at most once for
     * this binder.
     */
    private boolean reportedFinished = false;
    private Disposable submitAnswerRequest;
    private Disposable videoStatusRequest;

    public void setGroup(AoGroup group) {
        this.group = group;
    }

    /**
     * A group flagged as a cached invitation goes straight to the presenter with refresh forced to
     * true, whatever the caller passed; otherwise the server copy is fetched first.
     */
    public void handleTeacherGroup(AoGroup group, TeacherChatPresenter2 chatPresenter, boolean refresh) {
        if (group.isTeacherInvitedCache()) {
            chatPresenter.updateGroup(group, true);
        } else {
            fetchTeacherGroupInfo(group, chatPresenter, refresh);
        }
    }

    /**
     * Does nothing if a fetch is already running. A non-null result replaces the shared group and
     * is pushed to the presenter and the group cache. A null result leaves the presenter alone.
     * Only a failed request falls back to the group passed in.
     */
    private void fetchTeacherGroupInfo(final AoGroup group, final TeacherChatPresenter2 chatPresenter, final boolean refresh) {
        if (this.groupInfoRequest == null) {
            this.groupInfoRequest = RetrofitHelper.create(UserChatApi.class).getTeacherGroupInfo(group.getAnswerId()).subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultResponse>() {
                public void accept(ResultResponse response) throws Exception {
                    if (response.getResult() != null && chatPresenter != null) {
                        TeacherChatDataBinder.this.group = (AoGroup) response.getResult();
                        chatPresenter.updateGroup(TeacherChatDataBinder.this.group, refresh);
                        GroupEvaluationHelper.getInstance().notifyEvaluation(group);
                        ChatMessageManager.getInstance().getGroupCache().updateGroup(TeacherChatDataBinder.this.group, false);
                    }
                    // Cleared even when the result was null; otherwise the guard would block every
                    // later fetch.
                    TeacherChatDataBinder.this.groupInfoRequest = null;
                    Logger.debug("TeacherChatDataBinder", "刷新老师端分组信息成功==");
                }
            }, new Consumer<Throwable>() {
                public void accept(Throwable throwable) throws Exception {
                    // Fall back to the group that was passed in
                    if (chatPresenter != null) {
                        chatPresenter.updateGroup(group, refresh);
                    }
                    TeacherChatDataBinder.this.group = group;
                    Logger.debugObjects("TeacherChatDataBinder", "刷新老师端分组信息失败==", throwable.getMessage());
                    TeacherChatDataBinder.this.groupInfoRequest = null;
                }
            });
        }
    }

    /**
     * Uses the same group-info call as fetchTeacherGroupInfo but has its own guard, so both can
     * run at once. It decides whether the answer can be submitted yet.
     */
    public void loadGroupInfo(final AoGroup group, final TeacherChatView teacherChatView) {
        if (this.videoStatusRequest == null) {
            this.videoStatusRequest = RetrofitHelper.create(UserChatApi.class).getTeacherGroupInfo(group.getAnswerId()).subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultResponse>() {
                public void accept(ResultResponse response) throws Exception {
                    // Cleared before submitAnswer3 may be started below, so the view can ask again
                    // after a dialog.
                    TeacherChatDataBinder.this.videoStatusRequest = null;
                    if (teacherChatView != null && response.getResult() != null) {
                        AoGroup getGroup = (AoGroup) response.getResult();
                        TeacherChatDataBinder.this.group = getGroup;
                        teacherChatView.setGroup(getGroup);
                        // The answer is only submitted once the video has been sent
                        if (getGroup.getVedioFlag() != 1) {
                            teacherChatView.showVideoTipDialog();
                        } else {
                            // Gets the group passed into this method, whose answer id the fetch
                            // also used.
                            TeacherChatDataBinder.this.submitAnswer3(teacherChatView, group);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                public void accept(Throwable throwable) throws Exception {
                    Logger.debugObjects("TeacherChatDataBinder", "检查视频发送状态失败==", throwable.getMessage());
                    TeacherChatDataBinder.this.videoStatusRequest = null;
                }
            });
        }
    }

    /**
     * Submits the answer for the group's answer id. On success it resets the keyboard and calls
     * setupListeners(false). The failure toast appears even when the view is null.
     */
    public void submitAnswer3(final TeacherChatView chatView, AoGroup group) {
        if (this.submitAnswerRequest == null) {
            this.submitAnswerRequest = RetrofitHelper.create(TeacherAnswerApi.class).submitAnswer(group.getAnswerId()).subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultResponse>() {
                public void accept(ResultResponse response) throws Exception {
                    if (chatView != null) {
                        UIToast.show("提交答案成功！");
                        chatView.keyboard.reset();
                        chatView.setupListeners(false);
                    }
                    TeacherChatDataBinder.this.submitAnswerRequest = null;
                }
            }, new Consumer<Throwable>() {
                public void accept(Throwable throwable) throws Exception {
                    UIToast.show("提交答案失败！");
                    TeacherChatDataBinder.this.submitAnswerRequest = null;
                    Logger.debugObjects("TeacherChatDataBinder", "提交答案失败===", throwable.getMessage());
                }
            });
        }
    }

    /**
     * A status below 3, e.g. 2, fetches record page 1 from the server. A status of 3 or more
     * instead asks the message store to load the group with code 1001, once per binder.
     */
    public void loadChatMessages(final AoGroup group, final TeacherChatView teacherChatView) {
        if (group.getStatus() < 3) {
            if (this.chatMessagesRequest == null) {
                // A second call while this request runs neither queries the database nor the
                // server again.
                this.chatMessagesRequest = RetrofitHelper.create(UserChatApi.class).getChatMessageRecordList(group.getGroupId(), 1).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
                    public void accept(Disposable disposable) throws Exception {
                        // Show the locally stored messages before the server answers
                        if (teacherChatView != null) {
                            // The local query runs when the subscription starts, oldest first by
                            // createTime, so stored messages are shown before the server reply
                            // arrives.
                            teacherChatView.addMessages(GreenDaoManager.getInstance().getDaoSession().getAoMessageDao().queryBuilder().where(AoMessageDao.Properties.groupId.eq(group.getGroupId())).orderAsc(AoMessageDao.Properties.createTime).build().list());
                        }
                    }
                }).flatMap(ResultUtils::processorResult).map(new Function<ResultResponse, ResultResponse>() {
                    public ResultResponse apply(ResultResponse result) throws Exception {
                        if (result.getResult() != null) {
                            // insertOrReplaceInTx writes the whole list in one transaction; rows
                            // with the same key are overwritten, so messages already stored
                            // locally are not duplicated.
                            GreenDaoManager.getInstance().getDaoSession().getAoMessageDao().insertOrReplaceInTx((Iterable) result.getResult());
                        }
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultResponse>() {
                    public void accept(ResultResponse response) throws Exception {
                        if (!(teacherChatView == null || response.getResult() == null)) {
                            // The view receives the server list after the local list from
                            // doOnSubscribe, so addMessages is called twice for one load.
                            teacherChatView.addMessages((List) response.getResult());
                        }
                        TeacherChatDataBinder.this.chatMessagesRequest = null;
                        Logger.debug("TeacherChatDataBinder", "获取聊天信息成功==");
                    }
                }, new Consumer<Throwable>() {
                    public void accept(Throwable throwable) throws Exception {
                        TeacherChatDataBinder.this.chatMessagesRequest = null;
                        Logger.debugObjects("TeacherChatDataBinder", "获取聊天信息失败==", throwable.getMessage());
                    }
                });
                return;
            }
            return;
        }
        // Both branches above return, so this point is reached only for status 3 or higher.
        if (!this.reportedFinished) {
            ChatMessageManager.getInstance().getMessageStore().loadGroupMessages(group, 1001);
            this.reportedFinished = true;
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException for a bounty such as "12.5" or "" before any
     * request is made. The reply's status picks the outcome: 1 means the quotation stands, 50
     * means the question was withdrawn, and any other status or a null result means another
     * teacher took it.
     */
    public void submitQuotation3(String answerId, String bounty, final TeacherChatView teacherChatView, final TeacherChatPresenter2 teacherChatPresenter) {
        if (this.quotationRequest == null) {
            this.quotationRequest = RetrofitHelper.create(TeacherAnswerApi.class).submitQuotation(answerId, Integer.valueOf(bounty)).subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultResponse>() {
                public void accept(ResultResponse response) throws Exception {
                    // Cleared first, so every later branch leaves the guard open.
                    TeacherChatDataBinder.this.quotationRequest = null;
                    if (teacherChatView != null) {
                        if (response.getResult() != null) {
                            TeacherChatDataBinder.this.group = (AoGroup) response.getResult();
                            // Clearing the invitation flag and expire time means
                            // handleTeacherGroup will fetch this group from the server instead of
                            // trusting the cache.
                            TeacherChatDataBinder.this.group.setIsTeacherInvitedCache(false);
                            TeacherChatDataBinder.this.group.setCacheExpireTime(0L);
                            if (TeacherChatDataBinder.this.group.getStatus() == 1) {
                                UIToast.show("报价已提交");
                                teacherChatView.showActionButtonText("已提交报价");
                                // Only status 1 keeps the group in the cache and updates the
                                // presenter; the other branches remove it by group id.
                                ChatMessageManager.getInstance().getGroupCache().updateGroup(TeacherChatDataBinder.this.group, false);
                                teacherChatPresenter.updateGroup((AoGroup) response.getResult(), false);
                            } else if (TeacherChatDataBinder.this.group.getStatus() == 50) {
                                UIToast.show("问题已撤销");
                                teacherChatView.showActionButtonText("问题被撤销，问题将会从您的首页移除");
                                Logger.debugObjects("TeacherChatDataBinder", "提交竞价移除分组信息==\n", TeacherChatDataBinder.this.group.getGroupName());
                                ChatMessageManager.getInstance().getGroupCache().removeGroup(TeacherChatDataBinder.this.group.getGroupId());
                            } else {
                                UIToast.show("手慢了，该问题已被其他老师抢了");
                                Logger.debugObjects("TeacherChatDataBinder", "提交竞价移除分组信息==\n", TeacherChatDataBinder.this.group.getGroupName());
                                ChatMessageManager.getInstance().getGroupCache().removeGroup(TeacherChatDataBinder.this.group.getGroupId());
                                teacherChatView.showActionButtonText("报价失败，问题将会从您的首页移除");
                            }
                        } else {
                            UIToast.show("手慢了，该问题已被其他老师抢了");
                            // With a null result the shared group still holds its earlier value,
                            // and that group id is removed from the cache.
                            Logger.debugObjects("TeacherChatDataBinder", "提交竞价移除分组信息==\n", TeacherChatDataBinder.this.group.getGroupName());
                            ChatMessageManager.getInstance().getGroupCache().removeGroup(TeacherChatDataBinder.this.group.getGroupId());
                            teacherChatView.showActionButtonText("报价失败，问题将会从您的首页移除");
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                public void accept(Throwable throwable) throws Exception {
                    UIToast.show("提交报价失败，请稍后再试！");
                    Logger.debugObjects("TeacherChatDataBinder", "获取竞价失败==", throwable.getMessage());
                    TeacherChatDataBinder.this.quotationRequest = null;
                }
            });
        }
    }

    /**
     * Tries to take the question at the given index. A non-null reply becomes the shared group,
     * stops the answer timer and updates cache and presenter; a null reply only clears the guard.
     */
    public void answerQuestion3(String answerId, int index, final TeacherChatView teacherChatView, final TeacherChatPresenter2 teacherChatPresenter) {
        if (this.answerRequest == null) {
            this.answerRequest = RetrofitHelper.create(TeacherAnswerApi.class).answerQuestion(answerId, index).subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultResponse>() {
                public void accept(ResultResponse response) throws Exception {
                    TeacherChatDataBinder.this.answerRequest = null;
                    if (response.getResult() != null) {
                        TeacherChatDataBinder.this.group = (AoGroup) response.getResult();
                        TeacherChatDataBinder.this.group.setIsTeacherInvitedCache(false);
                        // Expire time 0 together with the cleared flag stops the cache from
                        // treating this group as an invitation.
                        TeacherChatDataBinder.this.group.setCacheExpireTime(0L);
                        ChatMessageManager.getInstance().getGroupCache().updateGroup(TeacherChatDataBinder.this.group, false);
                        teacherChatPresenter.updateGroup((AoGroup) response.getResult(), false);
                        teacherChatView.cancelAnswerTimer();
                        // Drop all cached invitation groups once the question is taken
                        GreenDaoManager.getInstance().getDaoSession().getAoGroupDao().queryBuilder().where(AoGroupDao.Properties.isTeacherInvitedCache.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();
                    }
                }
            }, new Consumer<Throwable>() {
                public void accept(Throwable throwable) throws Exception {
                    // Uses the shared group, so it must have been set before this call, for
                    // example by a group fetch; the failed question is removed from the cache and
                    // the grab-failed dialog is shown.
                    ChatMessageManager.getInstance().getGroupCache().removeGroup(TeacherChatDataBinder.this.group.getGroupId());
                    teacherChatView.showGrabFailedDialog();
                    Logger.debugObjects("TeacherChatDataBinder", "抢答失败==", throwable.getMessage());
                    TeacherChatDataBinder.this.answerRequest = null;
                }
            });
        }
    }

    /**
     * Skips processorResult and checks the reply code itself: any code other than 200 shows the
     * server message. Network errors only clear the guard, with no message to the user.
     */
    public void giveUpAnswer3(String answerId) {
        if (this.giveUpRequest == null) {
            this.giveUpRequest = RetrofitHelper.create(TeacherAnswerApi.class).giveUpAnswer(answerId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultResponse>() {
                public void accept(ResultResponse response) throws Exception {
                    if (response.getCode().code() != 200) {
                        UIToast.show(response.getMessage());
                    }
                    TeacherChatDataBinder.this.giveUpRequest = null;
                }
            }, new Consumer<Throwable>() {
                public void accept(Throwable throwable) throws Exception {
                    TeacherChatDataBinder.this.giveUpRequest = null;
                }
            });
        }
    }

    /**
     * Only logs the outcome; no view or cache state changes.
     */
    public void giveUpAnswerQuotation2(String answerId) {
        if (this.giveUpQuotationRequest == null) {
            this.giveUpQuotationRequest = RetrofitHelper.create(TeacherAnswerApi.class).giveUpAnswerQuotation(answerId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultResponse>() {
                public void accept(ResultResponse response) throws Exception {
                    Logger.debug("TeacherChatDataBinder", "放弃抢答成功！");
                    TeacherChatDataBinder.this.giveUpQuotationRequest = null;
                }
            }, new Consumer<Throwable>() {
                public void accept(Throwable throwable) throws Exception {
                    Logger.debugObjects("TeacherChatDataBinder", "放弃抢答失败====", throwable.getMessage());
                    TeacherChatDataBinder.this.giveUpQuotationRequest = null;
                }
            });
        }
    }

    /**
     * Each field is set to null after dispose so the matching method can start a new request
     * later.
     */
    public void disposeAll() {
        if (this.chatMessagesRequest != null) {
            this.chatMessagesRequest.dispose();
            this.chatMessagesRequest = null;
        }
        if (this.quotationRequest != null) {
            this.quotationRequest.dispose();
            this.quotationRequest = null;
        }
        if (this.submitAnswerRequest != null) {
            this.submitAnswerRequest.dispose();
            this.submitAnswerRequest = null;
        }
        if (this.groupInfoRequest != null) {
            this.groupInfoRequest.dispose();
            this.groupInfoRequest = null;
        }
        if (this.giveUpRequest != null) {
            this.giveUpRequest.dispose();
            this.giveUpRequest = null;
        }
        if (this.answerRequest != null) {
            this.answerRequest.dispose();
            this.answerRequest = null;
        }
        if (this.videoStatusRequest != null) {
            this.videoStatusRequest.dispose();
            this.videoStatusRequest = null;
        }
    }
}
