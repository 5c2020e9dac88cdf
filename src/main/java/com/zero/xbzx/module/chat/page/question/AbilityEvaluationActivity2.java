/*
 * Drives a chat-style screen for one question group: it wires an emoticon keyboard with an apps
 * panel to a message list, and sends typed text or recorded voice through ChatActionHelper.
 * initViews must run before the other methods, because it assigns the group, keyboard, list,
 * adapter and apps grid that they use. updateGroup follows the group's status and configures the
 * apps panel, the send button and the chat view from it. The callback returned by
 * getMessageListener keeps most incoming messages to the current group id before they reach the
 * adapter. Most list changes end with a posted scroll to the last item.
 */
package com.zero.xbzx.module.chat.page.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sj.emoji.EmojiBean;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.chat.listener.ChatCallbacks;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.adapter.holder.ImMessageAdapter;
import com.zero.xbzx.module.chat.page.binder.AbilityEvaluationDataBinder;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.question.VoiceInputDialog;
import com.zero.xbzx.ui.chatview.Constants;
import com.zero.xbzx.ui.chatview.SimpleCommonUtils;
import com.zero.xbzx.ui.chatview.XhsEmoticonsKeyBoard;
import com.zero.xbzx.ui.chatview.keyboard.adapter.AppsAdapter;
import com.zero.xbzx.ui.chatview.keyboard.data.EmoticonEntity;
import com.zero.xbzx.ui.chatview.keyboard.emoticon.FuncLayout;
import com.zero.xbzx.ui.chatview.keyboard.interfaces.EmoticonClickListener;
import com.zero.xbzx.ui.chatview.keyboard.view.SimpleAppsGridView;
import com.zero.xbzx.ui.chatview.voice.AudioRecordCompatButton;

import java.util.ArrayList;
import java.util.List;

public class AbilityEvaluationActivity2 extends BaseViewDelegate {

    public XhsEmoticonsKeyBoard emoticonKeyBoard;
    private RecyclerView recyclerView;
    private ImMessageAdapter messageAdapter;
    private VoiceInputDialog questionDialog;

    /**
     * Current group: its id filters incoming messages and its status drives keyboard setup.
     * updateGroup replaces it.
     */
    private AoGroup group;

    /**
     * Last status seen by updateGroup. It starts at 0, so the first call with any nonzero status
     * counts as a change and resets the keyboard.
     */
    private int status;

