/*
 * Builds a pickerview TimePickerView with a custom layout whose finish and cancel views control
 * the picker, and passes the chosen Date to the caller's lambda.
 */
package com.rensatro.wd.library.ui.dialog

import android.content.Context
import android.view.View

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.rensatro.wd.library.R

import java.util.Calendar
import java.util.Date

class CommonTimePicker {

	companion object {
		fun build(
				context: Context,
				startDate: Calendar? = null,
				endDate: Calendar? = null,
				selectedDate: Calendar? = Calendar.getInstance(),
				type: BooleanArray = booleanArrayOf(true, true, false, false, false, false),
				body: (date: Date) -> Unit
		): TimePickerView {
			val listener = OnTimeSelectListener { date, v ->
				body(date)
			}
			// This stays null while the builder runs and is assigned by also() after build(),
			// before any click can call the listeners.
			var timePicker: TimePickerView? = null
			return TimePickerBuilder(context, listener)
					.setDate(selectedDate)
					.setRangDate(startDate, endDate)
					.setLayoutRes(R.layout.common_dialog_choose_time) { view ->
						val tvSubmit = view.findViewById<View>(R.id.tv_finish)
						tvSubmit.setOnClickListener {
							// returnData() sends the current wheel value to the listener before
							// the picker closes.
							timePicker?.returnData()
							timePicker?.dismiss()
						}
						view.findViewById<View>(R.id.iv_cancel).setOnClickListener { timePicker?.dismiss() }
					}
					.setContentTextSize(22)
					.setType(type)
					.setLabel("年", "月", "日", "时", "分", "秒")
					.setLineSpacingMultiplier(1.2f)
					.isCenterLabel(false)
					.setDividerColor(context.resources.getColor(R.color.divider_col))
					.build()
					.also { timePicker = it }
		}
	}
}
