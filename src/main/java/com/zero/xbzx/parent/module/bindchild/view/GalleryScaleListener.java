/*
 * Animates the gallery's selection changes and passes them on. When the selected position changes,
 * the newly selected cell grows from 0.7 to 1.0 and the previous one shrinks back over 300 ms. The
 * child at the new position is then sent to the listener, and the position is saved in
 * BindChildCache so ChildrenView can restore it.
 */
package com.zero.xbzx.parent.module.bindchild.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.AdapterView;

import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;

class GalleryScaleListener implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Starts at -1, which no real position equals, so the first selection always counts as a
     * change.
     */
    private int selectedPosition = -1;
    private View selectedView = null;

    private ChildSelectListener listener;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Repeated callbacks for the same position skip the animation, the notification and the
        // save.
        if(selectedPosition != i) {
            if(view != null) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 0.7f,1.0f);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 0.7f,1.0f);
                AnimatorSet set = new AnimatorSet();
                set.play(animator1).with(animator2);
                set.setDuration(300);
                set.start();
            }
            if(selectedView != null) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(selectedView, "scaleX", 1.0f,0.7f);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(selectedView, "scaleY", 1.0f,0.7f);
                AnimatorSet set = new AnimatorSet();
                set.play(animator1).with(animator2);
                set.setDuration(300);
                set.start();
            }

            // Items that are not BindingChild, such as the null returned for an out-of-range
            // index, are not reported.
            Object obj = adapterView.getItemAtPosition(i);
            if(obj instanceof BindingChild && listener != null) {
                listener.onSelected((BindingChild) obj);
            }
            BindChildCache.saveChildLastPosition(i);
        }
        // Updated even when the position is unchanged, so the next shrink animation targets the
        // view the gallery reported most recently.
        selectedView = view;
        selectedPosition = i;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    void setItemListener(ChildSelectListener listener) {
        this.listener = listener;
    }
}
