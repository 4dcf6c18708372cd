// Stand-in for the picker's PickerOptions (4.1.x API as the app calls it).
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** What the builders collect for the picker views. */
public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public CustomListener customListener;
    public int layoutRes, textSizeContent = 18, dividerColor = 0xFFd5d5d5, textColorConfirm = 0xFF057dff, textColorCancel = 0xFF057dff;
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"年", "月", "日", "时", "分", "秒"};
    public Calendar date, startDate, endDate;
    public float lineSpacingMultiplier = 1.6f;
    public boolean centerLabel = true;
}
