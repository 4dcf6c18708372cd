package com.rensatro.wd.library.ui.dialog

import android.app.Dialog
import android.content.Context

/**
 * A themed dialog showing the given layout; its views are reachable through findViewById at once.
 */
class BaseDialog(context: Context, style: Int, layout: Int) : Dialog(context, style) {

    init {
        setContentView(layout)
    }
}
