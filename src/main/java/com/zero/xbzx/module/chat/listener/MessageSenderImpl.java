/*
 * Sends outgoing chat messages. onMessageResult filters and deduplicates each message, stores it,
 * then uploads any local media through QiniuUploader according to the message type before passing
 * it to sendText. sendText either writes the message straight to the socket or first makes a REST
 * call, depending on the app role, the scheduled flag and the group status. The UI gets progress
 * as refresh_message_send_progress events carrying the message id and a value. pendingMessageIds
 * is shared by every path: an id is added once at entry and removed by the branches that finish or
 * fail a send.
 */
package com.zero.xbzx.module.chat.listener;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.entities.AudioInfo;
import com.zero.xbzx.api.chat.model.entities.PicInfo;
import com.zero.xbzx.api.chat.model.entities.VideoInfo;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ChatMessage;
import com.zero.xbzx.api.question.StudentAnswerApi;
import com.zero.xbzx.api.question.TeacherAnswerApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.upload.QiniuUploader;
import com.zero.xbzx.common.util.BitmapUtils;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.chat.socket.SocketManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * IM消息实现监听类
 * <p/>
 */
public class MessageSenderImpl implements ChatCallbacks.MessageCallback {

    private static final MessageSenderImpl INSTANCE = new MessageSenderImpl();
    /**
     * An id stays here from the entry check until some branch removes it, and any repeat
     * onMessageResult call for that id meanwhile is dropped. Because this is a plain ArrayList,
     * contains scans every id in flight.
     */
    private List<String> pendingMessageIds = new ArrayList<>();// 缓存正在发送的消息ID,避免重复发送

    public static MessageSenderImpl getInstance() {
        return INSTANCE;
    }

    private MessageSenderImpl() {
    }

