// Stand-in for the picker's BasePickerView (4.1.x API as the app calls it).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

/**
 * A bottom dialog: the custom layout (or a 取消/确定 bar) above a row of wheels. 确定 calls
 * returnData() and closes; a custom layout wires its own buttons in its CustomListener.
 */
public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final LinearLayout contentContainer;
    protected final LinearLayout wheelsLayout;
    protected View clickView;
    private Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        contentContainer = new LinearLayout(options.context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        // Unlike the library, this stub inflates the custom layout whenever layoutRes is non-zero
        // and always builds its own wheel row below it. The library uses the custom layout only
        // together with a CustomListener and expects that layout to hold the wheel area itself.
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(options.context).inflate(options.layoutRes, contentContainer, false);
            contentContainer.addView(custom);
            if (options.customListener != null) options.customListener.customLayout(custom);
        } else {
            LinearLayout bar = new LinearLayout(options.context);
            bar.addView(barButton("取消", options.textColorCancel, v -> dismiss()), new LinearLayout.LayoutParams(0, -2, 1));
            bar.addView(barButton("确定", options.textColorConfirm, v -> {
                clickView = v;
                returnData();
                dismiss();
            }), new LinearLayout.LayoutParams(0, -2, 1));
            contentContainer.addView(bar);
        }
        wheelsLayout = new LinearLayout(options.context);
        contentContainer.addView(wheelsLayout, new LinearLayout.LayoutParams(-1, -2));
    }

    private TextView barButton(String text, int color, View.OnClickListener click) {
        TextView button = new TextView(mPickerOptions.context);
        button.setText(text);
        button.setTextColor(color);
        button.setGravity(text.equals("取消") ? Gravity.START : Gravity.END);
        int pad = (int) (15 * mPickerOptions.context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(click);
        return button;
    }

    protected WheelView addWheel(String label) {
        WheelView wheel = new WheelView(mPickerOptions.context);
        wheel.setLabel(label);
        wheel.setTextSize(mPickerOptions.textSizeContent);
        wheel.setDividerColor(mPickerOptions.dividerColor);
        wheel.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier);
        wheel.isCenterLabel(mPickerOptions.centerLabel);
        wheel.setCyclic(false);
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Hands the current selection to the select listener. */
    public abstract void returnData();

    /**
     * This stub always shows the picker in its own Dialog at the bottom of the window. The library
     * does that only in dialog mode and otherwise attaches the picker to the activity's decor
     * view.
     */
    public void show() {
        if (dialog == null) {
            dialog = new Dialog(mPickerOptions.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentContainer);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