    private SimpleAppsGridView appsGridView;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_ability_evaluation_layout;
    }


    /**
     * The apps grid is built before updateGroup runs, because setupKeyboard calls
     * appsGridView.setShowData and would fail on a null grid.
     */
    public void initViews(Activity activity, AbilityEvaluationDataBinder binder, AoGroup group, AppsAdapter.OnFunctionItemClickListener listener, MessageActionListener messageActionListener) {
        this.group = group;
        emoticonKeyBoard = findViewById(R.id.ek_bar);
        recyclerView = findViewById(R.id.rv_chat);
        ((TextView) findViewById(R.id.tv_title)).setText("测试题详情");
        messageAdapter = new ImMessageAdapter(activity, LoginPrefs.getUserName(), messageActionListener);
        initRecyclerView();
        SimpleCommonUtils.initEmoticonsEditText(emoticonKeyBoard.getEtChat());
        emoticonKeyBoard.addOnFuncKeyBoardListener(new FuncLayout.OnFuncKeyBoardListener() {
            @Override
            public void OnFuncPop(int height) {
                // Keeps the newest message visible when the function panel pops up and shrinks the
                // list.
                scheduleScrollToBottom();

            }

            @Override
            public void OnFuncClose() {

            }
        });
        emoticonKeyBoard.setAdapter(SimpleCommonUtils.getCommonAdapter(activity, emoticonClickListener));
        appsGridView = new SimpleAppsGridView(activity, listener);
        // Removes the keyboard's existing function view so the apps grid added next takes its
        // place.
        emoticonKeyBoard.removeFuncView();
        emoticonKeyBoard.addFuncView(appsGridView);
        updateGroup(group);
        emoticonKeyBoard.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This group is the initViews parameter captured by the listener, not the field,
                // so later updateGroup calls do not change which group is re-asked.
                binder.reaskQuestion(group, AbilityEvaluationActivity2.this);
            }
        });
    }

    public void updateGroup(AoGroup group) {
        this.group = group;

        // The reset and re-enable happen only when the status changes. For example, going from 3
        // to 5 resets the keyboard and calls setupKeyboard(true), and the status-5 branch below
        // then calls it with true again.
        if (status != group.getStatus()) {
            status = group.getStatus();
            emoticonKeyBoard.reset();
            setupKeyboard(true);
        }
        // When the status changes to 4 or 6, the change block above first enables sending and this
        // block then disables it, and the last call wins. The same status arriving again skips the
        // reset but still re-applies the disabled state here.
        if (group.getStatus() == 4
            || group.getStatus() == 5
            || group.getStatus() == 6)
        {
            // Of statuses 4 to 6, only status 5 keeps sending enabled
            if (group.getStatus() == 5) {
                setupKeyboard(true);
            } else {
                setupKeyboard(false);
            }
        }

        // Any status of 4 or more switches the keyboard to its chat view, including statuses above
        // 6 that skip the block above.
        if (group.getStatus() >= 4) {
            emoticonKeyBoard.showChatView();
        }
    }

    public void showQuestionDialog() {
        // The dialog is built on first use and reused after that.
        if (questionDialog == null) {
            questionDialog = new VoiceInputDialog(getContext());
        }
        questionDialog.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(messageAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // Only the start of a drag collapses the keyboard and panel. Settling and idle
                    // states are ignored.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        emoticonKeyBoard.reset();
                        break;
                }
            }
        });
    }

    public void toggleFuncView() {
        emoticonKeyBoard.toggleFuncViewForTesting();
    }

    /**
     * Guide flags are kept in the "guide_settings" preferences, so they outlive this screen.
     */
    private SharedPrefsHelper settings = SharedPrefsHelper.getInstance("guide_settings");

    public void showGuideOnce() {
        // The flag defaults to true, so the guide shows on the first call. It is written false
        // before the guide is shown, so later calls do nothing.
        if (settings.getBoolean("ability", true)) {
            settings.putBoolean("ability", false);
            emoticonKeyBoard.showGuideAnswer(true);
        }
    }

    /**
     * Passes the group's status and the send flag to the apps grid, then re-binds the input
     * listeners. Each setOnClickListener call replaces the earlier listener, so repeated calls do
     * not stack click handlers.
     */
    public void setupKeyboard(boolean btnSend) {

        appsGridView.setShowData(group.getStatus(), true, btnSend);

        emoticonKeyBoard.getEtChat().setOnSizeChangedListener((w, h, oldw, oldh) -> onSizeChanged(w, h, oldw, oldh));
        emoticonKeyBoard.getBtnSend().setOnClickListener(v -> onSendClick(v));
        emoticonKeyBoard.getVoiceOrText().setOnClickListener(v -> onVoiceOrTextClick(v));
    }

    private void onSizeChanged(int w, int h, int oldw, int oldh) {
        scheduleScrollToBottom();
    }

    private void onSendClick(View v) {
        // Sending is handed to NetworkUtil.runWhenConnected instead of being called directly.
        NetworkUtil.runWhenConnected(() -> sendMessage());
    }

    private void sendMessage() {
        String content = emoticonKeyBoard.getEtChat().getText().toString();
        // The scroll is requested before the empty check, so tapping send on empty input still
        // scrolls to the bottom.
        scheduleScrollToBottom();
        // Only an exact empty string is dropped. Whitespace-only text is still sent.
        if (content.equals("")) {
            return;
        }
        ChatActionHelper.sendTextMessage(content, group, true);
        // The box is cleared only after the message has been handed off.
        emoticonKeyBoard.getEtChat().setText("");
    }


    private void onVoiceOrTextClick(View v) {
        NetworkUtil.runWhenConnected(() -> switchVoiceOrText(v));
    }

    private void switchVoiceOrText(View v) {
        // Acts only for the voice/text toggle id. It switches the keyboard and registers
        // recorderCallback, so each finished recording is sent as a voice message.
        if (v.getId() == R.id.btn_voice_or_text) {
            emoticonKeyBoard.setVideoText();
            emoticonKeyBoard.getBtnVoice().setFinishRecorderCallBack(recorderCallback);
        }
    }

    /**
     * Locks the input: it sets the hint from a string resource, disables the text box and the
     * voice toggle, and greys the background. enableInput undoes each of these steps, and
     * isInputEnabled reads the enabled flag that both toggle.
     */
    public void findCachedView(int hint) {
        emoticonKeyBoard.getEtChat().setHint(hint);
        emoticonKeyBoard.getEtChat().setFocusable(false);
        emoticonKeyBoard.getEtChat().setEnabled(false);
        emoticonKeyBoard.getEtChatBg().setBackgroundResource(R.color.chat_edit_bg);
        emoticonKeyBoard.getVoiceOrText().setClickable(false);
        emoticonKeyBoard.getVoiceOrText().setEnabled(false);
        emoticonKeyBoard.setClickFalse();
    }

    public boolean isInputEnabled() {
        // Returns false before initViews has created the keyboard.
        return emoticonKeyBoard != null && emoticonKeyBoard.getEtChat().isEnabled();
    }

    public void enableInput() {
        emoticonKeyBoard.getEtChat().setHint("");
        emoticonKeyBoard.getEtChat().setFocusable(true);
        emoticonKeyBoard.getEtChat().setEnabled(true);
        emoticonKeyBoard.getEtChatBg().setBackgroundResource(R.drawable.shape_edit_question_corner_bg);
        emoticonKeyBoard.getVoiceOrText().setClickable(true);
        emoticonKeyBoard.getVoiceOrText().setEnabled(true);
        emoticonKeyBoard.setClickTrue();
    }

    public void showRetryAction() {
        emoticonKeyBoard.showActionButton();
        // Relabels the keyboard's action button, whose click initViews routes to the binder's
        // reaskQuestion.
        emoticonKeyBoard.getActionButton().setText("重新测试该题");
    }

    private EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            // The delete key edits the text. A null emoticon and big-image clicks insert nothing.
            // Otherwise the EmojiBean or EmoticonEntity text, if non-empty, goes in at the cursor.
            if (isDelBtn) {
                SimpleCommonUtils.delClick(emoticonKeyBoard.getEtChat());
            } else {
                if (o == null) {
                    return;
                }
                if (actionType == Constants.EMOTICON_CLICK_BIGIMAGE) {
                } else {
                    String content = null;
                    if (o instanceof EmojiBean) {
                        content = ((EmojiBean) o).emoji;
                    } else if (o instanceof EmoticonEntity) {
                        content = (((EmoticonEntity) o).getContent());
                    }

                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // Text is inserted at the selection start, so any selected text stays and the
                    // emoticon goes in before it.
                    int index = emoticonKeyBoard.getEtChat().getSelectionStart();
                    Editable editable = emoticonKeyBoard.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    /**
     * The recorder reports the duration in seconds and the file path. ChatActionHelper takes them
     * in the order path, group, seconds.
     */
    private AudioRecordCompatButton.AudioFinishRecorderCallBack recorderCallback = (second, path) -> sendVoiceMessage(second, path);

    private void sendVoiceMessage(float second, String path) {
        ChatActionHelper.sendVoiceMessage(path, group, second, true);
    }

    public ChatCallbacks.ListCallback<AoMessage> getMessageListener() {
        return messageListener;
    }

    private ChatCallbacks.ListCallback<AoMessage> messageListener = new ChatCallbacks.ListCallback<AoMessage>() {
        @Override
        public void onInserted(AoMessage ao) {
            // With no adapter, nothing is added, but the scroll is still scheduled below.
            if (messageAdapter != null) {
                if (group.getGroupId().equals(ao.getGroupId())) {
                    messageAdapter.addMessage(ao);
                }
                // This check runs only on inserted messages of the current group.
                if (group.getGroupId().equals(ao.getGroupId()) && !TextUtils.isEmpty(ao.getMessage()) && ao.getMessage().contains("未能通过审核")) {
                    // Shows the retry button whenever an inserted message for this group contains
                    // the fixed phrase.
                    showRetryAction();
                }
            }
            scheduleScrollToBottom();
        }

        @Override
        public void onUpdated(AoMessage ao) {

        }

        @Override
        public void onUpdatedAll(List<AoMessage> dataList) {
            // Keeps only the messages whose group id matches. For example, 3 messages with 2 for
            // this group leave the adapter showing those 2. A null or empty list leaves the
            // current items unchanged.
            if (messageAdapter != null && dataList != null && !dataList.isEmpty()) {
                List<AoMessage> showMessages = new ArrayList();
                for(AoMessage ao : dataList) {
                    if (group.getGroupId().equals(ao.getGroupId())) {
                        showMessages.add(ao);
                    }
                }
                messageAdapter.setItems(showMessages);
            }
            scheduleScrollToBottom();
        }

        @Override
        public void onInsertedAll(List<AoMessage> bean) {
            // Unlike onUpdatedAll, this path applies no group filter and replaces the adapter's
            // items as given.
            addMessages(bean);
        }

        @Override
        public void onLoaded(AoMessage no) {
            // A message already in the adapter, found with contains and so with equals, is
            // refreshed in place. Any other message goes through onInserted, which applies the
            // group filter and the retry check.
            if (messageAdapter != null && messageAdapter.getItems().contains(no)) {
                messageAdapter.refreshMessage(no);
            } else {
                onInserted(no);
            }
        }

        @Override
        public void onLoadedAll(List<AoMessage> dataList) {


        }

        @Override
        public void onEmpty() {

        }
    };

    private void addMessages(List<AoMessage> dataList) {
        if (messageAdapter != null) {
            messageAdapter.setItems(dataList);
            scheduleScrollToBottom();
        }
    }

    private void scheduleScrollToBottom() {
        // The scroll is posted so that it runs after the requested layout pass has measured any
        // new items.
        recyclerView.requestLayout();
        recyclerView.post(() -> scrollToBottom());
    }

    private void scrollToBottom() {
        // Targets the last index. For example, 5 items scroll to position 4.
        recyclerView.scrollToPosition(messageAdapter.getItems().size() - 1);
    }

    public void addMessage(AoMessage ao) {
        if (messageAdapter != null) {
            messageAdapter.addMessage(ao);
            scheduleScrollToBottom();
        }
    }

    public void setInputText(String question) {
        if (emoticonKeyBoard != null) {
            emoticonKeyBoard.getEtChat().setText(question);
        }
    }



    /**
     * Returns null when the adapter is missing, so callers must handle null.
     */
    public ArrayList<String> getImagePaths() {
        if (messageAdapter != null) {
            return messageAdapter.getImageUrls();
        }
        return null;
    }

    public ArrayList<String> getFilePaths() {
        if (messageAdapter != null) {
            return messageAdapter.getIssueImageUrls();
        }
        return null;
    }


}
