/*
 * Builds the chat input bar from one layout and keeps three pieces of state in step: voiceMode,
 * clickable, and the current key of the FuncLayout panel. Taps on the face and "+" buttons go
 * through toggleFuncView, which swaps the soft keyboard for a panel and back again. setVideoText
 * flips voice mode. Every change to the text, to voice mode or to clickability ends in
 * updateSendButton, which chooses between the send and "+" buttons. The showX methods all go
 * through showBar, so exactly one of the five bars is visible at a time. The host must call
 * setAdapter before emoticon taps reach anyone, and addFuncView before the "+" panel can open.
 */
package com.zero.xbzx.ui.chatview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.ui.chatview.keyboard.adapter.EmoticonsAdapter;
import com.zero.xbzx.ui.chatview.keyboard.emoticon.FuncLayout;
import com.zero.xbzx.ui.chatview.keyboard.utils.EmoticonsKeyboardUtils;
import com.zero.xbzx.ui.chatview.keyboard.widget.EmoticonsEditText;
import com.zero.xbzx.ui.chatview.voice.AudioRecordCompatButton;

/**
 * Chat input bar: a text input (or a hold-to-talk button in voice mode), the emoticon and
 * function ("+") buttons and a send button shown while there is text, over a panel that holds the
 * emoticon grid or the function view. The bar can instead show one of the status bars (action
 * button, status text with "add money", re-ask choices, "finished, ask again").
 */
public class XhsEmoticonsKeyBoard extends LinearLayout {
    /**
     * Panel keys are negative so they never equal FuncLayout.FUNC_NONE, which is 0 and means no
     * panel is open.
     */
    public static final int FUNC_TYPE_EMOTICON = -1;
    public static final int FUNC_TYPE_APPS = -2;

