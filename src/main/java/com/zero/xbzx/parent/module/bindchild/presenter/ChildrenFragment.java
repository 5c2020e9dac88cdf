/*
 * Shows the bound children in an avatar gallery and lets the parent edit a short remark for the
 * selected child. The ChildrenView gallery reports each selection to showChild, which stores it in
 * the child field and asks the ChildDataBinder to bind it. The remark editor is a bottom panel
 * opened by tapping the remark text and closed by cancel, OK or a new selection. OK sends the new
 * remark through the binder. An event subscriber registered from onCreate to onDestroy reacts to
 * state changes by closing the editor and showing the activity's bind button, whose tap opens the
 * binder's dialog.
 */
package com.zero.xbzx.parent.module.bindchild.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;
import com.zero.xbzx.parent.module.bindchild.view.ChildrenView;
import com.zero.xbzx.parent.module.bindchild.dialog.ChildDataBinder;
import com.zero.xbzx.ui.UIToast;

public class ChildrenFragment extends BaseFragment {

    private static String TAG = "ChildrenFragment";

    /**
     * The currently selected child. It is null until the gallery reports a first selection, and
     * openRemarkEditor and onOkClick read it without a null check.
     */
    private BindingChild child;

    /**
     * Watcher currently attached to the remark editor, so it can be removed before a new one is
     * added.
     */
    private TextWatcher remarkWatcher;

    @Override
    public DataBinder createDataBinder() {
        return createModel();
    }

    @Override
    protected Class<ChildrenView> getViewDelegateClass() {
        return ChildrenView.class;
    }