    /**
     * 消息接收的回调，需要对message进行处理，然后把消息存到数据库
     *
     * @param message
     * @param isScheduled
     */
    @Override
    public void onMessageResult(AoMessage message, boolean isScheduled) {
        // Messages without a group id or message id are ignored, since the group lookup and both
        // duplicate checks below key on them.
        if (message == null || TextUtils.isEmpty(message.getGroupId()) || TextUtils.isEmpty(message.getId())) {
            return;
        }
        AoGroup group = GroupDataProvider.getInstance().getGroup(message.getGroupId());
        // Only scheduled sends may continue without a cached group. An unscheduled send needs it
        // because sendText reads its status, while the scheduled branch of sendText returns before
        // touching group.
        if (!isScheduled && null == group) {
            return;
        }
        // hasUnsent is consulted again in sendText and in the REST callbacks right before each
        // socket write.
        if (MessageDataProvider.getInstance().hasUnsent(message.getId())) {
            return;
        }
        if (pendingMessageIds.contains(message.getId())) {
            return;
        }
        // The id is marked in flight before any storing or uploading, so later calls for the same
        // message stop at the check above.
        pendingMessageIds.add(message.getId());
        // 1,发送状态为0的消息直接保存
        if (0 == message.getSendState()) {
            // On this path the id is not removed from pendingMessageIds, so later calls with the
            // same id stop at the pending check.
            MessageDataProvider.getInstance().receiveMessage(message);
            return;
        }

        // 2,网络不通时标记为发送失败
        if (!NetworkUtil.isNetworkConnected()) {
            // State 2 is also the value that every upload and REST failure handler sets. The id is
            // released first so a later call for this message is not treated as a duplicate.
            message.setSendState(2);
            pendingMessageIds.remove(message.getId());
            MessageDataProvider.getInstance().receiveMessage(message);
            return;
        }
        // 3,待发送 或 发送中
        MessageDataProvider.getInstance().receiveMessage(message);

        // The message is stored once with its current state before dispatch, so it is already in
        // the store while uploads run. A type other than Text, Image, Video or Voice is stored but
        // never sent, and its id stays pending.
        switch (message.getType()) {
            // 文本,直接发送消息
            case Text: {
                sendText(message, group, isScheduled);
                break;
            }
            //图片发送
            case Image:
                sendImage(message, group, isScheduled);
                break;
            case Video: {
                sendVideo(message, group, isScheduled);
                break;
            }
            case Voice: {
                sendVoice(message, group, isScheduled);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Uploads the picture if it has no remote URL yet, then sends it through sendText. A missing
     * local path releases the id and returns without changing the stored state.
     */
    private void sendImage(AoMessage message, AoGroup group, boolean isScheduled) {
        PicInfo picInfo = message.getPicInfo();
        if (TextUtils.isEmpty(picInfo.getLocalFilePath())) {
            pendingMessageIds.remove(message.getId());
            return;
        }
        File file = new File(picInfo.getLocalFilePath());
        // An empty original URL means the picture still has to be uploaded.
        if (TextUtils.isEmpty(picInfo.getOriginalUrl())) {
            // 使用当前状态,去发送图片
            EventBus.getInstance()
                    .post(new Event("refresh_message_send_progress", message.getId(), 0d));
            // 1, 图片压缩
            File parent = new File(AppConfig.getImageDir());
            File compressed;
            try {
                // The image is compressed to the screen size into the image directory. On
                // IOException the original file, left where it is, is used in place of the
                // compressed one.
                compressed = BitmapUtils.compress(file, parent, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
            } catch (IOException e) {
                e.printStackTrace();
                compressed = file;
            }
            // 2, 上传图片
            QiniuUploader.getInstance().uploadFilePath(compressed.getAbsolutePath(), file.getName(),
                    new QiniuUploader.UploadCallback() {
                        // The returned remote path is written into the PicInfo before sendText
                        // builds the payload, so the socket JSON carries the uploaded URL rather
                        // than the local path.
                        @Override
                        public void onSuccess(String filePath) {
                            // 1, 更改AOMessage，&& notify UI
                            message.getPicInfo().setOriginalUrl(filePath);
                            EventBus.getInstance()
                                    .post(new Event("refresh_message_send_progress", message.getId(), 1d));
                            sendText(message, group, isScheduled);
                        }

                        // An upload failure releases the id and stores the message again with
                        // state 2. Nothing is sent.
                        @Override
                        public void onError(Throwable throwable) {
                            // 1, 更改状态, 发送失败
                            pendingMessageIds.remove(message.getId());
                            message.setSendState(2);
                            MessageDataProvider.getInstance().receiveMessage(message);
                        }

                        // percent is passed on unchanged in the same event slot that gets 0 at the
                        // start and 1 at the end.
                        @Override
                        public void onProgress(double percent) {
                            EventBus.getInstance()
                                    .post(new Event("refresh_message_send_progress",
                                            message.getId(), percent));
                        }
                    });
        } else {
            // A picture whose original URL is already set is not uploaded again: progress jumps to
            // 1 and the text path runs.
            EventBus.getInstance()
                    .post(new Event("refresh_message_send_progress", message.getId(), 1d));
            sendText(message, group, isScheduled);
        }
    }

    /**
     * Videos take two uploads, the thumbnail and then the video file, and reach sendText only
     * after both URLs are set. A null message or VideoInfo returns here with the id still in
     * pendingMessageIds.
     */
    private void sendVideo(AoMessage message, AoGroup group, boolean isScheduled) {
        if (message == null || message.getVideoInfo() == null) {
            return;
        }
        VideoInfo videoInfo = message.getVideoInfo();
        String localFilePath = videoInfo.getLocalThumbPath();
        // The upload name is "thumb_" plus everything after the last slash, so /sdcard/x/clip.jpg
        // becomes thumb_clip.jpg. With no slash, lastIndexOf gives -1 and the whole path is kept.
        String uploadFileName = "thumb_" + localFilePath.substring(localFilePath.lastIndexOf("/") + 1);

        // The thumbnail is uploaded only while its URL is empty. On success, sendVideoFile
        // receives hasPostThumb = true so it does not post a second 0-progress event.
        if (TextUtils.isEmpty(videoInfo.getThumbUrl())) {
            // 通知开始发送
            EventBus.getInstance()
                    .post(new Event("refresh_message_send_progress", message.getId(), 0d));

            QiniuUploader.getInstance().uploadFilePath(localFilePath, uploadFileName, new QiniuUploader.UploadCallback() {
                @Override
                public void onSuccess(String filePath) {
                    videoInfo.setThumbUrl(filePath);
                    sendVideoFile(message, group, videoInfo, isScheduled, true);
                }

                @Override
                public void onError(Throwable throwable) {
                    // A failed thumbnail upload ends the send, and the video file itself is never
                    // uploaded.
                    pendingMessageIds.remove(message.getId());
                    message.setSendState(2);
                    MessageDataProvider.getInstance().receiveMessage(message);
                    Logger.debug("IMMessageSenderImpl", "发送视频缩略图失败===");
                }

                @Override
                public void onProgress(double percent) {
                    // Thumbnail progress is only logged, not posted, so the UI progress moves only
                    // during the video file upload.
                    Logger.debug("IMMessageSenderImpl", "发送视频缩略中===");
                }
            });
        } else {
            // With the thumbnail URL already set, hasPostThumb = false makes sendVideoFile post
            // the starting 0 itself.
            sendVideoFile(message, group, videoInfo, isScheduled, false);
        }

    }

    /**
     * Uploads the video file as "video_" plus its file name (clip.mp4 becomes video_clip.mp4)
     * unless its URL is already set, then hands off to sendText.
     */
    private void sendVideoFile(AoMessage message, AoGroup group, VideoInfo videoInfo, boolean isScheduled, boolean hasPostThumb) {
        String localFilePath = videoInfo.getLocalVideoPath();
        String uploadFileName = "video_" + localFilePath.substring(localFilePath.lastIndexOf("/") + 1);

        if (TextUtils.isEmpty(videoInfo.getVideoUrl())) {
            // 未上传缩略图时通知开始发送
            if (!hasPostThumb) {
                EventBus.getInstance()
                        .post(new Event("refresh_message_send_progress", message.getId(), 0d));
            }
            QiniuUploader.getInstance().uploadFilePath(localFilePath, uploadFileName, new QiniuUploader.UploadCallback() {
                // The video URL is set on the VideoInfo fetched in sendVideo before sendText
                // builds the outgoing payload.
                @Override
                public void onSuccess(String filePath) {
                    // 1, 更改AOMessage
                    videoInfo.setVideoUrl(filePath);
                    // 2,notify  UI
                    EventBus.getInstance()
                            .post(new Event("refresh_message_send_progress", message.getId(), 1d));
                    sendText(message, group, isScheduled);
                }

                // A failed video upload releases the id and stores state 2. A thumbnail URL set
                // earlier stays on the VideoInfo.
                @Override
                public void onError(Throwable throwable) {
                    pendingMessageIds.remove(message.getId());
                    message.setSendState(2);
                    MessageDataProvider.getInstance().receiveMessage(message);
                    Logger.debug("IMMessageSenderImpl", "发送视频失败===");
                }

                @Override
                public void onProgress(double percent) {
                    Logger.debug("IMMessageSenderImpl", "发送视频中===");
                    EventBus.getInstance()
                            .post(new Event("refresh_message_send_progress", message.getId(), percent));
                }
            });
        } else {
            // With both URLs already set, progress goes straight to 1 and sendText runs without
            // any upload.
            EventBus.getInstance()
                    .post(new Event("refresh_message_send_progress", message.getId(), 1d));
            sendText(message, group, isScheduled);
        }
    }

    /**
     * Unlike images and videos, which upload under their file names, audio is uploaded under its
     * key hash. Also unlike sendImage, no 0-progress event is posted before the upload starts. A
     * null message or AudioInfo returns with the id still pending.
     */
    private void sendVoice(AoMessage message, AoGroup group, boolean isScheduled) {
        if (message == null || message.getAudioInfo() == null) {
            return;
        }
        AudioInfo audioInfo = message.getAudioInfo();
        if (TextUtils.isEmpty(audioInfo.getLocalFilePath())) {
            // An empty local path releases the id and returns, leaving the stored state unchanged.
            pendingMessageIds.remove(message.getId());
            return;
        }
        if (TextUtils.isEmpty(audioInfo.getAudioUrl())) {
            // 上传文件
            QiniuUploader.getInstance().uploadFilePath(audioInfo.getLocalFilePath(), audioInfo.getKeyHash(), new QiniuUploader.UploadCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                            // 1, 更改AOMessage，&& notify UI
                            audioInfo.setAudioUrl(filePath);
                            EventBus.getInstance()
                                    .post(new Event("refresh_message_send_progress", message.getId(), 1d));
                            sendText(message, group, isScheduled);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // 1, 更改状态, 发送失败
                            pendingMessageIds.remove(message.getId());
                            message.setSendState(2);
                            MessageDataProvider.getInstance().receiveMessage(message);
                        }

                        @Override
                        public void onProgress(double percent) {
                            EventBus.getInstance()
                                    .post(new Event("refresh_message_send_progress",
                                            message.getId(), percent));
                        }
                    });
        } else {
            EventBus.getInstance()
                    .post(new Event("refresh_message_send_progress", message.getId(), 1d));
            sendText(message, group, isScheduled);
        }
    }

    /**
     * Builds the socket payload and picks one of three routes. Scheduled sends go straight to the
     * socket on testchatevent. Outside the student app, a group with status 0 or 1 goes to the
     * addAskQuestionMessage REST call instead of the socket. Otherwise the message goes out on
     * chatevent, after an optional REST call that changes the group state. CheckResult is
     * suppressed because the subscriptions' Disposables are not kept.
     */
    @SuppressLint("CheckResult")
    private void sendText(AoMessage message, AoGroup group, boolean isScheduled) {

        final ChatMessage chatMessage = new ChatMessage();
        // The recipient depends on the app role: the student app addresses the message's sender,
        // the other app its receiver.
        chatMessage.setToUser(AppConfig.isStudentApp() ? message.getSender() : message.getRecevier());
        chatMessage.setDeptId(AppConfig.getAppType());
        chatMessage.setContent(message);
        chatMessage.setDeptId(AppConfig.getAppType());
        // Scheduled sends skip every REST call and never read group. The id is released before the
        // hasUnsent check and socket write.
        if (isScheduled) {
            pendingMessageIds.remove(message.getId());
            if (!MessageDataProvider.getInstance().hasUnsent(message.getId())) {
                SocketManager.getInstance().sendMessage("testchatevent", chatMessage.toJson());
            }
            return;
        }

        // On this route the message goes only to the REST endpoint and is never written to the
        // socket. The callback then stores state 0 on success or 2 on failure.
        if (!AppConfig.isStudentApp() && (group.getStatus() == 0
                || group.getStatus() == 1)) {
            // 调用补充问题的接口
            RetrofitHelper.create(UserChatApi.class)
                    .addAskQuestionMessage((AoMessage) chatMessage.getContent())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> onAskQuestionSent(message, s), throwable -> onAskQuestionFailed(message, throwable));
        } else {
            // 判断是否需要将聊天状态更改为进行中
            boolean needsStateChange = (AppConfig.isStudentApp()) ? group.getStatus() == 4
                    : (group.getStatus() == 4
                    && group.getCommunicate() == 0);

            // needsStateChange is true in the student app when the group status is 4, and
            // otherwise when the status is 4 and communicate is 0. Outside the student app, status
            // 4 with communicate 1 goes straight to the socket.
            if (needsStateChange) {
                // 调用对应身份的更改咨询状态为进行中
                Observable<ResultResponse<AoGroup>> observable;
                // The student app calls TeacherAnswerApi keyed by the group's answer id; the other
                // app calls StudentAnswerApi keyed by group id. Both yield a ResultResponse of
                // AoGroup.
                if (AppConfig.isStudentApp()) {
                    observable = RetrofitHelper.create(TeacherAnswerApi.class)
                            .changeStateToCommunicating(group.getAnswerId());
                } else {
                    observable = RetrofitHelper.create(StudentAnswerApi.class)
                            .changeStateToCommunicating(group.getGroupId());
                }
                // processorResult is flat-mapped on the io scheduler, then both callbacks run on
                // the main thread. Both callbacks write to the socket, so a failed state change
                // still sends the message.
                observable.subscribeOn(Schedulers.io())
                        .flatMap(ResultUtils::processorResult)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> onCommunicatingSucceeded(message, chatMessage, o),
                                throwable -> onCommunicatingFailed(message, chatMessage, throwable));
            } else {
                // The id is released before hasUnsent is checked, and the receive_chat_message
                // event is posted even when that check skips the socket write.
                pendingMessageIds.remove(message.getId());
                // 直接发送socket消息
                if (!MessageDataProvider.getInstance().hasUnsent(message.getId())) {
                    SocketManager.getInstance().sendMessage("chatevent", chatMessage.toJson());
                }
                // 刷新消息列表
                EventBus.getInstance()
                        .post(new Event("receive_chat_message", message, true));
            }
        }
    }

