/*
 * Maps chat messages to row layouts and, in the student app, filters which messages are kept.
 * getItemViewType picks a view type from each message's content type and direction. createHolder
 * inflates the matching layout and BaseHolder subclass, and bindHolder sets the date header before
 * handing off to the holder's bind with the shared MessageActionListener. In the student app,
 * setItems, addItems, insertMessage and addMessage pass each message through shouldDisplay, which
 * drops repeated notices and notices addressed to another user; in the other app they defer to
 * BaseAdapter. The generic addItem and insertItem are routed into the same paths.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ImMessageAdapter extends BaseAdapter {
    /**
     * View type ids returned by getItemViewType and switched on in createHolder; the two must stay
     * in step.
     */
    private static final int TYPE_SEND = 1;
    private static final int TYPE_RECEIVE = 2;
    private static final int TYPE_PICTURE_SEND = 3;
    private static final int TYPE_PICTURE_RECEIVE = 4;
    private static final int TYPE_VOICE_SEND = 5;
    private static final int TYPE_VOICE_RECEIVE = 6;
    private static final int TYPE_VIDEO_SEND = 7;
    private static final int TYPE_VIDEO_RECEIVE = 8;
    private static final int TYPE_TIPS = 9;
    private static final int TYPE_CHECK_TEACHER = 10;
    private static final int TYPE_STUDENT_EVALUATIVE = 11;
    private static final int TYPE_TEACHER_EVALUATIVE = 12;
    private static final int TYPE_SOLVE_QUESTION = 13;
    private static final int TYPE_TEACHER_ANSWER_TEACHER = 14;
    private static final int TYPE_REFUND_MANAGER = 15;

    /**
     * Passed to the voice, video and solved-question holders.
     */
    private Activity activity;
    private String chatId;
    private MessageActionListener listener;
    /**
     * Collects everything handed to addMessages across calls.
     */
    private List<AoMessage> messages=new ArrayList<>();

    /**
     * Casts to AoMessage, so any other item type throws ClassCastException.
     */
    @Override
    public void addItem(@Nullable Object item) {
        addMessage((AoMessage) item);
    }

    @Override
    public void insertItem(@Nullable Object newItem, int index) {
        insertMessage((AoMessage) newItem, index);
    }

    public ImMessageAdapter(Activity activity, String conversationId, MessageActionListener listener) {
        super(activity);
        this.activity = activity;
        this.chatId = conversationId;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder built by createHolder is a BaseHolder, so this cast holds.
        bindHolder((BaseHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public BaseHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        BaseHolder messageHolder;
        LayoutInflater inflater = getInflater();
        // Unknown view types fall back to the tips layout, matching the TYPE_TIPS default in
        // getItemViewType.
        switch (viewType) {
            case TYPE_SEND:
                itemView = inflater.inflate(R.layout.item_chat_send_text, parent, false);
                messageHolder = new TextHolder(itemView);
                break;
            case TYPE_RECEIVE:
                itemView = inflater.inflate(R.layout.item_chat_receive_text, parent, false);
                messageHolder = new ChatMessageHolder(itemView);
                break;
            case TYPE_PICTURE_SEND:
                itemView = inflater.inflate(R.layout.item_chat_send_image, parent, false);
                messageHolder = new SendPictureHolder(itemView);
                break;
            case TYPE_PICTURE_RECEIVE:
                itemView = inflater.inflate(R.layout.item_chat_receive_image, parent, false);
                messageHolder = new ReceivePictureHolder(itemView);
                break;
            case TYPE_VOICE_SEND:
                itemView = inflater.inflate(R.layout.item_chat_send_voice, parent, false);
                messageHolder = new VoiceSendHolder(itemView, activity);
                break;
            case TYPE_VOICE_RECEIVE:
                itemView = inflater.inflate(R.layout.item_chat_receive_voice, parent, false);
                messageHolder = new VoiceReceiveHolder(itemView, activity);
                break;
            case TYPE_VIDEO_SEND:
                itemView = inflater.inflate(R.layout.item_chat_send_video, parent, false);
                messageHolder = new VideoSendHolder(itemView, activity);
                break;
            case TYPE_VIDEO_RECEIVE:
                itemView = inflater.inflate(R.layout.item_chat_receive_video, parent, false);
                messageHolder = new VideoReceiveHolder(itemView, activity);
                break;
            case TYPE_TIPS:
                itemView = inflater.inflate(R.layout.item_chat_tips, parent, false);
                messageHolder = new TipsHolder(itemView);
                break;
            case TYPE_CHECK_TEACHER:
                itemView = inflater.inflate(R.layout.item_chat_check_teacher, parent, false);
                messageHolder = new CheckTeacherHolder(itemView);
                break;
            case TYPE_STUDENT_EVALUATIVE:
                itemView = inflater.inflate(R.layout.item_chat_send_evaluation_layout, parent, false);
                messageHolder = new StudentEvaluationHolder(itemView);
                break;
            case TYPE_TEACHER_EVALUATIVE:
                itemView = inflater.inflate(R.layout.item_chat_receive_evaluation_layout, parent, false);
                messageHolder = new AnswerSummaryHolder(itemView);
                break;
            case TYPE_SOLVE_QUESTION:
                itemView = inflater.inflate(R.layout.item_chat_question_slove_text, parent, false);
                messageHolder = new QuestionSolvedHolder(itemView, activity);
                break;
            case TYPE_TEACHER_ANSWER_TEACHER:
                itemView = inflater.inflate(R.layout.item_chat_answer_teacher_info, parent, false);
                messageHolder = new AnswerTeacherHolder(itemView);
                break;
            case TYPE_REFUND_MANAGER:
                itemView = inflater.inflate(R.layout.item_chat_refund_info, parent, false);
                messageHolder = new EmptyHolder(itemView);
                break;
            default:
                itemView = inflater.inflate(R.layout.item_chat_tips, parent, false);
                messageHolder = new TipsHolder(itemView);
                break;
        }
        return messageHolder;
    }

    public void bindHolder(@NonNull BaseHolder holder, int position) {
        // The date header is set before bind, so a holder's bind can still hide it, as the teacher
        // holders do.
        showDate(holder.dateView, position);
        holder.bind((AoMessage) getItem(position), listener, position);
    }

    private void showDate(TextView dateView, int position) {

        // The header shows for the first row, or when this message is more than three minutes
        // after the previous row. A gap of exactly 180000 ms still hides it: 10:00:00 then
        // 10:02:59 hides, and 10:03:01 shows.
        dateView.setText(DateUtils2.formatDateTime(((AoMessage) getItem(position)).getCreateTime()));
        if (position == 0) {
            dateView.setVisibility(View.VISIBLE);
        } else {
            dateView.setVisibility(((AoMessage) getItem(position)).getCreateTime()-((AoMessage) getItem(position-1)).getCreateTime()
                    <=TimeUnit.MINUTES.toMillis(3)?View.GONE :View.VISIBLE);
        }
    }
    public void addMessages(List<AoMessage> message){
        messages.addAll(message);
        getItems().removeAll(messages);
        notifyDataSetChanged();
    }
    public void removeLastMessage(){
        // Expects a non-empty list, since remove(size - 1) on an empty list throws.
        getItems().remove(getItems().size()-1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        AoMessage message = (AoMessage) getItem(position);
        ImContentType type = message.getType();
        // Anything not matched below, including unlisted content types, renders as a tip row.
        int viewType = TYPE_TIPS;
        if (type == ImContentType.Notice || type == ImContentType.SystemMessage) {
            viewType = TYPE_TIPS;
        } else if (type == ImContentType.Bonus) {
            viewType = TYPE_CHECK_TEACHER;
        } else if (type == ImContentType.ToEvaluate) {
            // Which evaluation layout is used depends on the app variant, not on who sent the
            // message.
            viewType = AppConfig.isStudentApp()?TYPE_TEACHER_EVALUATIVE:TYPE_STUDENT_EVALUATIVE;
        } else if (type == ImContentType.Soled) {
            viewType = TYPE_SOLVE_QUESTION;
        } else if (type == ImContentType.TeacherInfo) {
            viewType = TYPE_TEACHER_ANSWER_TEACHER;
        } else if (type == ImContentType.RefundManager) {
            viewType = TYPE_REFUND_MANAGER;
        } else {
            // Direction comes from orderNum. The student app treats 1 as received and the other
            // app treats 2 as received, so any other value renders as sent.
            final boolean isReceived = AppConfig.isStudentApp() ? (message.getOrderNum() == 1) : (message.getOrderNum() == 2);
            if (type == ImContentType.Text) {
                viewType = isReceived ? TYPE_RECEIVE : TYPE_SEND;
            } else if (type == ImContentType.Image) {
                viewType = isReceived ? TYPE_PICTURE_RECEIVE : TYPE_PICTURE_SEND;
            } else if (type == ImContentType.Voice) {
                viewType = isReceived ? TYPE_VOICE_RECEIVE : TYPE_VOICE_SEND;
            } else if (type == ImContentType.Video) {
                viewType = isReceived ? TYPE_VIDEO_RECEIVE : TYPE_VIDEO_SEND;
            } else if (type == ImContentType.Connect) {
                // Connect messages reuse the text layouts.
                viewType = isReceived ? TYPE_RECEIVE : TYPE_SEND;
            }
        }
        return viewType;
    }

    /**
     * Lists every image message in list order.
     */
    public ArrayList<String> getImageUrls() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < getItems().size(); i++) {
            AoMessage message = (AoMessage) getItem(i);
            if (message.getType() == ImContentType.Image) {
                // Prefers the local file path; an empty or null path falls back to the original
                // URL.
                list.add(TextUtils.isEmpty(message.getPicInfo().getLocalFilePath()) ?
                        message.getPicInfo().getOriginalUrl() : message.getPicInfo().getLocalFilePath());
            }
        }
        return list;
    }

    public ArrayList<String> getIssueImageUrls() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < getItems().size(); i++) {
            AoMessage message = (AoMessage) getItem(i);
            // Only images with orderNum 1 that are flagged with issues 1 count.
            if (message.getOrderNum() == 1 && message.getType() == ImContentType.Image && message.getIssues() == 1) {
                list.add(TextUtils.isEmpty(message.getPicInfo().getLocalFilePath()) ?
                        message.getPicInfo().getOriginalUrl() : message.getPicInfo().getLocalFilePath());
            }
            // Checked after each message, so the list stops at three paths.
            if (list.size() == 3) {
                break;
            }
        }
        return list;
    }

    @Override
    public void setItems(@Nullable List items) {
        // Outside the student app, the list is taken as is with no filtering.
        if(!AppConfig.isStudentApp()){
            super.setItems(items);
        }else {
            // Each item is compared with its predecessor in the incoming list, not the filtered
            // result. So a dropped duplicate notice still counts as the predecessor of the next
            // item. The adapter's own list is copied first, so passing it in does not empty it.
            if (items == getItems()) {
                items = new ArrayList(items);
            }
            getItems().clear();
            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    AoMessage cur = (AoMessage) items.get(i);
                    AoMessage before = null;
                    if (i != 0) {
                        before = (AoMessage) items.get(i - 1);
                    }
                    if (shouldDisplay(cur, before)) {
                        getItems().add(cur);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void addItems(@Nullable List items) {
        if(!AppConfig.isStudentApp()){
            super.addItems(items);
        }else {
            if (items != null && items.size() > 0) {
                // size is the index of the current last item (-1 when empty), so new rows start at
                // size + 1, which is the old count.
                int size = getItems().size() - 1;
                AoMessage before = size < 0 ? null : (AoMessage) getItem(size);
                int length = 0;
                for (int i = 0; i < items.size(); i++) {
                    AoMessage m = (AoMessage) items.get(i);
                    // The first new message is compared with the current last item. Later ones are
                    // compared with their predecessor in the incoming list, even if that
                    // predecessor was dropped.
                    if (shouldDisplay(m, i == 0 ? before : (AoMessage) items.get(i - 1))) {
                        getItems().add(m);
                        length++;
                    }
                }
                // Only kept messages are counted: with 5 existing items and 3 incoming, one of
                // them dropped, 2 rows are notified as inserted at position 5.
                notifyItemRangeInserted(size + 1, length);
            }
        }
    }

    public void insertMessage(@Nullable AoMessage message, int index) {
        if(!AppConfig.isStudentApp()){
            // Outside the student app, the message is inserted unchecked.
            super.insertItem(message,index);
        }else {
            // Only the item before index is checked. A null message, or one that fails the check,
            // is not inserted.
            if (message != null && shouldDisplay(message, index == 0 ? null : (AoMessage) getItem(index - 1))) {
                getItems().add(index, message);
                notifyItemInserted(index);
            }
        }
    }


    public void addMessage(@Nullable AoMessage message) {
        if(!AppConfig.isStudentApp()){
            super.addItem(message);
        }else {
            // Checked against the current last item, or against no predecessor when the list is
            // empty.
            if (message != null && shouldDisplay(message, getItems().size() == 0 ? null : (AoMessage) getItem(getItems().size() - 1))) {
                getItems().add(message);
                notifyItemInserted(getItems().size() - 1);
            }
        }
    }

    /**
     * Decides whether a message is kept, given the message just before it (null for the first).
     * Only the student-app paths call it.
     */
    private boolean shouldDisplay(AoMessage current, AoMessage before) {
        // A notice is dropped when the item before it is a notice with equal text.
        if (before != null
                && before.getType() == ImContentType.Notice
                && current.getType() == ImContentType.Notice
                && current.getMessage().equals(before.getMessage())) {
            return false;
        }
        // Every non-notice type is shown.
        if (current.getType() != ImContentType.Notice) {
            return true;
        }
        // A notice with no receiver is shown to everyone.
        if (TextUtils.isEmpty(current.getRecevier())) {
            return true;
        }
        // A targeted notice is kept only in the student app, and only when its receiver equals the
        // logged-in user name.
        return AppConfig.isStudentApp() && LoginPrefs.getUserName().equals(current.getRecevier());
    }

    public void refreshMessage(AoMessage message) {
        if (message == null) {
            return;
        }
        // The row is found with indexOf, so matching relies on AoMessage equality; a message not
        // in the list is only logged.
        final int index = getItems().indexOf(message);
        Logger.debugObjects("nemo", "刷新聊天条目发送结果", Logger.formatJson(message.toJson()));
        if (index != -1) {
            // The list entry is replaced at once, but the change notification is posted to the app
            // handler. It runs after this call returns and uses the index found here.
            getItems().set(index, message);
            AppInstance.getInstance().getHandler().post(() -> {
                refreshItem(index);
            });
        }
    }

    private void refreshItem(int index) {
        notifyItemChanged(index);
    }
}
