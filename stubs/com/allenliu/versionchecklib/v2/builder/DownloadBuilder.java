// Stand-in for the version check library's DownloadBuilder: shows the update dialog, downloads the apk (OkGo stand-in) and installs.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import java.io.File;

public class DownloadBuilder {
    private static int mission;
    private static Dialog shown;
    private final UIData uiData;
    private CustomVersionDialogListener dialogListener;
    private String apkPath;
    private String apkName = "update.apk";
    private boolean forceRedownload;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) { dialogListener = listener; return this; }
    public DownloadBuilder setDownloadAPKPath(String path) { apkPath = path; return this; }
    public DownloadBuilder setApkName(String name) { apkName = name; return this; }
    public DownloadBuilder setForceRedownload(boolean force) { forceRedownload = force; return this; }

    public static void cancelAll() {
        mission++;
        if (shown != null && shown.isShowing()) shown.dismiss();
        shown = null;
    }

    /** Shows the custom dialog (or a plain one); its commit view starts the download. */
    public void executeMission(final Context context) {
        if (dialogListener == null) {
            shown = new AlertDialog.Builder(context).setTitle(uiData.getTitle()).setMessage(uiData.getContent())
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (d, w) -> download(context)).create();
        } else {
            final Dialog dialog = dialogListener.getCustomVersionDialog(context, uiData);
            String pkg = context.getPackageName();
            View commit = dialog.findViewById(context.getResources().getIdentifier("versionchecklib_version_dialog_commit", "id", pkg));
            View cancel = dialog.findViewById(context.getResources().getIdentifier("versionchecklib_version_dialog_cancel", "id", pkg));
            if (commit != null) commit.setOnClickListener(v -> {
                dialog.dismiss();
                download(context);
            });
            if (cancel != null) cancel.setOnClickListener(v -> dialog.dismiss());
            shown = dialog;
        }
        shown.show();
    }

    private void download(Context context) {
        final Context app = context.getApplicationContext();
        String dir = apkPath != null ? apkPath : app.getExternalCacheDir().getPath();
        File file = new File(dir, apkName);
        if (!forceRedownload && file.exists()) {
            install(app, file);
            return;
        }
        final int current = mission;
        Toast.makeText(app, "开始下载", Toast.LENGTH_SHORT).show();
        OkGo.<File>get(uiData.getDownloadUrl()).execute(new FileCallback(dir, apkName) {
            @Override
            public void onSuccess(Response<File> response) {
                // cancelAll only bumps mission, so a cancelled download still runs to the end and
                // is dropped here, whereas the library's cancelAllMission stops the request
                // itself.
                if (current == mission) install(app, response.body());
            }

            @Override
            public void onError(Response<File> response) {
                Toast.makeText(app, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // file:// URIs are refused from Android 7 on: the apk stays where it is.
            Toast.makeText(context, "已下载至" + apk.getPath(), Toast.LENGTH_LONG).show();
        }
    }
}