    private final EmoticonsEditText etChat;
    private final View etChatBg;
    private final TextView voiceOrText;
    private final AudioRecordCompatButton btnVoice;
    private final View btnFace;
    private final View btnMultimedia;
    private final Button btnSend;
    private final FuncLayout funcLayout;
    private final GridView emoticonGrid;
    private final View inputBar;
    private final TextView actionButton;
    private final View actionWhiteBar;
    private final TextView actionWhiteTextView;
    private final TextView addMoneyTextView;
    private final View reAskBar;
    private final TextView reAskTextView;
    private final TextView addMoneyAskTextView;
    private final TextView finishAndAskTextView;
    private final TextView guideView;
    /**
     * Null until setAdapter is called; the grid and delete-key handlers check for null, so taps
     * before then do nothing.
     */
    private EmoticonsAdapter emoticonsAdapter;
    /**
     * True while the hold-to-talk button replaces the text input; only setVideoText changes it.
     */
    private boolean voiceMode;
    /**
     * Cleared by setClickFalse; while it is false the send button stays hidden even when there is
     * text.
     */
    private boolean clickable = true;

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_keyboard_xhs, this, true);
        etChat = findViewById(R.id.et_chat);
        etChatBg = findViewById(R.id.rl_kb_input);
        voiceOrText = findViewById(R.id.btn_voice_or_text);
        btnVoice = findViewById(R.id.btn_voice);
        btnFace = findViewById(R.id.btn_face);
        btnMultimedia = findViewById(R.id.btn_multimedia);
        btnSend = findViewById(R.id.btn_send);
        funcLayout = findViewById(R.id.ly_kb_func);
        inputBar = findViewById(R.id.ll_kb_input_bar);
        actionButton = findViewById(R.id.tv_kb_action);
        actionWhiteBar = findViewById(R.id.ll_kb_action_white);
        actionWhiteTextView = findViewById(R.id.tv_kb_action_white);
        addMoneyTextView = findViewById(R.id.tv_kb_add_money);
        reAskBar = findViewById(R.id.ll_kb_re_ask);
        reAskTextView = findViewById(R.id.tv_kb_re_ask);
        addMoneyAskTextView = findViewById(R.id.tv_kb_add_money_ask);
        finishAndAskTextView = findViewById(R.id.tv_kb_finish_re_ask);
        guideView = findViewById(R.id.tv_kb_guide);
        // The tip hides itself when tapped; only showGuideAnswer makes it visible.
        guideView.setOnClickListener(v -> v.setVisibility(GONE));

        // Inflated without attaching because FuncLayout.addFuncView adds it as a child; a view
        // that already had a parent could not be added again.
        View emoticonPanel = LayoutInflater.from(context).inflate(R.layout.view_func_emoticon, funcLayout, false);
        emoticonGrid = emoticonPanel.findViewById(R.id.gv_emoticons);
        emoticonGrid.setOnItemClickListener((parent, view, position, id) -> {
            if (emoticonsAdapter != null) {
                emoticonsAdapter.onEmoticonClick(position);
            }
        });
        emoticonPanel.findViewById(R.id.btn_emoticon_delete).setOnClickListener(v -> {
            if (emoticonsAdapter != null) {
                emoticonsAdapter.onDeleteClick();
            }
        });
        // The emoticon panel is registered once here; the apps panel arrives later through
        // addFuncView.
        funcLayout.addFuncView(FUNC_TYPE_EMOTICON, emoticonPanel);

        btnFace.setOnClickListener(v -> toggleFuncView(FUNC_TYPE_EMOTICON));
        btnMultimedia.setOnClickListener(v -> toggleFuncView(FUNC_TYPE_APPS));
        etChat.setOnTouchListener((v, event) -> {
            // Typing replaces the panel with the soft keyboard.
            if (event.getAction() == MotionEvent.ACTION_DOWN && funcLayout.isFuncShown()) {
                funcLayout.hideAllFuncView();
            }
            // Returning false lets the EditText still handle the touch, so focus and cursor
            // placement work as usual.
            return false;
        });
        etChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so clearing the text brings the "+" button back and
                // typing the first character swaps in send.
                updateSendButton();
            }
        });
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    public View getEtChatBg() {
        return etChatBg;
    }

    public View getBtnSend() {
        return btnSend;
    }

    public View getVoiceOrText() {
        return voiceOrText;
    }

    public AudioRecordCompatButton getBtnVoice() {
        return btnVoice;
    }

    public TextView getActionButton() {
        return actionButton;
    }

    public TextView getActionWhiteTextView() {
        return actionWhiteTextView;
    }

    public TextView getAddMoneyTextView() {
        return addMoneyTextView;
    }

    public TextView getAddMoneyAskTextView() {
        return addMoneyAskTextView;
    }

    public TextView getReAskTextView() {
        return reAskTextView;
    }

    public TextView getQuestionFinishAndAskTextView() {
        return finishAndAskTextView;
    }

    /**
     * The same adapter fills the grid and receives its taps and the delete key through the
     * handlers set in the constructor.
     */
    public void setAdapter(EmoticonsAdapter adapter) {
        emoticonsAdapter = adapter;
        emoticonGrid.setAdapter(adapter);
    }

    /**
     * Listeners hear every open and close of the panel, including those caused by toggleFuncView,
     * reset and setClickFalse.
     */
    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        funcLayout.addOnKeyBoardListener(listener);
    }

    /**
     * Installs the function ("+") panel view, replacing any earlier one.
     */
    public void addFuncView(View view) {
        funcLayout.addFuncView(FUNC_TYPE_APPS, view);
    }

    /**
     * If the apps panel is open it is closed as well, which notifies the OnFuncClose listeners.
     */
    public void removeFuncView() {
        funcLayout.removeFuncView(FUNC_TYPE_APPS);
    }

    /**
     * Opens the panel of the given type, or, when it is already open, closes it and brings the
     * soft keyboard back.
     */
    public void toggleFuncView(int key) {
        // The same key while a panel is open means a second tap on the same button, so the panel
        // closes.
        if (funcLayout.isFuncShown() && funcLayout.getCurrentFuncKey() == key) {
            funcLayout.hideAllFuncView();
            // In voice mode the text field is hidden, so the soft keyboard stays closed.
            if (!voiceMode) {
                EmoticonsKeyboardUtils.openSoftKeyboard(etChat);
            }
            return;
        }
        // Emoticons insert text, so voice mode is left first; setVideoText opens the soft
        // keyboard, and the next line closes it again for the panel.
        if (key == FUNC_TYPE_EMOTICON && voiceMode) {
            setVideoText();
        }
        EmoticonsKeyboardUtils.closeSoftKeyboard(etChat);
        // If no view is registered under the key, FuncLayout ignores the call and both the
        // keyboard and the panel stay closed, e.g. "+" before addFuncView.
        funcLayout.showFuncView(key);
    }

    /**
     * Behaves exactly like a tap on the "+" button.
     */
    public void toggleFuncViewForTesting() {
        toggleFuncView(FUNC_TYPE_APPS);
    }

    /**
     * Hides the soft keyboard and the panel.
     */
    public void reset() {
        // Closes both the keyboard and the panel and drops focus from the text field, so neither
        // comes back until the user taps again.
        EmoticonsKeyboardUtils.closeSoftKeyboard(etChat);
        funcLayout.hideAllFuncView();
        etChat.clearFocus();
    }

    /**
     * Back closes an open panel in full-screen windows, where the activity sees the key first.
     */
    public boolean dispatchKeyEventInFullScreen(KeyEvent event) {
        // Returns true only while a panel is shown; otherwise Back passes on to the activity as
        // usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && funcLayout.isFuncShown()) {
            // The key is consumed on both DOWN and UP so nothing else acts on it, but the panel
            // closes only on UP.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                reset();
            }
            return true;
        }
        return false;
    }

    /**
     * Switches between voice input (hold-to-talk button) and text input.
     */
    public void setVideoText() {
        // Each call flips the mode, so two calls return to the starting mode.
        voiceMode = !voiceMode;
        if (voiceMode) {
            // reset closes the keyboard and the panel before the text field is hidden.
            reset();
            etChatBg.setVisibility(GONE);
            btnVoice.setVisibility(VISIBLE);
            voiceOrText.setText(R.string.ui_kb_keyboard);
        } else {
            btnVoice.setVisibility(GONE);
            etChatBg.setVisibility(VISIBLE);
            voiceOrText.setText(R.string.ui_kb_voice);
            EmoticonsKeyboardUtils.openSoftKeyboard(etChat);
        }
        // In voice mode send is always hidden, because hasText requires !voiceMode.
        updateSendButton();
    }

    /**
     * Disables the buttons and closes any open panel; the text field itself stays editable and the
     * soft keyboard is left as it is.
     */
    public void setClickFalse() {
        setButtonsClickable(false);
        funcLayout.hideAllFuncView();
    }

    public void setClickTrue() {
        setButtonsClickable(true);
    }

    /**
     * clickable is stored so that updateSendButton can keep send hidden while the buttons are
     * disabled.
     */
    private void setButtonsClickable(boolean enabled) {
        clickable = enabled;
        btnFace.setEnabled(enabled);
        btnMultimedia.setEnabled(enabled);
        btnSend.setEnabled(enabled);
        btnVoice.setEnabled(enabled);
        updateSendButton();
    }

    private void updateSendButton() {
        // Send shows only when all three hold: text mode, clickable, and non-empty text; otherwise
        // "+" takes its place. For example, typing "a" in text mode while clickable shows send and
        // hides "+".
        boolean hasText = !voiceMode && clickable && !TextUtils.isEmpty(etChat.getText());
        btnSend.setVisibility(hasText ? VISIBLE : GONE);
        btnMultimedia.setVisibility(hasText ? GONE : VISIBLE);
    }

    private void showBar(View bar) {
        // Leaving the input bar first closes the keyboard and the panel; a switch between two
        // status bars skips this.
        if (bar != inputBar && inputBar.getVisibility() == VISIBLE) {
            reset();
        }
        inputBar.setVisibility(bar == inputBar ? VISIBLE : GONE);
        actionButton.setVisibility(bar == actionButton ? VISIBLE : GONE);
        actionWhiteBar.setVisibility(bar == actionWhiteBar ? VISIBLE : GONE);
        reAskBar.setVisibility(bar == reAskBar ? VISIBLE : GONE);
        finishAndAskTextView.setVisibility(bar == finishAndAskTextView ? VISIBLE : GONE);
    }

    public void showChatView() {
        showBar(inputBar);
    }

    public void showActionButton() {
        showBar(actionButton);
    }

    /**
     * Plain status text, with the add-money button beside it hidden.
     */
    public void showActionWhiteTextView() {
        showBar(actionWhiteBar);
        addMoneyTextView.setVisibility(GONE);
    }

    /**
     * The status text stays visible, with the "add money" button beside it.
     */
    public void showAddMoneyTextView() {
        showBar(actionWhiteBar);
        addMoneyTextView.setVisibility(VISIBLE);
    }

    public void showReAskLayout() {
        showBar(reAskBar);
    }

    public void showQuestionFinishAndReAskTextView() {
        showBar(finishAndAskTextView);
    }

    /**
     * Opens the function panel with a tip pointing at its "submit answer" item; a tap on the tip
     * hides it.
     */
    public void showGuideAnswer(boolean forTesting) {
        // forTesting chooses only the tip text; the apps panel opens in either case.
        guideView.setText(forTesting ? R.string.ui_kb_guide_testing : R.string.ui_kb_guide_answer);
        guideView.setVisibility(VISIBLE);
        // The check is needed because toggleFuncView would close the apps panel if it were already
        // open.
        if (!(funcLayout.isFuncShown() && funcLayout.getCurrentFuncKey() == FUNC_TYPE_APPS)) {
            toggleFuncView(FUNC_TYPE_APPS);
        }
    }
}
