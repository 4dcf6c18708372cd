// Stand-in for the picker's OptionsPickerView (4.1.x API as the app calls it).
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

/** One to three linked wheels: the second shows options2Items[option1], the third options3Items[option1][option2]. */
public class OptionsPickerView<T> extends BasePickerView {
    private List<? extends List<? extends T>> options2Items;
    private List<? extends List<? extends List<? extends T>>> options3Items;
    private WheelView wheel1, wheel2, wheel3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        wheelsLayout.removeAllViews();
        wheel1 = addWheel(null);
        wheel2 = options2Items == null ? null : addWheel(null);
        wheel3 = options3Items == null ? null : addWheel(null);
        wheel1.setOnItemSelectedListener(index -> link());
        if (wheel2 != null) wheel2.setOnItemSelectedListener(index -> link());
        wheel1.setAdapter(adapter(options1Items));
        link();
    }

    private void link() {
        int o1 = wheel1.getCurrentItem();
        if (wheel2 != null) wheel2.setAdapter(adapter(at(options2Items, o1)));
        if (wheel3 != null) wheel3.setAdapter(adapter(at(at(options3Items, o1), wheel2 == null ? 0 : wheel2.getCurrentItem())));
    }

    private static List<?> at(List<?> lists, int index) {
        return lists == null || index >= lists.size() || lists.get(index) == null ? Collections.emptyList() : (List<?>) lists.get(index);
    }

    private static WheelAdapter<Object> adapter(List<?> items) {
        final List<?> list = items == null ? Collections.emptyList() : items;
        return new WheelAdapter<Object>() {
            public int getItemsCount() {
                return list.size();
            }

            public Object getItem(int index) {
                return list.get(index);
            }

            public int indexOf(Object o) {
                return list.indexOf(o);
            }
        };
    }

    @Override
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null && wheel1 != null)
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getCurrentItem(),
                    wheel2 == null ? 0 : wheel2.getCurrentItem(), wheel3 == null ? 0 : wheel3.getCurrentItem(), clickView);
    }
}