    /**
     * Success stores the message with state 0, the same value onMessageResult stores without
     * sending, and releases the id. The response value s is not read.
     */
    private void onAskQuestionSent(AoMessage message, Object s) throws Exception {
        message.setSendState(0);
        ChatMessageManager.getInstance().getMessageStore().receiveMessage(message);
        Logger.debug("IMMessageSenderImpl", "补充问题消息发送成功==");
        pendingMessageIds.remove(message.getId());
    }

    /**
     * Failure stores state 2 and releases the id. The message is not retried and is not written to
     * the socket.
     */
    private void onAskQuestionFailed(AoMessage message, Throwable throwable) throws Exception {
        message.setSendState(2);
        ChatMessageManager.getInstance().getMessageStore().receiveMessage(message);
        pendingMessageIds.remove(message.getId());
        Logger.debugObjects("IMMessageSenderImpl", "补充问题消息发送失败==", throwable.getMessage());
    }

    /**
     * A non-null group in the response goes to updateGroup before the socket write; a null result
     * leaves the cached group untouched.
     */
    private void onCommunicatingSucceeded(AoMessage message, ChatMessage chatMessage, ResultResponse<AoGroup> aoGroupResultResponse) throws Exception {
        if (null != aoGroupResultResponse.getResult()) {
            GroupDataProvider.getInstance().updateGroup(aoGroupResultResponse.getResult(), true);
        }
        pendingMessageIds.remove(message.getId());
        if (!MessageDataProvider.getInstance().hasUnsent(message.getId())) {
            SocketManager.getInstance().sendMessage("chatevent", chatMessage.toJson());
        }
        // 刷新消息列表
        EventBus.getInstance()
                .post(new Event("receive_chat_message", message, true));
        Logger.debug("IMMessageSenderImpl", "更改聊天状态为进行中成功并发送socket消息==");
    }

    /**
     * Unlike the success path, a failed state change still sends on chatevent but posts no
     * receive_chat_message event and leaves the stored send state as it was.
     */
    private void onCommunicatingFailed(AoMessage message, ChatMessage chatMessage, Throwable throwable) throws Exception {
        pendingMessageIds.remove(message.getId());
        if (!MessageDataProvider.getInstance().hasUnsent(message.getId())) {
            SocketManager.getInstance().sendMessage("chatevent", chatMessage.toJson());
        }
        Logger.debugObjects("IMMessageSenderImpl", "更改聊天状态为进行中失败==", throwable.getMessage());
    }
}
