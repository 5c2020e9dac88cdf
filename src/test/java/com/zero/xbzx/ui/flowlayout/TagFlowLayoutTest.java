/*
 * Checks that TagFlowLayout builds one child per adapter item and reports every click through
 * onSelected. It must also rebuild when the adapter's data changes and report nothing once
 * disabled. The adapter makes plain TextViews and logs each tap as position:text, so the expected
 * list shows order, repeats and which tag was hit.
 */
package com.zero.xbzx.ui.flowlayout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {

    /** Every tap on a tag is reported, a second tap on the same tag too; new data rebuilds the tags; a disabled layout reports nothing. */
    @Test
    public void everyTapOnATagIsReported() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TagFlowLayout layout = new TagFlowLayout(activity, null);
        activity.setContentView(layout);
        List<String> tags = new ArrayList<>(Arrays.asList("耐心", "讲得清楚", "速度快"));
        List<String> taps = new ArrayList<>();
        TagAdapter<String> adapter = new TagAdapter<String>(tags) {
            public View getView(FlowLayout parent, int position, String s) {
                TextView view = new TextView(parent.getContext());
                view.setText(s);
                return view;
            }

            public void onSelected(int position, View view) {
                taps.add(position + ":" + ((TextView) view).getText());
            }
        };
        layout.setAdapter(adapter);
        // Three tags give three children, one TextView per tag, in list order.
        assertEquals(3, layout.getChildCount());
        layout.getChildAt(1).performClick();
        // A second tap on the same tag is reported again, so the expected list holds 1:讲得清楚 twice.
        layout.getChildAt(1).performClick();
        layout.getChildAt(2).performClick();
        assertEquals(Arrays.asList("1:讲得清楚", "1:讲得清楚", "2:速度快"), taps);

        tags.add("有礼貌");
        // The adapter holds this same list, so the tag appended to it is seen when
        // notifyDataChanged rebuilds the children.
        adapter.notifyDataChanged();
        assertEquals(4, layout.getChildCount());
        layout.getChildAt(3).performClick();
        // Once the layout is disabled, the click on child 0 must add nothing. The last entry stays
        // 3:有礼貌 and the count stays at 3 earlier taps plus 1.
        layout.setEnabled(false);
        layout.getChildAt(0).performClick();
        assertEquals("3:有礼貌", taps.get(taps.size() - 1));
        assertEquals(4, taps.size());
    }
}