    public ChildDataBinder createModel() {
        return new ChildDataBinder();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ChildrenView) viewDelegate).initGallery();
        ((ChildrenView) viewDelegate).showChildren(BindChildCache.getBindChildren());
        ((ChildrenView) viewDelegate).setChildSelectedListener(child -> showChild(child));

    }

    /**
     * Runs on every gallery selection. An empty remark shows the "set remark" prompt instead of
     * blank text, and the binder then fills the rest of the child's data into the view.
     */
    private void showChild(BindingChild child) {
        this.child = child;
        // Any open editor belonged to the previously selected child, so it is closed before
        // switching.
        closeEditor();
        TextView remarkText = (TextView) ((ChildrenView) viewDelegate).findViewById(R.id.child_remark);
        if(TextUtils.isEmpty(child.getRemark())) {
            remarkText.setText("设置备注");
        } else{
            remarkText.setText(child.getRemark());
        }
        ((ChildDataBinder) dataBinder).bindChild3(child, (ChildrenView) viewDelegate);
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        TextView remarkText = (TextView) ((ChildrenView) viewDelegate).findViewById(R.id.child_remark);
        remarkText.setOnClickListener(v -> openRemarkEditor(remarkText, v));
        ((ChildrenView) viewDelegate).setClickListeners(view -> onCancelClick(view), R.id.tv_text_cancel);
        ((ChildrenView) viewDelegate).setClickListeners(view -> onOkClick(view), R.id.tv_text_ok);
    }


    /**
     * Opens the bottom edit panel prefilled with the selected child's remark, keeps a live count
     * of the characters left out of 10, and raises the soft keyboard.
     */
    private void openRemarkEditor(TextView remarkText, View v) {

        // Disabled so repeated taps do nothing while the panel is open. closeEditor re-enables it.
        remarkText.setEnabled(false);

        TextView title = (TextView) ((ChildrenView) viewDelegate).findViewById(R.id.tv_edit_title);
        title.setText("请输入您的备注");
        ((ChildrenView) viewDelegate).findViewById(R.id.bottom_layout_edit).setVisibility(View.VISIBLE);
        EditText editText = (EditText) ((ChildrenView) viewDelegate).findViewById(R.id.edit_input_content);
        TextView desc = (TextView) ((ChildrenView) viewDelegate).findViewById(R.id.tv_edit_desc);
        desc.setText("为自己起个好听的名字");
        TextView countText = (TextView) ((ChildrenView) viewDelegate).findViewById(R.id.tv_text_count);
        countText.setText("(剩余10字)");

        // The same EditText is reused each time the panel opens. Without removing the previous
        // watcher, every opening would stack another watcher updating the counter.
        if (remarkWatcher != null) {
            editText.removeTextChangedListener(remarkWatcher);
        }
        remarkWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing 3 characters shows 7 remaining. At 10 characters a toast appears
                // instead, and the counter keeps its previous value. The 10-character LengthFilter
                // stops the length from going past 10.
                int editSize = s.length();
                if (editSize > 0) {
                    if (editSize == 10) {
                        UIToast.show("输入文字不能超过10字");
                    } else {
                        countText.setText(AppInstance.getInstance().getContext().getString(R.string.text_editing_count_down, 10 - editSize));
                    }
                } else if (editSize == 0) {
                    countText.setText(AppInstance.getInstance().getContext().getString(R.string.text_editing_count_down, 10));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editText.addTextChangedListener(remarkWatcher);
        editText.requestFocus();
        editText.setCursorVisible(true);
        // The watcher is attached before this setText, so the counter is recalculated for the
        // prefilled remark. An empty remark resets it to 10.
        if(!TextUtils.isEmpty(child.getRemark())) {
            editText.setText(child.getRemark());

        } else {
            editText.setText("");
        }
        // Places the cursor at the end of the prefilled text.
        editText.setSelection(editText.getText().length());//将光标移至文字末尾
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        InputMethodManager imm = (InputMethodManager) AppInstance.getInstance().getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility. It is meant to bring the keyboard up
        // for the field that just took focus.
        if (imm != null)
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void onCancelClick(View view) {
        closeEditor();
    }

    /**
     * The current text, possibly empty, is sent as the remark for the stored child along with the
     * view. The loading indicator is shown first, and the editor closes at once without waiting
     * for the update to finish.
     */
    private void onOkClick(View view) {
        EditText editText = (EditText) ((ChildrenView) viewDelegate).findViewById(R.id.edit_input_content);
        String inputString = editText.getText().toString();
        DateUtils.showLoading(getActivity(), R.string.home_binding_processing);
        ((ChildDataBinder) dataBinder).updateRemark(child, inputString, (ChildrenView) viewDelegate);
        closeEditor();

    }

    /**
     * Re-enables the remark text, hides the panel and dismisses the keyboard. The viewDelegate
     * check matters because showChild and the event subscriber can call this when no view delegate
     * exists.
     */
    private void closeEditor() {
        if(viewDelegate != null) {
            ((ChildrenView) viewDelegate).findViewById(R.id.child_remark).setEnabled(true);
            ((ChildrenView) viewDelegate).findViewById(R.id.bottom_layout_edit).setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) AppInstance.getInstance().getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(((ChildrenView) viewDelegate).findViewById(R.id.edit_input_content).getWindowToken(), 0);
        }
    }

    /**
     * Reloads the bound children every time the fragment returns. If a child was already selected,
     * it is bound again so its data is refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null)
            return;

        ((ChildDataBinder)dataBinder).loadBoundChildren((ChildrenView) viewDelegate);
        if(child != null) {
            ((ChildDataBinder)dataBinder).bindChild3(child, (ChildrenView) viewDelegate);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events tagged "home_item_change" reach
        // this fragment for its whole lifetime.
        EventBus.getInstance().register(eventListener);
    }

    /**
     * Tracks a state value passed in each event's first argument and compares it with the value
     * from the previous event. Example: from 0 to 2, the editor closes and the bind button is
     * shown with onChildBindClick. From 2 back to 0, the button is shown with onBindClick. From 0
     * to 0, the second branch runs. From 2 to 3, nothing happens except remembering 3. Both click
     * handlers open the same binder dialog.
     */
    private EventSubscriber eventListener = new EventSubscriber() {

        // state carried by the previous event, starts at 0
        private int lastState;

        @Override
        public void onEvent(Event event) {
            // Events without arguments are ignored and do not change lastState.
            if(event.getArgs() == null) {
                return;
            }
            // The first argument must be an Integer. An empty argument array throws
            // ArrayIndexOutOfBoundsException, and a value of another type throws
            // ClassCastException.
            int state = (int) event.getArgs()[0];
            if(lastState == 0 && lastState != state) {
                closeEditor();
                if (getActivity() == null)
                    return;
                View bindViewBtn = getActivity().findViewById(R.id.btn_bind);
                if (bindViewBtn != null) {
                    bindViewBtn.setVisibility(View.VISIBLE);
                    bindViewBtn.setOnClickListener(view -> onChildBindClick(view));
                }
            }else if(state == 0) {
                if (getActivity() == null)
                    return;
                View bindViewBtn = getActivity().findViewById(R.id.btn_bind);
                if (bindViewBtn != null) {
                    bindViewBtn.setVisibility(View.VISIBLE);
                    bindViewBtn.setOnClickListener(view -> onBindClick(view));
                }
            }
            // Stored on every event that reaches here, including those that matched neither
            // branch.
            lastState = state;
        }

        private void onBindClick(View v) {
            ((ChildDataBinder) dataBinder).show();
        }

        private void onChildBindClick(View v) {
            ((ChildDataBinder) dataBinder).show();
        }

        @Override
        public String getTag() {
            return "home_item_change";
        }
    };

    @Override
    public void onDestroy() {
        // Pending binder requests are cancelled before super.onDestroy(). The subscriber is
        // unregistered last.
        ChildDataBinder dialog = (ChildDataBinder) dataBinder;
        dialog.cancelRequests();
        super.onDestroy();
        EventBus.getInstance().unregister(eventListener);
    }
}
