/*
 * Keeps a map from key to view plus the current key; FUNC_NONE (0) means closed, so callers use
 * nonzero keys. showFuncView makes only the chosen view visible, shows the layout and passes its
 * height to the listeners. hideAllFuncView hides the whole layout and notifies listeners only if a
 * panel was open. addFuncView and removeFuncView keep the children and the map in step.
 */
package com.zero.xbzx.ui.chatview.keyboard.emoticon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel below the chat input bar holding the function views (emoticons, apps), each under a key.
 * At most one of them is shown; listeners hear when the panel opens and closes.
 */
public class FuncLayout extends FrameLayout {

    public interface OnFuncKeyBoardListener {
        /**
         * height is the layout-params height when it is positive, otherwise the measured height at
         * the moment the panel opens.
         */
        void OnFuncPop(int height);

        void OnFuncClose();
    }

    public static final int FUNC_NONE = 0;

    private final SparseArray<View> funcViews = new SparseArray<>();
    private final List<OnFuncKeyBoardListener> listeners = new ArrayList<>();
    private int currentKey = FUNC_NONE;

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adding under a key that is already used replaces that view.
     */
    public void addFuncView(int key, View view) {
        View old = funcViews.get(key);
        if (old != null) {
            removeView(old);
        }
        funcViews.put(key, view);
        // A view added while its key is current shows at once; otherwise it waits hidden.
        view.setVisibility(key == currentKey ? VISIBLE : GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void removeFuncView(int key) {
        View old = funcViews.get(key);
        if (old != null) {
            removeView(old);
            funcViews.remove(key);
        }
        if (currentKey == key) {
            hideAllFuncView();
        }
    }

    public void addOnKeyBoardListener(OnFuncKeyBoardListener listener) {
        listeners.add(listener);
    }

    public boolean isFuncShown() {
        return currentKey != FUNC_NONE;
    }

    public int getCurrentFuncKey() {
        return currentKey;
    }

    public void showFuncView(int key) {
        // An unknown key is ignored: the current key and the listeners are left unchanged.
        if (funcViews.get(key) == null) {
            return;
        }
        for (int i = 0; i < funcViews.size(); i++) {
            funcViews.valueAt(i).setVisibility(funcViews.keyAt(i) == key ? VISIBLE : GONE);
        }
        currentKey = key;
        setVisibility(VISIBLE);
        // Before the first layout getHeight can be 0, so a fixed height from the layout params is
        // preferred; MATCH_PARENT and WRAP_CONTENT are negative and fall through to getHeight.
        int height = getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : getHeight();
        for (OnFuncKeyBoardListener listener : listeners) {
            listener.OnFuncPop(height);
        }
    }

    public void hideAllFuncView() {
        boolean wasShown = isFuncShown();
        currentKey = FUNC_NONE;
        // The children keep their own visibility; the next showFuncView sets all of them again.
        setVisibility(GONE);
        // A call while already closed sends no OnFuncClose, so repeated hides stay quiet.
        if (wasShown) {
            for (OnFuncKeyBoardListener listener : listeners) {
                listener.OnFuncClose();
            }
        }
    }
}
