package com.rensatro.wd.library.util

import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * Enables the submit view only while every added field passes its executor; the check reruns on
 * each text change once [execute] is called.
 */
class EditTextValidator(context: Context?, private val submit: View) {

    private val models = ArrayList<ValidationModel>()

    fun add(model: ValidationModel): EditTextValidator {
        models.add(model)
        return this
    }

    fun execute(): EditTextValidator {
        models.forEach { it.view.setOnTextChangedListener { _, _, _, _ -> submit.isEnabled = validate() } }
        submit.isEnabled = validate()
        return this
    }

    fun validate(): Boolean = models.all { it.executor.isValid(it.view.text) }

    class ValidationModel(val view: TextView, val executor: ValidationExecutor = ValidationExecutor())

    /**
     * Valid when the trimmed text has at least [minLength] characters (13 for a "xxx xxxx xxxx"
     * phone number).
     */
    class ValidationExecutor(private val minLength: Int = 1) {
        fun isValid(text: CharSequence?): Boolean = (text?.trim()?.length ?: 0) >= minLength
    }
}
