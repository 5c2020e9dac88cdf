/*
 * Rebuilds one tag view per adapter item whenever an adapter is set or its data changes, and sends
 * taps on those views back to the adapter. The adapter holds the only link back, a callback to the
 * private rebuild, so a layout and its current adapter stay paired until the next setAdapter.
 */
package com.zero.xbzx.ui.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flow layout whose tags come from a {@link TagAdapter}. While the layout is enabled, tapping a tag
 * reports it to {@link TagAdapter#onSelected}.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter adapter;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        // Unhooks the previous adapter first, so its notifyDataChanged no longer rebuilds this
        // layout once it has been replaced.
        if (this.adapter != null) {
            this.adapter.setOnDataChangedListener(null);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setOnDataChangedListener(this::rebuildTags);
        }
        // Runs even for a null adapter, which leaves the layout empty.
        rebuildTags();
    }

    @SuppressWarnings("unchecked")
    private void rebuildTags() {
        // Clearing first means a data change never leaves stale tags behind or adds duplicates.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            // Each listener needs its own copy of the loop index.
            final int position = i;
            tag.setOnClickListener(v -> {
                // Enabled state is read at tap time, so disabling the layout later also silences
                // tags that are already built.
                if (isEnabled()) {
                    adapter.onSelected(position, v);
                }
            });
            addView(tag);
        }
    }
}
