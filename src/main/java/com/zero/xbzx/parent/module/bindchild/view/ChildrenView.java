/*
 * Builds the avatar gallery for the bound children and reports which child is selected. Selections
 * pass through a SelectionForwarder, which first marks the child in the adapter and then calls the
 * outside listener. initGallery must run before showChildren or setChildSelectedListener, because
 * both use the gallery, adapter and forwarder it creates.
 */
package com.zero.xbzx.parent.module.bindchild.view;

import android.widget.Gallery;

import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;

import java.util.List;

public class ChildrenView extends BaseViewDelegate {

    private AvatarGalleryAdapter adapter;
    private SelectionForwarder selectionForwarder;
    private Gallery gallery;

    /**
     * Wires the adapter and a GalleryScaleListener to the gallery. The scale listener passes each
     * changed selection to the forwarder.
     */
    public void initGallery() {
        gallery = (Gallery) findViewById(R.id.gallery);
        adapter = new AvatarGalleryAdapter(getContext(), gallery);
        selectionForwarder = new SelectionForwarder(adapter);

        gallery.setAdapter(adapter);
        gallery.setAnimationDuration(300);
        gallery.setCallbackDuringFling(false);

        GalleryScaleListener listener = new GalleryScaleListener();
        listener.setItemListener(selectionForwarder);

        gallery.setOnItemSelectedListener(listener);
        gallery.setOnItemClickListener(listener);
    }

    /**
     * Restores the position saved in BindChildCache. Example: with a saved position of 3 and two
     * children, 3 is out of range, so index 0 is selected. An empty list throws at get(0).
     */
    public void showChildren(List<BindingChild> children) {
        adapter.setItems(children);

        BindingChild firstSelected;

        int lastPosition = BindChildCache.getChildLastPosition();
        if(lastPosition < children.size()) {
            gallery.setSelection(lastPosition);
            firstSelected = children.get(lastPosition);
        } else {
            gallery.setSelection(0);
            firstSelected = children.get(0);
        }

        if (firstSelected != null) {
            // When called before a listener is attached, only the adapter is updated, since the
            // forwarder's listener is still null.
            selectionForwarder.onSelected(firstSelected);
        }
    }


    /**
     * After attaching the listener, it is told about the gallery's current selection straight
     * away. A listener added after showChildren therefore still learns the first child.
     */
    public void setChildSelectedListener(ChildSelectListener listener) {
        selectionForwarder.listener = listener;
        Object obj = gallery.getSelectedItem();
        if(obj instanceof BindingChild) {
            listener.onSelected((BindingChild)obj);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment_children;
    }

    /**
     * Keeps the adapter's selected flag in step with the gallery selection before notifying the
     * listener, which is null until setChildSelectedListener runs.
     */
    private static class SelectionForwarder implements ChildSelectListener {

        private AvatarGalleryAdapter adapter;
        private ChildSelectListener listener;

        SelectionForwarder(AvatarGalleryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onSelected(BindingChild child) {
            if(adapter != null) {
                adapter.setSelectedChild(child);
            }
            if(listener != null) {
                listener.onSelected(child);
            }
        }
    }

}
