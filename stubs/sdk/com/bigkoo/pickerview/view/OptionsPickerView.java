// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): one wheel of
// options, or two linked wheels where the second shows the sub-list of the first's choice.
// 确定 reports the chosen indexes (0 for a wheel that is not used).
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> options1Items = new ArrayList<>();
    private List<List<T>> options2Items;
    private NumberPicker wheel1, wheel2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null);
    }

    /**
     * Only two linked wheels here; the library's setPicker also takes a third level of options,
     * and onOptionsSelect's third index is always 0 in this stub.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        if (wheel1 != null) {
            fill(wheel1, texts(options1Items), 0);
            fillSecondWheel();
        }
    }

    @Override
    View createContent(Context context) {
        LinearLayout row = new LinearLayout(context);
        wheel1 = addWheel(context, row);
        wheel2 = addWheel(context, row);
        fill(wheel1, texts(options1Items), 0);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> fillSecondWheel());
        fillSecondWheel();
        return row;
    }

    private void fillSecondWheel() {
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        if (options2Items != null) {
            int first = wheel1.getValue();
            fill(wheel2, texts(first < options2Items.size() ? options2Items.get(first) : Collections.emptyList()), 0);
        }
    }

    private static String[] texts(List<?> items) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }

    @Override
    void returnData(View v) {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(wheel1.getValue(),
                    options2Items == null ? 0 : wheel2.getValue(), 0, v);
        }
    }
}
