// Stand-in for the version check library's CustomVersionDialogListener: supplies the app's own update dialog.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;
import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {
    /** The dialog's views with ids versionchecklib_version_dialog_commit / _cancel start the download / close it. */
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
