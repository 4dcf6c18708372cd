// Stand-in for the picker's TimePickerView (4.1.x API as the app calls it).
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

/** Wheels for the fields switched on by setType; fields not shown keep the value set by setDate. */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final WheelView[] wheels = new WheelView[6];
    private final int startYear, endYear;
    private Calendar date = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
        // Only the years of the start and end dates limit the wheels here. The library also
        // restricts the months and days at the two ends of the range.
        startYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
        endYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
        for (int i = 0; i < 6; i++) {
            wheels[i] = addWheel(options.labels[i]);
            wheels[i].setVisibility(options.type[i] ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        wheels[0].setAdapter(new NumericWheelAdapter(startYear, endYear));
        wheels[1].setAdapter(new NumericWheelAdapter(1, 12));
        wheels[3].setAdapter(new NumericWheelAdapter(0, 23));
        wheels[4].setAdapter(new NumericWheelAdapter(0, 59));
        wheels[5].setAdapter(new NumericWheelAdapter(0, 59));
        wheels[0].setOnItemSelectedListener(index -> updateDays());
        wheels[1].setOnItemSelectedListener(index -> updateDays());
        setDate(options.date);
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(startYear + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1);
        wheels[2].setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /** null means now. */
    public void setDate(Calendar date) {
        this.date = date == null ? Calendar.getInstance() : (Calendar) date.clone();
        wheels[0].setCurrentItem(Math.max(0, Math.min(endYear, this.date.get(Calendar.YEAR)) - startYear));
        wheels[1].setCurrentItem(this.date.get(Calendar.MONTH));
        updateDays();
        wheels[2].setCurrentItem(this.date.get(Calendar.DAY_OF_MONTH) - 1);
        for (int i = 3; i < 6; i++) wheels[i].setCurrentItem(this.date.get(FIELDS[i]));
    }

    @Override
    public void returnData() {
        Calendar c = (Calendar) date.clone();
        int[] values = {startYear + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem() + 1,
                wheels[3].getCurrentItem(), wheels[4].getCurrentItem(), wheels[5].getCurrentItem()};
        int day = mPickerOptions.type[2] ? values[2] : c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) if (mPickerOptions.type[i] && i != 2) c.set(FIELDS[i], values[i]);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (mPickerOptions.timeSelectListener != null) mPickerOptions.timeSelectListener.onTimeSelect(c.getTime(), clickView);
    }
}
